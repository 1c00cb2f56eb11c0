/*
 * Holds six string fields that are read and written only through these plain accessors. Nothing
 * sets a default, so every field stays null until its setter is called, and no setter checks or
 * changes its value.
 */
package com.zaldenia.sdk.model.fb;

/**
 * The role that the Facebook activities (share, like, invite, awards) are asked for.
 */
public class RoleBean {

    private String role_id;

    private String server_id;

    private String role_name;

    private String uuid;

    // the kind of activity list asked for
    private String type;

    private String activity_id;

    /**
     * This and the other getters return exactly what was last set, or null if the field was never
     * set.
     */
    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }
}
