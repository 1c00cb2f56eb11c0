/*
 * Bridges game UI calls to Facebook dialogs and to FBPresertenr server requests for activity
 * lists, awards, shares, likes and invites. Share and invite results arrive through the shared
 * callbackManager, so the hosting Activity must forward onActivityResult to this object. A like
 * leaves the app through openHome and is reported only when the host later calls onRestart. Each
 * entry point writes the activity id or type into the shared roleBean and records mContext before
 * FBPresertenr runs. onSuccueesData later reuses roleBean, mContext and the cached
 * activityBeanList to rebuild the list it hands to ifbReslut.
 */
package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.sdk.util.SpLog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the Facebook share, invite and like flows and the activity list and award requests.
 * Server replies come back through onSuccueesData, keyed by the tag, and are passed on to
 * ifbReslut.
 */
public class FBUrl implements IView {

    public ShareDialog shareDialog;//分享工具对象
    /**
     * Created on the first share or invite and then reused, so every dialog registered on it is
     * answered through the single onActivityResult forward.
     */
    public CallbackManager callbackManager;//分享工具回调接口
    /**
     * Last list received or rebuilt in onSuccueesData; later replies pass it back into
     * getAwardList, and it is null until the first reply assigns it.
     */
    public List<ActivityBean> activityBeanList;//活动列表
    /**
     * Set by openLike and consumed once by onRestart.
     */
    public boolean isLike = false;
    /**
     * Receives every result; while it is null, onSuccueesData ignores all replies and the dialog
     * error callbacks report nothing.
     */
    public IFBReslut ifbReslut;

    /**
     * Context from the latest share, like, list or award call; onSuccueesData passes it to
     * getAwardList, so it belongs to whichever of those calls ran last.
     */
    public Context mContext;
    /**
     * Read once when this object is built, and later calls change this same instance instead of
     * fetching it again. It may be null: shareContent and getActivityList check for that, but
     * openInvitableFriends, openLike and getAward require a role to be present.
     */
    public RoleBean roleBean = SPGameSdk.GAME_SDK.getRoleBean();

    public void setIfbReslut(IFBReslut ifbReslut) {
        this.ifbReslut = ifbReslut;
    }

    public FBPresertenr fbPresertenr;

    /**
     * Built lazily with this object as its view, so presenter replies come back to onSuccueesData;
     * all callers go through this getter rather than the field.
     */
    public FBPresertenr getFbPresertenr() {
        if (fbPresertenr == null)
            fbPresertenr = new FBPresertenr(this);
        return fbPresertenr;
    }


    public void onRestart() {
        //用户点赞后返回
        if (isLike) {
            // Cleared before the request so that a second restart does not send the like again.
            isLike = false;
            getFbPresertenr().userLikes(roleBean);//记录用户对应点赞
        }
    }

    /**
     * 打开页面
     *
     * @param activity
     * @param pageId
     * @param webUrl
     */
    public void openHome(Activity activity, String pageId, String webUrl) {
        try {
            if (!TextUtils.isEmpty(pageId)) {
                //尝试用FB客户端打开
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
                activity.startActivity(intent);

            } else { //使用自己的网页打开
                Intent intent = new Intent(activity, FBToolsWebActivity.class);
                intent.putExtra("url", webUrl);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Falls back to the in-app web page with webUrl; if that also fails the error is only
            // printed and the caller gets no signal.
            try {
                Intent intent = new Intent(activity, FBToolsWebActivity.class);
                intent.putExtra("url", webUrl);
                activity.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 分享点击方法
     *
     * @param shareLink
     */
    public void shareContent(final String shareLink, final Activity context, int id) {
        // The int id becomes the role's activity id as a string, e.g. 5 becomes "5", so the
        // userShare call on success carries it.
        if (roleBean != null)
            roleBean.setActivity_id(id + "");
        mContext = context;
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();
        // A new dialog is built on each call but registers on the shared callbackManager, whose
        // results reach it only once onActivityResult is forwarded.
        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success sends the presenter request with roleBean, which still carries the
                // activity id set above; cancel does nothing.
                getFbPresertenr().userShare(roleBean);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                if (ifbReslut != null)
                    ifbReslut.reslutFacebookShareFail();
            }
        });

        // shareLink must be a URL string; it becomes the link that is shared.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareLink)).build();
        shareDialog.show(shareLinkContent);

    }

    /**
     * 邀请好友
     *
     * @param context
     * @param invite_message
     */
    public void openInvitableFriends(final Activity context, String invite_message, int id) {
        // Dereferences roleBean with no null check, so a role must be configured before inviting.
        roleBean.setActivity_id(id + "");
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();
        GameRequestDialog requestDialog = new GameRequestDialog(context);
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        //保存邀请奖励数据
                        getFbPresertenr().saveInviteAwardData(context, result.getRequestRecipients(), roleBean);

                    }

                    public void onCancel() {
                        //取消操作- 不关心
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (ifbReslut != null)
                            ifbReslut.reslutFacebookInviteFail();
                    }

                });
        // Only the message is set on the request content.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(invite_message)
                .build();
        requestDialog.show(content);
    }

    /**
     * 点赞
     *
     * @param mContext
     * @param pageId
     * @param webUrl
     */
    public void openLike(Activity mContext, String pageId, String webUrl, int id) {
        // pageId goes to openHome as the page id for the app link, and webUrl goes in as the web
        // fallback address.
        roleBean.setActivity_id(id + "");
        this.mContext = mContext;
        // The flag must be set before leaving the app so that the return through onRestart reports
        // the like.
        isLike = true;
        openHome(mContext, pageId, webUrl);
    }

    /**
     * 分享的回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook dialog callbacks fire only when this is called from the host Activity's
        // onActivityResult; before any share or invite there is no manager, and the call does
        // nothing.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void getActivityList(String type, Context context) {
        // With no role the call only logs and returns, so ifbReslut gets no list callback.
        if (roleBean == null) {
            SpLog.logArgs("用户角色信息未配置");
            return;
        }
        mContext = context;
        // type is stored as the role's type before the list request is sent.
        roleBean.setType(type);
        getFbPresertenr().getActivityList(roleBean);//拿角色信息去获取活动列表
    }

    /**
     * 领取奖励
     *
     * @param activityId 活动id
     */
    public void getAward(int activityId, Context context) {
        mContext = context;
        roleBean.setActivity_id(activityId + "");
        // The tag passed here matches the "GETAWARD" case in onSuccueesData.
        getFbPresertenr().getAward(roleBean, "GETAWARD");
    }

    @Override
    public void onSuccueesData(int code, String msg, final Object data, String tag) {
        // With no ifbReslut set, every reply is dropped. A null tag would throw in the switch.
        if (ifbReslut != null) {
            switch (tag) {
                case "activityList":
                    // Unchecked cast: a reply under this tag must carry a List of ActivityBean. A
                    // null list is replaced by a fresh empty list for the listener rather than
                    // passed on as null.
                    activityBeanList = (List<ActivityBean>) data;
                    if (activityBeanList != null) {//获取活动列表
                        //检查活动列表 数据 拼装出奖励列表
                        activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, 0);
                        ifbReslut.reslutActivityList(activityBeanList);
                    } else {//返回空列表
                        ifbReslut.reslutActivityList(new ArrayList<ActivityBean>());
                    }

                    break;
                case "GETAWARD"://领取奖励
                    switch (code) {
                        case 200:
                            //当用户对应的角色 获取到了奖励后- 刷新数据
                            JsonObject object = (JsonObject) data;
                            // Only code 200 counts as success. The reply must hold an integer
                            // activity_id, which goes to getAwardList with an invite count of 0.
                            // Any other code reports reslutAwardFail.
                            activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, object.get("activity_id").getAsInt());
                            ifbReslut.reslutActivityList(activityBeanList);
                            break;
                        default:
                            ifbReslut.reslutAwardFail();//没有获取到奖励
                            break;
                    }
                    break;
                case "Share"://分享完成
                    switch (code) {
                        case 200:
                            // The else branch still passes the unchanged cached list, so the
                            // listener hears back after every 200 reply; e.g. state 1 with finish
                            // 1 returns the list as it was.
                            JsonObject object = (JsonObject) data;
                            //state -- 1 && finish -- 2才去更新数据，其余状态数据 无异常
                            if ((object.get("state").getAsInt() == 1) && (object.get("finish").getAsInt() == 2)) {
                                //当用户对应的角色 获取到了奖励后- 刷新数据
                                activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, object.get("activity_id").getAsInt());
                                ifbReslut.reslutActivityList(activityBeanList);
                            } else
                                ifbReslut.reslutActivityList(activityBeanList);
                            //不刷新数据

                            break;
                        default:
                            ifbReslut.reslutFacebookShareFail();
                            break;
                    }
                    break;
                case "Likes"://点赞完成
                    switch (code) {
                        case 200:
                            // Same state and finish rule as the share case; any non-200 code maps
                            // to relutFacebookLikeFail.
                            JsonObject object = (JsonObject) data;
                            //state -- 1 && finish -- 2才去更新数据，其余状态数据 无异常
                            if ((object.get("state").getAsInt() == 1) && (object.get("finish").getAsInt() == 2)) {
                                //当用户对应的角色 获取到了奖励后- 刷新数据
                                activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, object.get("activity_id").getAsInt());
                                ifbReslut.reslutActivityList(activityBeanList);
                            } else
                                //不刷新数据
                                ifbReslut.reslutActivityList(activityBeanList);
                            break;
                        default:
                            ifbReslut.relutFacebookLikeFail();
                            break;
                    }
                    break;
                case "INVITE"://邀请完成
                    switch (code) {
                        case 200:
                            //成功后 拿到对应条目数据的里面的 邀请个数
                            JsonObject object = (JsonObject) data;
                            // If invite_num is absent, no callback is made at all. With invite_num
                            // 3 the list is rebuilt by getAwardList with 3 and activity id 0; with
                            // 0 the cached list is returned unchanged.
                            if (object.has("invite_num")) { //总共邀请了多少人
                                int allInviteFriendsNum = 0;
                                allInviteFriendsNum = object.get("invite_num").getAsInt();
                                if (allInviteFriendsNum > 0) { //更新数据
                                    activityBeanList = getFbPresertenr().getAwardList(activityBeanList, allInviteFriendsNum, mContext, roleBean, 0);
                                    ifbReslut.reslutActivityList(activityBeanList);
                                } else {//不刷新数据
                                    ifbReslut.reslutActivityList(activityBeanList);
                                }
                            }
                            break;
                        default:
                            ifbReslut.reslutFacebookInviteFail();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * This method, failData and dismissDialog have empty bodies, so any failData call produces no
     * listener callback.
     */
    @Override
    public void onCompleted(String tag) {

    }

    @Override
    public void failData(int code, String errMsg, String tag) {

    }

    @Override
    public void dismissDialog() {

    }
}
