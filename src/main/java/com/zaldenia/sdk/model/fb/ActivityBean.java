/*
 * Serializable holder for one task entry shown by FBLPDialog. It has public fields, each with a
 * plain getter and setter. FBLPDialog sorts entries into tabs by type and picks the button action
 * by status.
 */
package com.zaldenia.sdk.model.fb;

import java.io.Serializable;

public class ActivityBean implements Serializable {

    /**
     * FBLPDialog passes this id to the share, like, invite and award calls.
     */
    public int id;
    /**
     * Kept as a String and matched in FBLPDialog with TextUtils.equals against "1", "2" and "3".
     * Any other value places the entry in no tab.
     */
    public String type;// 1 share 2 like 3 invite
    public String state;
    public String finish;
    public String app_id;
    public String activity_title;
    public String activity_content;
    public String img_url;
    /**
     * Only the like action uses fb_link. share_url is passed to all three task actions.
     */
    public String fb_link;
    public String share_url;
    public String invite_content;
    /**
     * FBLPDialog treats 0 as a task not yet done. Any other value sends the award request instead.
     */
    public int status;
    public int point;
    public String invitedStr;
    public String target;


    /**
     * Every field is public, so direct access and these accessors read and write the same value.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public String getActivity_content() {
        return activity_content;
    }

    public void setActivity_content(String activity_content) {
        this.activity_content = activity_content;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getFb_link() {
        return fb_link;
    }

    public void setFb_link(String fb_link) {
        this.fb_link = fb_link;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getInvite_content() {
        return invite_content;
    }

    public void setInvite_content(String invite_content) {
        this.invite_content = invite_content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getInvitedStr() {
        return invitedStr;
    }

    public void setInvitedStr(String invitedStr) {
        this.invitedStr = invitedStr;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
