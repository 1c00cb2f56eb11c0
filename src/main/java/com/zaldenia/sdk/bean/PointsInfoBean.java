/*
 * Holds a user's points summary as public fields with plain accessors and Java serialization
 * support: own and bound codes, a friend count, a score and a binding state.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;

/**
 * 积分信息API接收模型
 */

public class PointsInfoBean implements Serializable {

    /**
     * bind_code : code
     * friend : 5
     * score : 10
     * self_code : code
     * state : 0 // 0已绑定  1未绑定
     */

    public String bind_code;
    public int friend;
    public int score;
    public String self_code;
    /**
     * Reads 0 both when the account is bound, per the comment above, and when the field was never
     * set. A default instance therefore reads as bound.
     */
    public int state;

    public String getBind_code() {
        return bind_code;
    }

    public void setBind_code(String bind_code) {
        this.bind_code = bind_code;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSelf_code() {
        return self_code;
    }

    public void setSelf_code(String self_code) {
        this.self_code = self_code;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
