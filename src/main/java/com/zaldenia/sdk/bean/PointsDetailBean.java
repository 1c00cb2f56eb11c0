/*
 * Holds one page of a points history: a page count and a list of ScoreListBean entries, each with
 * a date, event name, score, remaining score and status. Both classes are Serializable holders
 * with no logic.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 积分详情API
 */
public class PointsDetailBean implements Serializable {

    public int totalPage;
    /**
     * Serializing this bean also needs the concrete List to be serializable, as the standard
     * java.util lists are. A null list is written as null.
     */
    public List<ScoreListBean> score_list;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<ScoreListBean> getScore_list() {
        return score_list;
    }

    public void setScore_list(List<ScoreListBean> score_list) {
        this.score_list = score_list;
    }

    public static class ScoreListBean implements Serializable{
        /**
         * event_name : 活动
         * remain_score : 笔数
         * score : 77
         * status : 0
         */

        public String date;
        public String event_name;
        /**
         * remain_score and score are Strings even though the sample score is 77. Any sum or
         * comparison has to parse them first, and a non-numeric value will fail at that parse.
         */
        public String remain_score;
        public String score;
        /**
         * Has no meaning fixed in this class and is 0 until set.
         */
        public int status;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getEvent_name() {
            return event_name;
        }

        public void setEvent_name(String event_name) {
            this.event_name = event_name;
        }

        public String getRemain_score() {
            return remain_score;
        }

        public void setRemain_score(String remain_score) {
            this.remain_score = remain_score;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
