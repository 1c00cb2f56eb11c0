/*
 * Callbacks FBUrl uses to return the activity list and each failure kind.
 */
package com.zaldenia.sdk.model.fb;

import java.util.List;

public interface IFBReslut {

    void reslutActivityList(List<ActivityBean> result);

    void reslutFacebookShareFail();

    void reslutFacebookInviteFail();

    void relutFacebookLikeFail();

    void reslutAwardFail();
}
