/*
 * Carries the fields of an initialization result as public mutable fields with plain getters and
 * setters. These cover the game version and forced-update flag, display switches for notices, user
 * level and rating, a notice block, retry settings, outside service keys, a token, a user id, a
 * status and a nested set of login-method switches. Nothing is computed or checked: int fields
 * stay 0 and object fields stay null until set. The class and its nested LoginWayBean both
 * implement Serializable, so a filled instance and its login_way can be written as one object
 * graph.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;

/**
 * 初始化api接口返回内容模型
 */

public class InitBean implements Serializable {
    /**
     * Pins the serialization version so that a serialized instance still reads back after members
     * change. Changing this value makes reading earlier serialized forms fail with an
     * InvalidClassException.
     */
    public static final long serialVersionUID = -323124163162950972L;
    /**
     * game_version : 2.0.0
     * force_update : 1//0表示不强制
     * event_status : 1//1表示礼物充值放大   0没活动
     * active_notice_status : 1//1表示显示   0表示隐藏
     * user_level_status : 1//1表示显示   0表示隐藏
     * score_app_status : 1//1表示显示   0表示隐藏
     * download_link : down
     * flush_num : 3   刷新重试次数
     * flush_time : 1  刷新重试的间隔时间(单位 分钟)
     * <p>
     * notice_tab : 1
     * notice : True/False
     * <p>
     * state : 0//0表示显示   1表示不显示红点 若显示则显示未读消息
     */
    public int state;

    public String notice_url;
    public String notice_content;
    public String notice_tab;
    public String notice;
    /**
     * Both are ints and read 0 when unset. Code that treats them as the retry count and minute
     * interval described above therefore has to handle a zero count and a zero-minute gap.
     */
    public int flush_num;
    public int flush_time;

    public String game_version;
    /**
     * These flags are kept as raw ints and are never turned into booleans, so a value other than 0
     * or 1 passes through unchanged.
     */
    public int force_update;
    public int event_status;
    public int active_notice_status;

    public String getNotice_url() {
        return notice_url;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    public String getNotice_content() {
        return notice_content;
    }

    public void setNotice_content(String notice_content) {
        this.notice_content = notice_content;
    }

    /**
     * The accessors for notice_sub_url sit above its field declaration. Java allows members in any
     * order, so this placement changes nothing.
     */
    public String getNotice_sub_url() {
        return notice_sub_url;
    }

    public void setNotice_sub_url(String notice_sub_url) {
        this.notice_sub_url = notice_sub_url;
    }

    public String notice_sub_url;

    public String getNotice_tab() {
        return notice_tab;
    }

    public void setNotice_tab(String notice_tab) {
        this.notice_tab = notice_tab;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getFacebook_app_id() {
        return facebook_app_id;
    }

    public void setFacebook_app_id(String facebook_app_id) {
        this.facebook_app_id = facebook_app_id;
    }

    /**
     * These two flags keep their 1 show, 0 hide values as ints, next to active_notice_url and
     * score_app_url. Nothing in this class links a flag to its URL.
     */
    public int user_level_status;
    public int score_app_status;
    public String active_notice_url;
    public String score_app_url;
    public String download_link;
    public String appsflyer_key;
    public String firebase_id;
    public String defray_key;
    public String facebook_app_id;
    /**
     * Outside keys, ids and this token are plain strings with no checking. None is marked
     * transient, so each is included whenever the bean is serialized.
     */
    public String access_token;

    public String log_on;
    /**
     * Stays null until set, so check getLogin_way() for null before reading its facebook or
     * tourist flags.
     */
    public LoginWayBean login_way;
    public String uid;
    /**
     * Separate from state above. Both are 0 until set, and neither is derived from the other.
     */
    public int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public int getVersion_pay() {
        return version_pay;
    }

    public void setVersion_pay(int version_pay) {
        this.version_pay = version_pay;
    }


    public int version_pay;

    public String getGame_version() {
        return game_version;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public int getEvent_status() {
        return event_status;
    }

    public void setEvent_status(int event_status) {
        this.event_status = event_status;
    }

    public int getActive_notice_status() {
        return active_notice_status;
    }

    public void setActive_notice_status(int active_notice_status) {
        this.active_notice_status = active_notice_status;
    }

    public int getUser_level_status() {
        return user_level_status;
    }

    public void setUser_level_status(int user_level_status) {
        this.user_level_status = user_level_status;
    }

    public int getScore_app_status() {
        return score_app_status;
    }

    public void setScore_app_status(int score_app_status) {
        this.score_app_status = score_app_status;
    }

    public String getActive_notice_url() {
        return active_notice_url;
    }

    public void setActive_notice_url(String active_notice_url) {
        this.active_notice_url = active_notice_url;
    }

    public String getScore_app_url() {
        return score_app_url;
    }

    public void setScore_app_url(String score_app_url) {
        this.score_app_url = score_app_url;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public String getAppsflyer_key() {
        return appsflyer_key;
    }

    public void setAppsflyer_key(String appsflyer_key) {
        this.appsflyer_key = appsflyer_key;
    }

    public String getFirebase_id() {
        return firebase_id;
    }

    public void setFirebase_id(String firebase_id) {
        this.firebase_id = firebase_id;
    }

    public String getDefray_key() {
        return defray_key;
    }

    public void setDefray_key(String defray_key) {
        this.defray_key = defray_key;
    }


    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getFlush_num() {
        return flush_num;
    }

    public void setFlush_num(int flush_num) {
        this.flush_num = flush_num;
    }

    public int getFlush_time() {
        return flush_time;
    }

    public void setFlush_time(int flush_time) {
        this.flush_time = flush_time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLog_on() {
        return log_on;
    }

    public void setLog_on(String log_on) {
        this.log_on = log_on;
    }

    public LoginWayBean getLogin_way() {
        return login_way;
    }

    public void setLogin_way(LoginWayBean login_way) {
        this.login_way = login_way;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Holds the per-method login switches. It is static, so it can exist without an InitBean, and
     * it is Serializable, so serializing an InitBean also covers its login_way.
     */
    public static class LoginWayBean implements Serializable {
        /**
         * facebook : 1 表示显示  0表示隐藏
         * tourist : 1 表示显示 0表示隐藏
         */
        public int facebook;
        /**
         * An int flag here, whereas LoginBean has an unrelated String field with the same name.
         */
        public int tourist;

        public int getFacebook() {
            return facebook;
        }

        public void setFacebook(int facebook) {
            this.facebook = facebook;
        }

        public int getTourist() {
            return tourist;
        }

        public void setTourist(int tourist) {
            this.tourist = tourist;
        }
    }

}
