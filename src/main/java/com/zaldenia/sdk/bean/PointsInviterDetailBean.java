/*
 * Gson fills the public fields directly from the reply's data by matching the snake_case JSON keys
 * to field names, and the getters only return them.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 邀请好友列表API (commission/friend-list): one page of the friends the user has invited.
 */
public class PointsInviterDetailBean implements Serializable {

    /**
     * Null when the answer has no list, so check it before iterating.
     */
    public List<FriendListBean> friend_list;

    public List<FriendListBean> getFriend_list() {
        return friend_list;
    }

    /**
     * One invited friend, where either field is null when its key is missing from the JSON.
     */
    public static class FriendListBean implements Serializable {
        /**
         * Both are text, so they can be shown as they are.
         */
        public String friend_id;
        public String created_at;

        public String getFriend_id() {
            return friend_id;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
