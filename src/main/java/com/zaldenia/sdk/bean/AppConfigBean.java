/*
 * Holds a set of display strings and URL settings as a plain mutable record: fifteen public String
 * fields, each with a getter and setter that only read or write it, plus a toString that prints
 * them all. No field is checked, defaulted or derived from another, so every value stays null
 * until a setter or a direct field write fills it. Because the fields are public, code can skip
 * the accessors and get the same result. The class is final, so it cannot be subclassed.
 */
package com.zaldenia.sdk.bean;

/**
 * App国际化资源对象
 */

public final class AppConfigBean {
    /**
     * confirm : Confirm
     * customer : 联系客服
     * community : 社区
     * close : 关闭
     * quickGame : 快速登陆
     * loginRealName: 登陆
     * country : 繁體中文
     * google : Google登陆
     * facebook : Facebook登陆
     * ball:唤起入口球文本
     * msgBall:消息球文本
     * environment:线上所属环境
     * payUrl:充值
     * vestUrl:马甲包
     */

    public String confirm;
    public String customer;
    public String community;
    public String close;
    public String quickGame;
    public String loginRealName;
    public String country;
    public String google;
    public String facebook;
    public String ball;
    /**
     * Spelled msgball with a lowercase b, unlike msgBall in the key comment above. Any code or
     * data that maps by name has to use this exact spelling, and the accessors follow it as
     * getMsgball and setMsgball.
     */
    public String msgball;
    public String environment;
    /**
     * Not listed in the key comment above, yet handled like the other fields: it has its own
     * accessors and appears in toString between environment and payUrl.
     */
    public String featureUrl;
    public String payUrl;
    public String vestUrl;

    public String getConfirm() {
        return confirm;
    }

    public String getCustomer() {
        return customer;
    }

    public String getCommunity() {
        return community;
    }

    public String getClose() {
        return close;
    }

    public String getQuickGame() {
        return quickGame;
    }

    public String getLoginRealName() {
        return loginRealName;
    }

    public String getCountry() {
        return country;
    }

    public String getGoogle() {
        return google;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getBall() {
        return ball;
    }

    public String getMsgball() {
        return msgball;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getFeatureUrl() {
        return featureUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getVestUrl() {
        return vestUrl;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setQuickGame(String quickGame) {
        this.quickGame = quickGame;
    }

    public void setLoginRealName(String loginRealName) {
        this.loginRealName = loginRealName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setBall(String ball) {
        this.ball = ball;
    }

    public void setMsgball(String msgball) {
        this.msgball = msgball;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setFeatureUrl(String featureUrl) {
        this.featureUrl = featureUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setVestUrl(String vestUrl) {
        this.vestUrl = vestUrl;
    }

    @Override
    public String toString() {
        // Builds one line with every field in declaration order, each value wrapped in single
        // quotes. A null field prints as the text null, so a fresh bean starts with
        // AppConfigBean{confirm='null', customer='null' and so on. No method here parses this text
        // back.
        return "AppConfigBean{" +
                "confirm='" + confirm + '\'' +
                ", customer='" + customer + '\'' +
                ", community='" + community + '\'' +
                ", close='" + close + '\'' +
                ", quickGame='" + quickGame + '\'' +
                ", loginRealName='" + loginRealName + '\'' +
                ", country='" + country + '\'' +
                ", google='" + google + '\'' +
                ", facebook='" + facebook + '\'' +
                ", ball='" + ball + '\'' +
                ", msgball='" + msgball + '\'' +
                ", environment='" + environment + '\'' +
                ", featureUrl='" + featureUrl + '\'' +
                ", payUrl='" + payUrl + '\'' +
                ", vestUrl='" + vestUrl + '\'' +
                '}';
    }
}
