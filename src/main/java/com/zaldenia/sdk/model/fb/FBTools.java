/*
 * Runs the Facebook actions (opening the page, sharing a link and sending game requests) for the
 * role given to setRoleBean, and reports the results to the IFBReslut listener. Each action first
 * writes the activity id into the shared roleBean. The Facebook callback, or the return from the
 * page, then starts the matching FBPresertenr request. FB_TOOLS is itself the IView, so server
 * replies arrive in onSuccueesData, which switches on the tag, recomputes statuses with
 * getAwardList and hands the list to the listener. roleBean is used without null checks, so
 * setRoleBean must come first. A like is reported only later: openLike sets isLike, and the next
 * onRestart sends the request.
 */
package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.ArrayList;
import java.util.List;

public enum FBTools implements IView {
    FB_TOOLS;

    /**
     * The list in activityBeanList is the one last delivered to the listener. getAwardList changes
     * its beans in place, and mContext is the context used when reading the stored invite count.
     */
    public FBPresertenr fbPresertenr;
    public RoleBean roleBean;
    public List<ActivityBean> activityBeanList;
    public IFBReslut ifbReslut;
    public Context mContext;
    public CallbackManager callbackManager;
    public ShareDialog shareDialog;
    public boolean isLike = false;

    public Context getmContext() {
        return mContext;
    }

    /**
     * The presenter is created lazily, on first use, with this singleton as its view, so every
     * reply is routed back here.
     */
    public FBPresertenr getFbPresertenr() {
        if (fbPresertenr == null) {
            fbPresertenr = new FBPresertenr(this);
        }
        return fbPresertenr;
    }


    /**
     * 调起facebook首页，
     */
    public void openHome(Activity context, String id, String url) {

        try {
            if (!TextUtils.isEmpty(id)) {
                String uriString = "fb://page/" + id;
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
            } else {
                Intent intent = new Intent(context, FBToolsWebActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // This fallback is wrapped in its own try, so a failure to start the web page is only
            // printed and never thrown to the caller.
            try {
                Intent intent = new Intent(context, FBToolsWebActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * 打开facebook 分享对话框
     */
    public void shareContent(String url, final Activity mContext, int activity_id) {
        // userShare later reads the id as a string from the shared roleBean, so another action
        // started before the callback fires would replace it.
        roleBean.setActivity_id("" + activity_id);
        this.mContext = mContext;
        // One CallbackManager serves both the share and the invite dialogs, so a single
        // onActivityResult forward covers both.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        shareDialog = new ShareDialog(mContext);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success only reports the share to the server. The listener is told through the
                // "Share" reply, not from here.
                getFbPresertenr().userShare(roleBean);
            }

            @Override
            public void onCancel() {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookShareFail();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookShareFail();
                }
            }
        });
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url)).build();
        shareDialog.show(linkContent);

    }

    public void openLike(Activity mContext, String id, String url, int activity_id) {
        roleBean.setActivity_id("" + activity_id);
        this.mContext = mContext;
        // openLike sends no request itself. The flag makes the next onRestart report the like
        // once.
        isLike = true;
        openHome(mContext, id, url);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here, or no dialog callback will fire. Before
        // any dialog has been opened, this does nothing.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 可邀请好友 FACEBOOK 分享
     */
    public void openInvitableFriends(final Activity context, String content, int activity_id) {
        roleBean.setActivity_id("" + activity_id);
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        GameRequestDialog gameRequestDialog = new GameRequestDialog(context);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // The recipient ids are merged into the role's stored set, and the total is sent
                // with the invite request.
                getFbPresertenr().saveInviteAwardData(context, result.getRequestRecipients(), roleBean);
            }

            @Override
            public void onCancel() {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookInviteFail();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (ifbReslut != null) {
                    ifbReslut.reslutFacebookInviteFail();
                }
            }
        });
        GameRequestContent requestContent = new GameRequestContent.Builder()
                .setMessage(content)
                .build();
        gameRequestDialog.show(requestContent);
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------------联网方法----------------------------------------------------
    //----------------------------------------------------------------------------------------------

    /**
     * 请求活动列表
     */
    public void getActivityList(String type, Context mContext) {
        this.mContext = mContext;
        // The type is kept on roleBean, so later requests carry the last type loaded.
        roleBean.setType(type);
        getFbPresertenr().getActivityList(roleBean);
    }

    /**
     * 获取活动奖励
     */
    public void getAward(int activity_id, Context mContext) {
        this.mContext = mContext;
        roleBean.setActivity_id("" + activity_id);
        getFbPresertenr().getAward(roleBean, "GETAWARD");
    }

    @Override
    public void onCompleted(String webTag) {

    }

    @Override
    public void failData(int stateCode, String errorMessage, String webTag) {

    }

    @Override
    public void onSuccueesData(int stateCode, String message, Object dataObj, String webTag) {
        // With no listener set, replies are dropped and activityBeanList is left as it was.
        if (ifbReslut == null) return;
        switch (webTag) {
            case "activityList":
                // The reply is cast unchecked to a list. A null list is sent to the listener as an
                // empty list.
                activityBeanList = (List<ActivityBean>) dataObj;
                if (activityBeanList != null) {
                    // Zero for invitedCount makes getAwardList use the stored invite count, and
                    // zero for activity_id marks no activity as just confirmed.
                    activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean,0);
                    ifbReslut.reslutActivityList(activityBeanList);
                } else {
                    ifbReslut.reslutActivityList(new ArrayList<ActivityBean>());
                }
                break;
            case "GETAWARD":
                if (stateCode == 200) {
                    JsonObject jsonObject = (JsonObject) dataObj;
                    // The activity_id in the reply marks that bean finished. If no list was
                    // loaded, getAwardList returns null and null is passed on.
                    activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, jsonObject.get("activity_id").getAsInt());
                    ifbReslut.reslutActivityList(this.activityBeanList);
                } else {
                    ifbReslut.reslutAwardFail();
                }
                break;
            case "Likes":
                if (stateCode == 200) {
                    JsonObject jsonObject = (JsonObject) dataObj;
                    // The list is recomputed only when the reply has state 1 and finish 2.
                    // Otherwise the current list is sent back unchanged.
                    if (jsonObject.get("state").getAsInt() == 1 && jsonObject.get("finish").getAsInt() == 2) {
                        activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, jsonObject.get("activity_id").getAsInt());
                        ifbReslut.reslutActivityList(this.activityBeanList);
                    } else {
                        ifbReslut.reslutActivityList(this.activityBeanList);
                    }
                } else {
                    ifbReslut.relutFacebookLikeFail();
                }
                break;
            case "Share":
                if (stateCode == 200) {
                    JsonObject jsonObject = (JsonObject) dataObj;
                    if (jsonObject.get("state").getAsInt() == 1 && jsonObject.get("finish").getAsInt() == 2) {
                        activityBeanList = getFbPresertenr().getAwardList(activityBeanList, 0, mContext, roleBean, jsonObject.get("activity_id").getAsInt());
                        ifbReslut.reslutActivityList(this.activityBeanList);
                    } else {
                        ifbReslut.reslutActivityList(this.activityBeanList);
                    }
                } else {
                    ifbReslut.reslutFacebookShareFail();
                }
                break;
            case "INVITE":
                if (stateCode == 200) {
                    JsonObject jsonObject = (JsonObject) dataObj;
                    // A successful reply without invite_num leads to no listener call at all.
                    if (jsonObject.has("invite_num")) {
                        int inviteNum = jsonObject.get("invite_num").getAsInt();
                        if (inviteNum > 0) {
                            activityBeanList = getFbPresertenr().getAwardList(activityBeanList, inviteNum, mContext, roleBean, 0);
                            ifbReslut.reslutActivityList(this.activityBeanList);
                        } else {
                            ifbReslut.reslutActivityList(this.activityBeanList);
                        }

                    }
                } else {
                    ifbReslut.reslutFacebookInviteFail();
                }
                break;
        }

    }

    @Override
    public void dismissDialog() {

    }


    //----------------------------------------------------------------------------------------------
    //------------------------------------set-get----------------------------------------------------
    //----------------------------------------------------------------------------------------------
    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
    }

    public void setIfbReslut(IFBReslut ifbReslut) {
        this.ifbReslut = ifbReslut;
    }

    public void onRestart() {

        // The flag is cleared before the request, so repeated calls send the like only once.
        if (isLike){
            isLike=false;
            getFbPresertenr().userLikes(roleBean);
        }
    }
}
