/*
 * Holds a shop's goods list, each item a GoodsListBean with a gift id, count, required score,
 * picture link, position, shown count and title. Both classes are Serializable holders with no
 * logic.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商城信息API响应数据封装模型
 */

public class ShopInfoBean implements Serializable {

    /**
     * Null until set, so code that iterates it should allow for null as well as an empty list.
     */
    public List<GoodsListBean> goods_list;

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<GoodsListBean> goods_list) {
        this.goods_list = goods_list;
    }

    public static class GoodsListBean implements Serializable {
        /**
         * gift_id : 235
         * gift_num : 1
         * need_score : 5
         * picture_link : %E5%BA%93%E6%B4%9B.jpg
         * positionId : 3
         * show_num : 233
         * title : 库洛
         */

        public String gift_id;
        /**
         * gift_id is a String while the counts and scores here are ints. The sample 235 is held as
         * the text "235", and an unset count reads 0.
         */
        public int gift_num;
        /**
         * An int, so comparing it with the String score in PointsDetailBean.ScoreListBean needs a
         * parse first. PointsInfoBean.score is already an int.
         */
        public int need_score;
        /**
         * Kept exactly as given. The sample in the comment is percent-encoded, and nothing here
         * decodes it or adds a host.
         */
        public String picture_link;
        public int positionId;
        public int show_num;
        public String title;

        public String getGift_id() {
            return gift_id;
        }

        public void setGift_id(String gift_id) {
            this.gift_id = gift_id;
        }

        public int getGift_num() {
            return gift_num;
        }

        public void setGift_num(int gift_num) {
            this.gift_num = gift_num;
        }

        public int getNeed_score() {
            return need_score;
        }

        public void setNeed_score(int need_score) {
            this.need_score = need_score;
        }

        public String getPicture_link() {
            return picture_link;
        }

        public void setPicture_link(String picture_link) {
            this.picture_link = picture_link;
        }

        public int getPositionId() {
            return positionId;
        }

        public void setPositionId(int positionId) {
            this.positionId = positionId;
        }

        public int getShow_num() {
            return show_num;
        }

        public void setShow_num(int show_num) {
            this.show_num = show_num;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
