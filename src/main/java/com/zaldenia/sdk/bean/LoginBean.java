/*
 * Stores the outcome of a login as public mutable fields with plain getters and setters. It is
 * Serializable, so a filled instance can be passed or saved as one object.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;

/**
 * 用户登录api返回结果模型
 */

public class LoginBean implements Serializable {

    /**
     * account_type : 0  1表示游客
     * email : 游客的邮箱
     * new_user : 1  1表示第一次登录
     * tourist : 游客的uuid
     * username : 用户名
     */

    public int account_type;
    public String email;
    /**
     * new_user and account_type are raw int flags and are 0 until set. No method here turns them
     * into booleans or checks their range.
     */
    public int new_user;
    public String tourist;
    public String username;
    /**
     * uuid and login_token are not in the key comment above but are set and read the same way.
     * Both stay null until filled.
     */
    public String uuid;
    public String login_token;


    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getNew_user() {
        return new_user;
    }

    public void setNew_user(int new_user) {
        this.new_user = new_user;
    }

    public String getTourist() {
        return tourist;
    }

    public void setTourist(String tourist) {
        this.tourist = tourist;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }
}
