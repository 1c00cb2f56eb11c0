/*
 * Sends the Facebook-activity requests for one game role and turns the returned activity list into
 * display statuses. Each request method checks the RoleBean and collects the uuid, login token and
 * access token from the SDK token logic, plus a millisecond timestamp. It builds the call with
 * RequestBuilder2 and passes it to commonIViewReslut with a tag, so the reply reaches the IView
 * given to the constructor under that tag. Invited friends are stored per role id as a string set
 * in one private SharedPreferences file, which both saveInviteAwardData and getInviteCount use.
 * getAwardList maps the server's finish, state and type flags onto a numeric status for each
 * activity.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.sdk.core.account.SdkApi;
import app.sdk.net.RequestBuilder2;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FBPresertenr extends CommonIViewPersenter {
    public SdkApi jsonApi;

    public FBPresertenr(IView iView) {
        super(iView);
        // The API client is built once per presenter, against the server URL configured in
        // HttpConfig, and every request below reuses it.
        jsonApi = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), SdkApi.class);
    }

    /**
     * 请求活动列表
     */
    public void getActivityList(RoleBean rolebean) {
        // Only a null bean stops the request. The empty-field checks below only log, so an empty
        // role_id or type is still sent to the server.
        if (rolebean == null) {
            Log.e("fbtool", "rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(rolebean.getRole_id())) {
            Log.e("fbtool", "role_id为空");
        }
        if (TextUtils.isEmpty(rolebean.getType())) {
            Log.e("fbtool", "type为空");
        }
        Map<String, Object> parms = new HashMap<>();
        // Each token is read through the application context at call time, so a request carries
        // whatever login is current when it is made.
        parms.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("role_id", rolebean.getRole_id());
        parms.put("type", rolebean.getType());
        parms.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("time", System.currentTimeMillis());
        // FBTools.onSuccueesData matches the tag "activityList" and loads the reply as the
        // activity list.
        commonIViewReslut(jsonApi.getActivityList(RequestBuilder2.build(parms)), "activityList");
    }

    /**
     * 获取奖励
     */
    public void getAward(RoleBean rolebean,String webTag) {
        if (rolebean == null) {
            Log.e("fbtool", "rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(rolebean.getRole_id())) {
            Log.e("fbtool", "role_id为空");
        }
        if (TextUtils.isEmpty(rolebean.getType())) {
            Log.e("fbtool", "type为空");
        }
        // The role_name and type checks only log. Neither value is put in the request below.
        if (TextUtils.isEmpty(rolebean.getRole_name())) {
            Log.e("fbtool", "role_name为空");
        }
        if (TextUtils.isEmpty(rolebean.getActivity_id())) {
            Log.e("fbtool", "activity_id为空");
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("role_id", rolebean.getRole_id());
        parms.put("activity_id", rolebean.getActivity_id());
        parms.put("server_id", rolebean.getServer_id());
        // The platform value is fixed for every award request.
        parms.put("platform", "2");
        parms.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("time", System.currentTimeMillis());
        // The tag comes from the caller. FBTools passes "GETAWARD", which is the case its reply
        // handler checks.
        commonIViewReslut(jsonApi.getAward(RequestBuilder2.build(parms)), webTag);
    }

    /**
     * 根据活动状态、已邀请人数和刚完成的活动刷新每个活动的显示状态
     */
    public List<ActivityBean> getAwardList(List<ActivityBean> activityBeans, int invitedCount, Context context, RoleBean roleBean, int activity_id) {
        // A null list is returned as null and nothing is read from storage.
        if (activityBeans != null) {
            // Zero means the caller gave no count, so the number stored locally for this role is
            // used instead. A real count of zero gets the same treatment. roleBean must be
            // non-null on this path.
            if (invitedCount == 0) {
                invitedCount = getInviteCount(context, roleBean.getRole_id());
            }
            for (ActivityBean actBean : activityBeans) {
                // finish "1" wins over every other flag: the bean gets status 2 whatever its state
                // or type.
                if (TextUtils.equals("1", actBean.getFinish())) {
                    actBean.setStatus(2);
                } else {
                    if (TextUtils.equals("1", actBean.getState())) {
                        // activity_id is the activity the server just confirmed. That bean is
                        // marked finished with status 2, and the other beans in state "1" get
                        // status 1. Callers pass 0 when nothing was confirmed.
                        if (activity_id == actBean.getId()) {
                            actBean.setFinish("1");
                            actBean.setStatus(2);
                        } else {
                            actBean.setStatus(1);
                        }
                    } else if (TextUtils.equals("0", actBean.getState())) {
                        // A state "0" activity that was just confirmed moves to status 1 and state
                        // "1". continue skips the type checks, which would otherwise set it back
                        // to 0.
                        if (activity_id == actBean.getId()) {
                            actBean.setStatus(1);
                            actBean.setState("1");
                            continue;
                        }
                        // Types 1 and 2 stay at status 0 until the server reports them. Beans
                        // whose state is neither "0" nor "1", or whose type is not 1, 2 or 3, keep
                        // their current status.
                        if (TextUtils.equals("1", actBean.getType()) || TextUtils.equals("2", actBean.getType())) {
                            actBean.setStatus(0);
                        } else if (TextUtils.equals("3", actBean.getType())) {
                            // target is parsed as an int. For example, target 5 with 3 invited
                            // gives status 0 and "3/5". With 7 invited it gives status 1, state
                            // "1" and "5/5", because the text is capped at the target.
                            int maxCount = Integer.valueOf(actBean.getTarget());
                            if ((maxCount - invitedCount) <= 0) {
                                actBean.setStatus(1);
                                actBean.setState("1");
                                actBean.setInvitedStr(maxCount + "/" + maxCount);
                            } else {
                                actBean.setStatus(0);
                                actBean.setState("0");
                                actBean.setInvitedStr(invitedCount + "/" + maxCount);
                            }
                        }
                    }
                }
            }
        }
        return activityBeans;
    }

    public int getInviteCount(Context context, String roleId) {
        // This reads the same file and key that saveInviteAwardData writes. A role with no saved
        // set gets an empty set, which counts as 0.
        SharedPreferences sharedPreferences = context.getSharedPreferences(file_inviteAward, context.MODE_PRIVATE);
        Set<String> strings = sharedPreferences.getStringSet(roleId, new HashSet<String>());
        return strings.size();
    }

    /**
     * 提交邀请人数
     */
    public void invite(RoleBean rolebean, int inviteNum) {
        if (rolebean == null) {
            Log.e("fbtool", "rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(rolebean.getRole_id())) {
            Log.e("fbtool", "role_id为空");
        }
        if (TextUtils.isEmpty(rolebean.getActivity_id())) {
            Log.e("fbtool", "activity_id为空");
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("role_id", rolebean.getRole_id());
        // invite_num is the total of distinct recipients saved so far for the role, not the number
        // invited in the latest dialog.
        parms.put("invite_num", inviteNum);
        parms.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("time", System.currentTimeMillis());
        // In FBTools, an "INVITE" reply that carries a positive invite_num recomputes the type 3
        // activities with that count.
        commonIViewReslut(jsonApi.invite(RequestBuilder2.build(parms)), "INVITE");
    }


    /**
     * Field initializers run in the constructor, so this name is set before any method can use it,
     * even though it is declared after some of them.
     */
    public String file_inviteAward = "file_inviteaward";

    /**
     * 保存已邀请的好友并提交邀请人数
     */
    public void saveInviteAwardData(Context context, List<String> requestRecipients, RoleBean roleBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(file_inviteAward, context.MODE_PRIVATE);
        // A new set is built, because the set returned by getStringSet must not be changed in
        // place. Duplicates collapse: stored {a,b} plus new {b,c} gives {a,b,c}, so 3 is sent.
        Set<String> newSets = new HashSet<String>(requestRecipients);
        Set<String> strings = sharedPreferences.getStringSet(roleBean.getRole_id(), new HashSet<String>());
        newSets.addAll(strings);
        // apply writes in the background. The count sent next comes from the in-memory set, so it
        // does not wait for the write to finish.
        sharedPreferences.edit().putStringSet(roleBean.getRole_id(), newSets).apply();
        invite(roleBean, newSets.size());

    }

    /**
     * facebook 点赞后续接口
     */
    public void userLikes(RoleBean rolebean) {
        if (rolebean == null) {
            Log.e("fbtool", "rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(rolebean.getRole_id())) {
            Log.e("fbtool", "role_id为空");
        }
        if (TextUtils.isEmpty(rolebean.getActivity_id())) {
            Log.e("fbtool", "activity_id为空");
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("role_id", rolebean.getRole_id());
        parms.put("activity_id", rolebean.getActivity_id());
        parms.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("time", System.currentTimeMillis());
        // The tag "Likes" makes FBTools refresh the list only when the reply has state 1 and
        // finish 2.
        commonIViewReslut(jsonApi.like(RequestBuilder2.build(parms)), "Likes");
    }


    /**
     * facebook 分享后后续接口
     */
    public void userShare(RoleBean rolebean) {
        if (rolebean == null) {
            Log.e("fbtool", "rolebean为空");
            return;
        }
        if (TextUtils.isEmpty(rolebean.getRole_id())) {
            Log.e("fbtool", "role_id为空");
        }
        if (TextUtils.isEmpty(rolebean.getActivity_id())) {
            Log.e("fbtool", "activity_id为空");
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("role_id", rolebean.getRole_id());
        parms.put("activity_id", rolebean.getActivity_id());
        parms.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        parms.put("time", System.currentTimeMillis());
        // The tag "Share" follows the same state and finish check as "Likes", but a non-200 reply
        // is reported as a share failure.
        commonIViewReslut(jsonApi.share(RequestBuilder2.build(parms)), "Share");
    }
}
