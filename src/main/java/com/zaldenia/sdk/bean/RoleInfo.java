/*
 * A Serializable bean for the role's id, level, name, server and account, with plain getters and
 * setters. The field names are the JSON keys Gson writes, so renaming a field changes what the
 * server receives.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;

/**
 * The game's current role, as reported to the server (user/report-role-info) and used in events.
 */
public class RoleInfo implements Serializable {

    /**
     * A fixed id lets objects written by an earlier shape of the class still deserialize, instead
     * of failing on a recomputed id.
     */
    private static final long serialVersionUID = 1L;

    private String role_id;

    /**
     * The level is kept as text, so a numeric level goes in as a string such as "12".
     */
    private String role_level;

    private String role_name;

    private String server_id;

    private String server_name;

    private String username;

    // 1 = the role came online, 2 = it was created
    private int type;

    /**
     * This stays null unless set, and Gson leaves null fields out by default, so an unset uuid is
     * not sent.
     */
    private String uuid;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
