/*
 * Sends the SDK's login, account, policy, store, social and purchase requests to the API server
 * and passes each reply to the attached view under a string result key. The constructor builds one
 * SdkApi proxy from the configured server URL, and every request method reuses it. Each method
 * first calls ConfigManager's network check; if that fails it dismisses the view's dialog and
 * returns without sending. Otherwise it adds session fields from the SDK token store and a
 * millisecond "time" to the map, encodes the map with RequestBuilder2 and hands the call to
 * commonIViewReslut. Caller-supplied maps are changed in place, so the added keys stay in them
 * after the call.
 */
package com.zaldenia.sdk.model;

import android.content.Context;

import app.sdk.core.account.SdkApi;
import app.sdk.net.RequestBuilder2;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-request state: the only fields are the context used for the network check and the
 * shared API proxy, so the same instance can send any number of requests.
 */
public class CommonPresenter extends CommonIViewPersenter {


    /**
     * Used only for the network check; every token, uuid, language and package name is read from
     * the application context instead.
     */
    public Context context;
    /**
     * Created once in the constructor and shared by all request methods.
     */
    public SdkApi jsonApi;


    public CommonPresenter(IView view, Context context) {
        super(view);
        this.context = context;
        // The server URL is read only here, so a presenter keeps the URL it was built with for its
        // whole life.
        jsonApi = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), SdkApi.class);
    }


    /**
     * 开始登录
     *
     * @param key 结果回调的标记
     */
    public void login(Map<String, Object> map, final String key) {
        // On failure the view's dialog is dismissed so it does not stay on screen, and nothing is
        // sent; baseView is null-checked because no view may be attached.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        // The access token is added by every request method; here it overwrites any "access_token"
        // the caller already put in the map.
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.
                GAME_SDK.getApplication().getApplicationContext()));
        // Milliseconds since the epoch, taken when the request is built, so two calls a second
        // apart differ by about 1000.
        map.put("time", System.currentTimeMillis());

        // Unlike the other methods, login uses the caller's key, so the view can tell apart
        // replies from different login paths.
        commonIViewReslut(jsonApi.login(RequestBuilder2.build
                (map)), key);
    }


    /**
     * 帐号注册
     */

    public void register(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.
                GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());

        // The reply reaches the view under the fixed key "registerResult".
        commonIViewReslut(jsonApi.register(RequestBuilder2.build(map)),

                "registerResult");
    }

    /**
     * 发送忘记密码
     */
    public void findPassword(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        // This endpoint gets the locale under "language", while userPolicy and pay send it under
        // "lang"; the body is built from these exact keys, so each name must stay as written.
        map.put("language", SystemUtil.getLocaleLanguage(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        // The reply reaches the view under the key "findPasswordResult".
        commonIViewReslut(jsonApi.findPassword(RequestBuilder2.build(map)), "findPasswordResult");
    }


    /**
     * 重置用户密码
     */
    public void resetPassword(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());

        // Only the access token and time are added, with no login token or uuid; the reply key is
        // "resetPasswordResult".
        commonIViewReslut(jsonApi.resetPassword(RequestBuilder2.build(map)), "resetPasswordResult");
    }


    /**
     * 请求用户协议
     */
    public void userPolicy() {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }

        // userPolicy takes no input and builds a fresh map, so the request carries only the
        // language, access token and time.
        Map<String, Object> map = new HashMap<>();
        map.put("lang", SystemUtil.getLocaleLanguage(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        commonIViewReslut(jsonApi.getPolicy(RequestBuilder2.build(map)), "userPolicyResult");
    }


    /**
     * 帐号登出
     */

    public void logOut() {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }

        // A fresh map is built, and the login token is sent with the access token so the server
        // can tell which session to end.
        Map<String, Object> map = new HashMap<>();

        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        commonIViewReslut(jsonApi.logout(RequestBuilder2.build(map)), "logOutResult");
    }


    /**
     * 修改密码
     */
    public void chagePassword(Map<String, Object> maps) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }
        maps.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        maps.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        maps.put("time", System.currentTimeMillis());
        // The result key "chagePassword" is spelled like the method name, and the view must match
        // this exact string to receive the reply.
        commonIViewReslut(jsonApi.changePassword(RequestBuilder2.build(maps)), "chagePassword");
    }


    /**
     * Adds the user's uuid, login token, access token and time to the caller's map, replacing any
     * existing values under those keys; the reply key is "shopInfo".
     */
    public void shopInfo(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        commonIViewReslut(jsonApi.getShopInfo(RequestBuilder2.build(map)), "shopInfo");
    }


    /**
     * Sends the same four session fields as shopInfo; the reply key is "friendList".
     */
    public void friendList(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        commonIViewReslut(jsonApi.getFriendList(RequestBuilder2.build(map)), "friendList");
    }

    /**
     * 支付
     */
    public void pay(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }

        // pay adds every session field used in this class (access token, time, language under
        // "lang", login token and uuid) before sending.
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        map.put("lang", SystemUtil.getLocaleLanguage(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        // The two removals run after all the puts and match none of the added keys, so they drop
        // only entries the caller's map brought in; those two entries are never sent.
        map.remove("$change");
        map.remove("serialVersionUID");

        // The purchase goes to notifyPurchase, and the reply reaches the view under "payResult".
        commonIViewReslut(jsonApi.notifyPurchase(RequestBuilder2.build(map)), "payResult");
    }


    /**
     * Sends uuid, login token, access token and time; the reply key is "scoreList".
     */
    public void scoreList(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }

        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());

        commonIViewReslut(jsonApi.getScoreList(RequestBuilder2.build(map)), "scoreList");
    }


    /**
     * Sends the same session fields as scoreList; the reply key is "exchangeGoods".
     */
    public void exchangeGoods(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        commonIViewReslut(jsonApi.exchangeGoods(RequestBuilder2.build(map)), "exchangeGoods");
    }

    /**
     * Adds the login token, access token and time but not the uuid; the reply key is
     * "bindEmailResult".
     */
    public void bindEmail(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }

        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());

        commonIViewReslut(jsonApi.bindEmail(RequestBuilder2.build(map)), "bindEmailResult");

    }


    /**
     * Goes to the bindInviteCode endpoint with uuid and both tokens; the reply key is "bindCode".
     */
    public void bindCode(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        commonIViewReslut(jsonApi.bindInviteCode(RequestBuilder2.build(map)), "bindCode");
    }


    /**
     * Sends uuid, both tokens and time; the reply key is "getInfo".
     */
    public void getInfo(Map<String, Object> map) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }


        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("time", System.currentTimeMillis());
        commonIViewReslut(jsonApi.getInfo(RequestBuilder2.build(map)), "getInfo");
    }


    /**
     * The tokens, time and package name go into aMap only. m1 is handed to buildPurchaseBody
     * untouched, so any token it needs must already be in it.
     */
    public void googlePlayReceipt(Map<String, Object> aMap, String key, Map<String, Object> m1) {

        // Same network guard as the other methods: when it fails, neither map is touched and no
        // receipt check is sent.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (null != baseView)
                baseView.dismissDialog();
            return;
        }

        aMap.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        aMap.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        aMap.put("time", System.currentTimeMillis());
        // The host application's package name goes with the receipt so the check can be tied to
        // this app.
        aMap.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());

        // Both maps are given to buildPurchaseBody, and the caller's key is used for the reply, so
        // several receipt checks can run side by side under different keys.
        commonIViewReslut(jsonApi.checkGooglePlayReceipt(RequestBuilder2.buildPurchaseBody(aMap, m1)), key);

    }


}
