/*
 * Central singleton that a game calls for SDK setup, login, purchasing, role reporting, floating
 * user-centre icons and permission requests. It also receives AccountPresenter results through the
 * IView callbacks and billing results through PayCallback. Each public entry point stores its
 * listener and current Activity in shared fields, then starts a request tagged with a key string
 * such as "InitData", "InitDataLogin" or "payState". onSuccueesData or failData later switches on
 * that key to update LoginStore, start an Activity or notify the stored listener. setApplication
 * must run before init, because initAppsFlyer and getInitBean read application.
 */
package com.zaldenia.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.room.Room;

import app.account.AccountPresenter;
import app.pay.base.BillingClientUtils;
import app.pay.callback.PayCallback;
import app.pay.iab.GooglePayManager;
import app.pay.iab.PurchaseResult;
import app.sdk.net.HttpUploadFileTool;
import app.sdk.net.SignatureBuilder;
import app.sdk.logic.common.util.init.ContextInitializer;
import app.sdk.util.ClipboardUtils;
import app.sdk.util.NotchUtils;
import app.sdk.logic.common.util.ToMapTools;
import app.sdk.util.RomUtils;
import app.sdk.util.SpLog;
import app.sdk.util.SpPrefs;
import app.floatwindow.FloatTabView;
import app.floatwindow.FloatWindow;
import app.sdk.core.account.login.LoginInfoStore;
import app.login.LoginStore;
import app.payment.ui.OrderStore;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.db.AppDatabase;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.fb.FBMainAcitivty;
import com.zaldenia.sdk.model.fb.FBPortActivity;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.IFBMainReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.IFragmentListener;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IRequestPermissions;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.zaldenia.sdk.model.listener.ISPLife;
import com.zaldenia.sdk.model.listener.LifeCycle;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingActivity;
import com.zaldenia.sdk.model.user.UserActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-element enum used as a process-wide singleton, so every caller and callback shares the
 * same listeners, stores and view references.
 */
public enum SPGameSdk implements IView, LifeCycle, PayCallback {
     /**
      * The only instance; code inside the enum also reaches its own state through this constant.
      */
     GAME_SDK;


    public ISPLife ispLife;

    public IRequestPermissions iRequestPermissions;

    public IRoleInfo iRoleInfo;

    public AccountPresenter spGameSdkLogic;


    /**
     * Saved login info read from LoginInfoStore by loadData and loginAuto; null means it has not
     * been loaded or nothing is saved, and loginAuto then opens the manual login screen.
     */
    public Map<String, Object> mapLoginData;

    /**
     * Last Context handed in by init, login, onResume, requestPermissions or openFacebookActivity;
     * init, loadData and onRequestPermissionsResult cast it to Activity, so it must be one.
     */
    public Context mContext;

    public RoleBean getRoleBean() {
        return roleBean;
    }

    /**
     * Activity used to open LoginTokenDialog and PurchasingActivity and to host the floating
     * icons; init, login and purchasing overwrite it.
     */
    public Activity activity;

    public SignatureBuilder paramsEncryptionUtils;

    public LoginStore tokenLogic;

    public OrderStore purchasingLogic;

    public LoginInfoStore autoLoginLogic;

    public ISPGameListener ispGameListener;

    /**
     * Created lazily so callers never see null through this getter; methods that read the
     * tokenLogic field directly depend on it having been called first.
     */
    public LoginStore getTokenLogic() {
        if (tokenLogic == null) {
            tokenLogic = new LoginStore();
        }
        return tokenLogic;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public IFragmentListener iFragmentListener;


    public ILoginListener iLoginListener;

    public IPurchasingListener iPurchasingListener;

    public IFBMainReslut getIfbMainReslut() {
        return ifbMainReslut;
    }

    public void setIfbMainReslut(IFBMainReslut ifbMainReslut) {
        this.ifbMainReslut = ifbMainReslut;
    }

    public IFBMainReslut ifbMainReslut;

    public AppDatabase db;

    public HttpUploadFileTool httpUploadFileTool;

    public BillingClientUtils billingClientUtils;

    public GooglePayManager googlePayTools;

    public IEmailBindResult iEmailBindResult;

    /**
     * Content view (android.R.id.content) of the activity, captured when showFloatView builds an
     * icon and reused by onConfigurationChanged to rebuild it.
     */
    public FrameLayout rootView;

    public RoleInfo roleInfo;

    /**
     * Plain floating icon, built by showFloatView when neither level status nor active notice is
     * set; null when not shown.
     */
    public FloatWindow floatBall;

    /**
     * Tabbed floating icon, built by showFloatView when level status or active notice is set; null
     * when not shown.
     */
    public FloatTabView floatTabBall;

    public RoleBean roleBean;


    public Application application;

    public int appIcon;

    /**
     * True only after setLogin(true); initData resets it to false, and loginAuto and openUser use
     * it to skip the login flow.
     */
    public boolean isLogin = false;

    /**
     * Retry counter for the init requests; init and login reset it to 0 and failData raises it
     * once per failed attempt.
     */
    public int initLoad = 0;

    public int getAppIcon() {
        return appIcon;
    }


    public ISPLife getIspLife() {
        return ispLife;
    }

    public void setIspLife(ISPLife ispLife) {
        this.ispLife = ispLife;
    }

    public IEmailBindResult getiEmailBindResult() {
        return iEmailBindResult;
    }

    public void setiEmailBindResult(IEmailBindResult iEmailBindResult) {
        this.iEmailBindResult = iEmailBindResult;
    }

    public IFragmentListener getiFragmentListener() {
        return iFragmentListener;
    }

    public void setiFragmentListener(IFragmentListener iFragmentListener) {
        this.iFragmentListener = iFragmentListener;
    }

    public ILoginListener getiLoginListener() {
        return iLoginListener;
    }

    public IPurchasingListener getiPurchasingListener() {
        return iPurchasingListener;
    }

    /**
     * Initialises the Facebook SDK and builds the Room database "sdk-db" with main-thread queries
     * allowed, so DAO calls may run on the UI thread; must precede init because initAppsFlyer
     * reads application.
     */
    public void setApplication(Application application) {
        FacebookSdk.sdkInitialize(application.getApplicationContext());
        this.application = application;
        db = Room.databaseBuilder(application.getApplicationContext(),
                AppDatabase.class, "sdk-db").allowMainThreadQueries()
                .build();
    }

    public Application getApplication() {
        return application;
    }

    public PurchasingParam payParam;

    /**
     * Key passed to AppsFlyerLib.init and startTracking; the four-argument init overwrites it,
     * while the three-argument init keeps whatever setAppsFlyerKey stored.
     */
    public String AppsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";

    public String getAppsFlyerKey() {
        return AppsFlyerKey;
    }

    public void setAppsFlyerKey(String appsFlyerKey) {
        AppsFlyerKey = appsFlyerKey;
    }

    /**
     * Rectangle edges held only for callers through these getters and setters; nothing else in
     * this class reads them.
     */
    public int rectBottom = 0;
    public int rectLeft = 0;
    public int rectRight = 0;

    public int getRectBottom() {
        return rectBottom;
    }


    public int getRectLeft() {
        return rectLeft;
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getRectTop() {
        return rectTop;
    }

    public int rectTop = 0;

    public void setRectBottom(int rectBottom) {
        this.rectBottom = rectBottom;
    }

    public void setRectLeft(int rectLeft) {
        this.rectLeft = rectLeft;
    }

    public void setRectRight(int rectRight) {
        this.rectRight = rectRight;
    }

    public void setRectTop(int rectTop) {
        this.rectTop = rectTop;
    }

    public boolean isCloseBar() {
        return isCloseBar;
    }

    /**
     * Flag exposed through isCloseBar and setCloseBar; it starts as true and nothing else here
     * changes it.
     */
    public boolean isCloseBar = true;

    public void setCloseBar(boolean closeBar) {
        isCloseBar = closeBar;
    }

    public AppDatabase getDb() {
        return db;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * 初始化，同时设置AppsFlyer key
     *
     * @param context
     * @param appIcon    应用图标
     * @param appsFlyerKey
     * @param iSPGameListener
     */
    public void init(final Context context, final int appIcon, final String appsFlyerKey, final ISPGameListener iSPGameListener) {

        // Without network the listener gets failInit at once and the method stops before any state
        // is stored, including ispGameListener.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            iSPGameListener.failInit();
            return;
        }

        AppsFlyerKey = appsFlyerKey;

        this.appIcon = appIcon;

        new ContextInitializer(context);

        SpLog.logArgs("init");

        this.mContext = context;

        // Cast fails with ClassCastException unless the caller passes an Activity.
        activity = (Activity) mContext;

        // Clears the saved access token so login sees an empty token until this init's response
        // saves a fresh one.
        GAME_SDK.getTokenLogic().clearAccessToken(mContext);

        // Refreshes mapLoginData from LoginInfoStore on the UI thread.
        loadData();

        // Resets the retry budget that failData consumes for this "InitData" request.
        initLoad = 0;

        // The "InitData" key routes the response to the matching case in onSuccueesData, or into
        // the retry logic in failData.
        initData(context, "InitData");

        this.ispGameListener = iSPGameListener;

    }

    /**
     * 初始化
     *
     * @param context
     * @param appIcon    应用图标
     * @param iSPGameListener
     */
    public void init(final Context context, final int appIcon, final ISPGameListener iSPGameListener) {

        // Same as the four-argument init, except that the AppsFlyer key is left unchanged and
        // Huawei notch handling runs first.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            iSPGameListener.failInit();
            return;
        }

        new ContextInitializer(context);

        SpLog.logArgs("RomUtilstest= RomUtils" + RomUtils.isHuaweiRom());

        // On Huawei ROMs with a notch, applies the notch layout when the API level is KITKAT or
        // higher.
        if (RomUtils.isHuaweiRom()) {
            SpLog.logArgs("RomUtilstest= HwNotchUtils" + NotchUtils.hasNotch(context));

            if (NotchUtils.hasNotch(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                NotchUtils.applyNotchScreen(context);
            }

        }

        this.appIcon = appIcon;

        SpLog.logArgs("init");

        this.mContext = context;

        activity = (Activity) mContext;

        GAME_SDK.getTokenLogic().clearAccessToken(mContext);

        loadData();

        initLoad = 0;

        initData(context, "InitData");

        this.ispGameListener = iSPGameListener;

    }

    /**
     * 用户登录
     *
     * @param context
     */
    public void login(final Context context, final ILoginListener iLoginListener) {

        this.iLoginListener = iLoginListener;

        this.mContext = context;

        activity = (Activity) context;

        SpLog.logArgs("login");

        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            iLoginListener.loginFail();
            return;
        }

        // An empty access token means no init response has been saved yet, so a login-flavoured
        // init runs first and its success handler continues into loginAuto; otherwise login goes
        // straight to auto-login.
        if (TextUtils.isEmpty(GAME_SDK.getTokenLogic().getAccessToken(context))) {
            initLoad = 0;
            isLogin = false;
            initData(context, "InitDataLogin");
        } else {
            loginAuto(context);
        }

    }

    /**
     * 自动登录，没有可用的登录信息时打开登录界面
     *
     * @param context
     */
    public void loginAuto(Context context) {

        // Already logged in with a stored login token: reports success to the listener without
        // showing any screen. This relies on tokenLogic having been created by getTokenLogic.
        if (isLogin && !TextUtils.isEmpty(tokenLogic.getLoginToken(context))) {
            iLoginListener.loginSuccess(tokenLogic.getUserUuid(context), tokenLogic.getLoginToken(context));
            return;
        }

        // Loads the saved info directly if the UI-thread task posted by loadData has not filled
        // the field yet.
        if (mapLoginData == null) {
            mapLoginData = getAutoLoginLogic().getLoginInfo(context);
        }

        if (mapLoginData == null) {
            IntentTool.setIntent(context, LoginActivity.class);
        } else {

            // username, password and login_type are read with toString, so the saved map must hold
            // non-null values for them; username_key is cast and may be null.
            Bundle bundle = new Bundle();
            bundle.putString("username", mapLoginData.get("username").toString());
            bundle.putString("password", mapLoginData.get("password").toString());
            bundle.putString("username_key", (String) mapLoginData.get("username_key"));
            bundle.putString("login_type", mapLoginData.get("login_type").toString());

            // A saved account with an empty password cannot be replayed, so the manual login
            // screen opens instead.
            if (TextUtils.isEmpty(mapLoginData.get("password").toString())) {

                IntentTool.setIntent(context, LoginActivity.class);

                return;
            }


            // For the login type at LOGIN_TYPES index 1, the auto-login replay needs a live
            // Facebook AccessToken; a missing or expired token falls back to the login screen.
            // Every other type goes straight to AutoActivity with the bundle.
            if (TextUtils.equals(mapLoginData.get(LoginInfoStore.LOGIN_TYPE_KEY).toString(), LoginInfoStore.LOGIN_TYPES[1])) {

                AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

                if (currentAccessToken == null || currentAccessToken.isExpired()) {
                    IntentTool.setIntent(context, LoginActivity.class);
                } else {
                    IntentTool.setBundleIntent(context, AutoActivity.class, bundle);
                }
            } else {
                IntentTool.setBundleIntent(context, AutoActivity.class, bundle);
            }
        }
    }

    /**
     * Asks the presenter for login history; the response comes back under the "loginHistory" key
     * and logs an AppsFlyer login event.
     */
    public void loginHistroy() {
        getSpGameSdkLogic().fetchLoginHistory();
    }

    /**
     * 用户注销
     *
     * @param context
     */
    public void logOut(final Context context) {
        SpLog.logArgs("logOut");
        // Uses the spGameSdkLogic field directly, so initData must have created it; the server
        // reply arrives as "logOutResult".
        spGameSdkLogic.logOut(context);
    }

    /**
     * 打开用户中心
     *
     * @param context
     */
    public void openUser(Activity context) {
        SpLog.logArgs("openUser");
        // A user who is not logged in is sent through the auto-login flow instead of the user
        // centre.
        if (!isLogin) {

            loginAuto(context);

        } else {

            IntentTool.setIntent(context, UserActivity.class);

        }


    }

    public void openFacebookActivity(Context context) {
        this.mContext = context;
        // Chooses the landscape or portrait Facebook screen from the current orientation of the
        // given context.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            IntentTool.setIntent(context, FBMainAcitivty.class);
        } else {
            IntentTool.setIntent(context, FBPortActivity.class);
        }
    }

    /**
     * 打开公告，同一公告地址只显示一次
     *
     * @param context
     */
    public void openNotice(final Context context) {

        // Shows a notice only when the init data carries a notice URL.
        if (!TextUtils.isEmpty(GAME_SDK.getTokenLogic().getInitBean(context).getNotice_url())) {

            // Skips the dialog when the URL saved under preference file "notice", key
            // "notice_url", equals the current one, so an unchanged notice does not reopen.
            if (TextUtils.equals(SpPrefs.getInstance().getString("notice", "notice_url", context), GAME_SDK.getTokenLogic().getInitBean(mContext).getNotice_url())) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("notice", GAME_SDK.getTokenLogic().getInitBean(context).getNotice());
            bundle.putString("notice_content", GAME_SDK.getTokenLogic().getInitBean(context).getNotice_content());
            bundle.putString("notice_url", GAME_SDK.getTokenLogic().getInitBean(context).getNotice_url());
            bundle.putString("notice_activity_url", GAME_SDK.getTokenLogic().getInitBean(context).getNotice_sub_url());
            IntentTool.setBundleIntent(context, NoticeDialog.class, bundle);
        }
    }

    /**
     * 发起购买，先查询支付状态
     *
     * @param context
     * @param payParam
     * @param iPurchasingListener
     */
    public void purchasing(final Activity context, PurchasingParam payParam, IPurchasingListener iPurchasingListener) {

        // Without network the purchase request is dropped silently; the purchase listener is not
        // called.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            return;
        }

        SpLog.logArgs("purchasing");

        this.iPurchasingListener = iPurchasingListener;

        this.payParam = payParam;

        activity = context;

        // The pay-state reply arrives under "payState"; a 200 opens PurchasingActivity with the
        // returned state, and any other result calls iPurchasingListener.fail.
        getSpGameSdkLogic().queryPayState();
    }

    /**
     * Stores the role, sends it as a field map through the spGameSdkLogic field (which must
     * already exist), and lazily prepares the file uploader. The reply comes back as
     * "reportRoleInfoResult".
     */
    public void reportRoleData(RoleInfo roleInfo, IRoleInfo iRoleInfo) {

        this.iRoleInfo = iRoleInfo;

        setRoleInfo(roleInfo);

        SpLog.logArgs("reportRoleData");

        spGameSdkLogic.reportRoleInfo(mContext, ToMapTools.objToMap(roleInfo));

        uploadFile();
    }

    /**
     * Re-reports whatever roleInfo was stored earlier; if none was set, setRoleInfo logs it and a
     * null object is converted.
     */
    public void reportRoleData(IRoleInfo iRoleInfo) {

        this.iRoleInfo = iRoleInfo;

        setRoleInfo(roleInfo);

        SpLog.logArgs("reportRoleData");

        spGameSdkLogic.reportRoleInfo(mContext, ToMapTools.objToMap(roleInfo));

        uploadFile();

    }

    /**
     * 进行数据关闭悬浮图标
     */
    public void closeFloatView() {
        // Removes whichever floating icons exist and drops the references so showFloatView can
        // build new ones.
        SpLog.logArgs("closeFloatView");
        if (floatTabBall != null) {
            floatTabBall.removeTabView();
            floatTabBall = null;
        }
        if (floatBall != null) {
            floatBall.removeTipView();
            floatBall = null;
        }
    }

    /**
     * 进行数据初始化
     */
    public void initData(Context context, String key) {

        // Every init request passes the network check here too, so a retry from failData is
        // silently abandoned while offline.
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            return;
        }

        SpLog.logArgs("initData");
        if (null == spGameSdkLogic) {
            spGameSdkLogic = new AccountPresenter(this);
        }

        // Marks the user as logged out for the duration of the init request.
        isLogin = false;

        // The key is sent with the request and handed back in onSuccueesData or failData, which is
        // how login-driven and plain inits are told apart.
        spGameSdkLogic.reportDeviceInfo(context, key);
    }

    /**
     * Billing-client purchase callback: forwards a non-null purchase to the server for reporting,
     * with the second argument false.
     */
    @Override
    public void onResultSuccessData(final Purchase purchase) {

        if (purchase != null) {
            spGameSdkLogic.reportGooglePurchase(purchase, false);
        }

    }

    /**
     * Same reporting path for purchases found by GooglePayManager, using reportPurchaseRecord.
     */
    @Override
    public void onResultOldSuccessData(final PurchaseResult purchaseResult) {

        if (purchaseResult != null) {
            spGameSdkLogic.reportPurchaseRecord(purchaseResult, false);
        }

    }

    @Override
    public void onResultPaySuccessData(Purchase purchase) {

    }


    @Override
    public void onSuccess(int code, String purchaseToken) {

    }

    @Override
    public void onFail(int code, String message) {

    }

    @Override
    public void onCompleted(String apiName) {

    }

    @Override
    public void onPaySuccess(PurchaseResult purchaseResult) {

    }

    @Override
    public void onSuccueesData(int code, String message, Object object, String key) {
        // Dispatches every successful network reply by the key given when its request was started.
        JsonObject jsonObj;

        // Code 10008 opens LoginTokenDialog for any key; the switch below still runs for that
        // reply.
        if (code == 10008) {
            IntentTool.setIntent(activity, LoginTokenDialog.class);
        }

        switch (key) {
            // Login-driven init: saves token and init data, then continues the login via
            // loginAuto. Unlike "InitData", this case neither null-checks initBean nor starts
            // AppsFlyer.
            case "InitDataLogin":

                if (code == 200) {

                    InitBean initBean = (InitBean) object;

                    // SPGameEvent logging is enabled only when event_status equals 1.
                    SPGameEvent.SPEVENT.setLog(initBean.getEvent_status() == 1 ? true : false);

                    getTokenLogic().saveInit(mContext, initBean.getAccess_token(), initBean);

                    if (!TextUtils.isEmpty(initBean.getUid())) {


                        spGameSdkLogic.saveUid(mContext, initBean.getUid());

                    }


                    loginAuto(mContext);

                } else {

                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));


                    if (null != iLoginListener) {
                        iLoginListener.loginFail();
                    }

                }
                break;

            // Plain init: saves token and data, starts AppsFlyer with log_on as the debug switch,
            // and reports successInit only when checkInitStatus accepts the init data.
            case "InitData":

                if (code == 200) {

                    InitBean initBean = (InitBean) object;

                    if (null != initBean) {
                        SPGameEvent.SPEVENT.setLog(initBean.getEvent_status() == 1 ? true : false);

                        getTokenLogic().saveInit(mContext, initBean.getAccess_token(), initBean);

                        if (!TextUtils.isEmpty(initBean.getUid())) {


                            spGameSdkLogic.saveUid(mContext, initBean.getUid());

                        }

                        SpLog.logArgs("'initBean" + initBean.getUser_level_status());



                        initAppsFlyer(initBean.getUid(), initBean.getLog_on());


                        if (spGameSdkLogic.checkInitStatus(mContext, initBean)) {

                            if (null != ispGameListener) {
                                ispGameListener.successInit();
                            }

                        }
                    }

                } else {

                    // AppsFlyer is still started on a failed init, using the locally stored uid
                    // with debug logging off.
                    initAppsFlyer(getSpGameSdkLogic().getUid(mContext), "0");

                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));

                    if (null != ispGameListener) {
                        ispGameListener.failInit();
                    }
                }
                break;

            case "payState":

                if (code == 200) {
                    jsonObj = (JsonObject) object;
                    // The integer "state" from the reply is passed straight to PurchasingActivity.
                    openPurchasing(activity, jsonObj.get("state").getAsInt());
                } else {
                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));
                    iPurchasingListener.fail();
                }
                break;

            case "reportRoleInfoResult":

                if (code == 200) {

                    iRoleInfo.roleInfoSuccessResult();

                    SpLog.logArgs("上报用户角色成功");

                } else {
                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));
                    SpLog.logArgs("上报用户角色失败");
                    iRoleInfo.roleinfoFailResult();
                }
                break;

            // Any key not listed here is treated as a payment report reply. Java matches case
            // labels regardless of order, and this branch ends in break, so it never falls into
            // "FCMToken".
            default:

                jsonObj = (JsonObject) object;

                // The pending order named by flow_order_id is removed whether the report succeeded
                // or not.
                if (jsonObj.has("flow_order_id")) {
                    spGameSdkLogic.removeOrder(jsonObj.get("flow_order_id").getAsString());
                }

                if (code == 200) {
                    ispGameListener.paySuccess();
                } else {
                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));
                    ispGameListener.payFail();
                }


                break;

            case "FCMToken":

                // Stores the FCM token against the current user uuid once the server has accepted
                // it.
                GAME_SDK.getTokenLogic().saveValue(mContext, GAME_SDK.getTokenLogic().getFcmToken(mContext), GAME_SDK.getTokenLogic().getUserUuid(mContext));

                break;

            case "loginHistory":

                SPGameEvent.SPEVENT.afLogin("loginhistory");

                break;

            case "logOutResult":

                // Logout cleanup runs only when a login listener exists: it clears saved
                // credentials and the login token, hides the floating icons, and reloads
                // mapLoginData after the clear.
                if (null != GAME_SDK.iLoginListener) {

                    getAutoLoginLogic().clearLoginInfo(mContext);
                    getTokenLogic().clearLoginToken(mContext);

                    GAME_SDK.setLogin(false);


                    closeFloatView();

                    loadData();

                    GAME_SDK.iLoginListener.logOut();
                }

                break;

            case "bindCode":

                // Replaces the clipboard with empty text, so a later bindCode call reads nothing
                // and stops before sending the same code again.
                ClipboardUtils.copyText("", mContext);

                break;
        }
    }

    /**
     * Registers the uid as custom_deviceID and as customer user id, adds the Android id when
     * known, and then starts AppsFlyer tracking. It also logs an "sdk_install" event and
     * subscribes to the Firebase topic named after the package. It requires setApplication to have
     * run.
     */
    public void initAppsFlyer(String uid, String debugType) {
        SpLog.logArgs("initAppsFlyer");
        /**
         * appsflyer
         */


        if (!TextUtils.isEmpty(uid)) {

            HashMap<String, Object> json = new HashMap<String, Object>();
            json.put("custom_deviceID", uid);
            AppsFlyerLib.getInstance().setAdditionalData(json);
        }

        if (!TextUtils.isEmpty(ConfigManager.CONFIG_MANAGER.getApkInfo().getAndroidId())) {
            AppsFlyerLib.getInstance().setAndroidIdData(ConfigManager.CONFIG_MANAGER.getApkInfo().getAndroidId());
        }

        AppsFlyerLib.getInstance().setCustomerUserId(uid);

        // Only the string "1" turns on AppsFlyer debug logging; for example, log_on "0" or the
        // failure path's "0" leave it off.
        boolean debug = TextUtils.equals("1", debugType) ? true : false;

        AppsFlyerLib.getInstance().setDebugLog(debug);

        AppsFlyerLib.getInstance().setCollectOaid(true);

        // The conversion listener only writes the attribution data to the SDK log.
        AppsFlyerLib.getInstance().init(AppsFlyerKey, new AppsFlyerConversionListener() {
            //返回来的广告信息，包含在一个Map里面
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                SpLog.logArgs("AppsFlyer_5.0.0+onConversionDataSuccess=" + conversionData.toString());

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                SpLog.logArgs("AppsFlyer_5.0.0+onConversionDataFail=" + errorMessage);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                SpLog.logArgs("AppsFlyer_5.0.0+onAppOpenAttribution=" + attributionData.toString());

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        }, GAME_SDK.getApplication().getApplicationContext());

        AppsFlyerLib.getInstance().startTracking(GAME_SDK.getApplication(), AppsFlyerKey);

        AppsFlyerLib.getInstance().reportTrackSession(GAME_SDK.getApplication());

        AppsFlyerLib.getInstance().trackEvent(GAME_SDK.getApplication().getApplicationContext(), "sdk_install", null);


        // The topic name is the app package name; the completion result is ignored.
        FirebaseMessaging.getInstance().subscribeToTopic(mContext.getPackageName()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    /**
     * Handles requests that failed outright, as opposed to replies with a non-200 code.
     */
    @Override
    public void failData(int code, String message, String key) {

        if (TextUtils.equals(key, "InitDataLogin") || TextUtils.equals(key, "InitData")) {

            // Retry trace: init sets initLoad to 0; failures at 0, 1 and 2 each call initData
            // again, and the failure at 3 gives up. That gives one request plus three retries
            // before failInit.
            if (initLoad >= 3) {
                initAppsFlyer(getSpGameSdkLogic().getUid(mContext), "0");

                if (null != ispGameListener) {
                    ispGameListener.failInit();
                }
                // Only a login-driven init also reports loginFail to the login listener.
                if (TextUtils.equals(key, "InitDataLogin") && null != iLoginListener) {
                    iLoginListener.loginFail();
                }


            } else {
                initData(mContext, key);
            }

            // Counted after either branch, so the counter keeps rising past 3 until init or login
            // resets it.
            initLoad++;
        }

        // A failed pay-state query reports failure to the purchase listener; failures under other
        // keys are ignored.
        if (TextUtils.equals(key, "payState")) {
            iPurchasingListener.fail();
        }
    }

    @Override
    public void dismissDialog() {
        // Dismissing the presenter's dialog is reported to the game as a failed init, so
        // ispGameListener must already be set.
        ispGameListener.failInit();
    }

    @Override
    public void onStart() {
        SpLog.logArgs("GameSdk=onStart");
    }

    @Override
    public void onResume(Context context) {
        SpLog.logArgs("GameSdk=onResume");

        // Keeps mContext pointing at the resumed Activity, because later code casts it to
        // Activity.
        mContext = context;

        if (null != floatBall) {
            floatBall.hideTipIfDone();
        }

        if (null != floatTabBall) {
            floatTabBall.hideTipIfDone();
        }

    }

    @Override
    public void onPause() {
        SpLog.logArgs("GameSdk=onPause");
    }

    @Override
    public void onStop() {
        SpLog.logArgs("GameSdk=onStop");
    }

    @Override
    public void onDestroy() {
        SpLog.logArgs("GameSdk=onDestroy");

        // Releases the billing client and drops it; GooglePayManager is disposed but its reference
        // is kept.
        if (null != billingClientUtils) {
            billingClientUtils.release();
            billingClientUtils = null;
        }

        if (null != googlePayTools) {
            googlePayTools.dispose();
        }

        if (floatBall != null) {
            floatBall.removeTipView();
            floatBall = null;
        }
        if (floatTabBall != null) {
            floatTabBall.removeTabView();
            floatTabBall = null;
        }

    }

    @Override
    public void onRestart(Context context) {
        SpLog.logArgs("GameSdk=onRestart");

        // On restart, re-creates the payment client and retries pending orders, so purchases left
        // unfinished while the app was in the background get processed.
        getLoadPayData(context);

        if (null != floatBall) {
            floatBall.hideTipIfDone();
        }

        if (null != floatTabBall) {
            floatTabBall.hideTipIfDone();
        }

    }

    @Override
    public void onFinish() {
        if (null != googlePayTools) {
            googlePayTools.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        SpLog.logArgs("GameSdk=onActivityResult");

        if (null != googlePayTools) {
            // GooglePayManager needs the activity result to finish its purchase flow.
            googlePayTools.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 屏幕旋转后，登录状态下重新创建悬浮图标
     *
     * @param context
     */
    @Override
    public void onConfigurationChanged(Activity context) {
        SpLog.logArgs("GameSdk=onConfigurationChanged 屏幕旋转");

        // After rotation, rebuilds whichever icon type exists on the rootView saved by
        // showFloatView; the plain icon is checked first and the tabbed one only when the plain
        // one is absent.
        if (isLogin) {
            if (null != floatBall) {

                floatBall.removeTipView();
                floatBall = null;

                if (null != rootView) {

                    floatBall = new FloatWindow.Builder(context, rootView)
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openUser(context);
                                }
                            }).build();
                }

            } else {
                if (null != floatTabBall) {

                    floatTabBall.removeTabView();
                    floatTabBall = null;

                    if (null != rootView) {

                        floatTabBall = new FloatTabView.Builder(context, rootView).
                                withClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openUser(context);
                                    }
                                })

                                .build();
                    }

                }
            }
        }
    }

    /**
     * 获取未补单的记录
     */
    private void getLoadPayData(Context context) {
        // Needs both a login token and an access token; without either, no payment client is
        // created.
        SpLog.logArgs("getLoadPayData");
        if (TextUtils.isEmpty(getTokenLogic().getLoginToken(context))) {
            return;
        }

        if (TextUtils.isEmpty(getTokenLogic().getAccessToken(context))) {
            return;
        }

        if (null == context) {
            return;
        }

        // When getDefrayKey returns "1", BillingClientUtils is used with this object as its
        // callback; any other value uses GooglePayManager. The context must be an Activity in both
        // cases.
        if (TextUtils.equals("1", getTokenLogic().getDefrayKey(context))) {


            billingClientUtils = new BillingClientUtils();

            billingClientUtils.bindActivity((Activity) context);

            billingClientUtils.setPayCallback(this);

        } else {

            googlePayTools = new GooglePayManager((Activity) context, this);

            // Owned items are queried only when OrderStore holds a non-empty public key; otherwise
            // the manager is created but idle.
            if (!TextUtils.isEmpty(GAME_SDK.getPurchasingLogic().getGpKey(context))) {

                googlePayTools.withPublicKey(GAME_SDK.getPurchasingLogic().getGpKey(context));

                googlePayTools.queryOwnedItems();
            }
        }

        if (null != spGameSdkLogic) {

            // Retries orders the presenter still holds, after the payment client is set up.
            spGameSdkLogic.retryPendingOrders();
        }

    }

    private SPGameSdk() {

    }

    /**
     * Reads the clipboard for a bind code and submits it when the user is logged in and
     * getUserLevelStatus returns 1. It also refreshes the payment client on every eligible call,
     * even when no code is found.
     */
    public void bindCode() {

        if (null == mContext) {
            return;
        }

        SpLog.logArgs("bindCode");

        if (TextUtils.isEmpty(getTokenLogic().getLoginToken(mContext))) {
            return;
        }

        if (TextUtils.isEmpty(getTokenLogic().getAccessToken(mContext))) {
            return;
        }

        getLoadPayData(mContext);

        // Reads the tokenLogic field directly, which the earlier getTokenLogic calls have created.
        if (1 != GAME_SDK.tokenLogic.getUserLevelStatus(mContext)) {
            return;
        }

        String copyContent = ClipboardUtils.getClipboardText(mContext);

        if (TextUtils.isEmpty(copyContent)) {
            return;
        }

        SpLog.logArgs("copyContent=" + copyContent);

        int spIndex = copyContent.indexOf("SP");
        int gameIndex = copyContent.indexOf("Game");

        // The text must contain both "SP" and "Game" somewhere to count as a bind code.
        if (spIndex < 0 || gameIndex < 0) {
            return;
        }

        // Takes the second &-separated part; for example, "SPxGame&AB12&z" splits into three parts
        // and sends "AB12", while "SPxGame&AB12" has only two parts and sends nothing.
        String[] strParts = copyContent.split("&");

        if (strParts.length > 2) {
            getSpGameSdkLogic().bindCode(mContext, strParts[1]);
        }


    }

    private void openPurchasing(Context context, int state) {
        // The pay state from the "payState" reply goes to PurchasingActivity through
        // IntentTool.setStringIntent.
        IntentTool.setStringIntent(context, PurchasingActivity.class, state);
    }

    /**
     * 首次调用时创建并初始化文件上传工具
     */
    private void uploadFile() {
        // Creates and initialises the uploader only on the first role report; later calls reuse
        // it.
        if (null == httpUploadFileTool) {
            httpUploadFileTool = new HttpUploadFileTool();

            httpUploadFileTool.init();
        }
    }

    public void loadData() {

        SpLog.logArgs("loadData");

        // mContext must be an Activity because the lookup is posted with runOnUiThread. On the UI
        // thread it runs at once; from another thread it runs later, so mapLoginData may still be
        // stale when this returns.
        if (null == mContext) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapLoginData = getAutoLoginLogic().getLoginInfo(mContext);
            }
        });

    }

    public void setPayParam(PurchasingParam payParam) {
        this.payParam = payParam;
    }

    public InitBean getInitBean() {
        // Reads through the application context, so setApplication must have been called.
        return getTokenLogic().getInitBean(GAME_SDK.getApplication().getApplicationContext());
    }

    public PurchasingParam getPayParam() {
        return payParam;
    }

    public void setLogin(boolean login) {
        // On logout, removes the plain icon's view if present, otherwise the tabbed icon's, then
        // drops both references so showFloatView starts fresh.
        if (!login) {

            if (floatBall != null) {
                floatBall.removeTipView();
            } else {
                if (floatTabBall != null) {
                    floatTabBall.removeTabView();
                }
            }

            floatTabBall = null;
            floatBall = null;
        }
        isLogin = login;
    }

    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;

        // Keeps FBTools holding the same RoleBean as this singleton.
        FBTools.FB_TOOLS.setRoleBean(roleBean);
    }

    /**
     * 显示悬浮图标，有等级或活动公告时显示带标签的悬浮图标
     */
    @SuppressLint("HandlerLeak")
    public void showFloatView() {
        SpLog.logArgs("showFloatView");
        // Counts level status and active notice; for example, level 1 with no notice gives flag 1
        // and the tabbed icon, while both 0 give the plain icon.
        int flag = 0;

        if (null != GAME_SDK.getTokenLogic().getInitBean(mContext)) {
            if (GAME_SDK.getTokenLogic().getInitBean(mContext).getUser_level_status() == 1) {
                flag = 1;
            }

            if (GAME_SDK.getTokenLogic().getInitBean(mContext).getActive_notice_status() == 1) {
                flag += 1;
            }
        }

        if (flag >= 1) {
            if (null == floatTabBall) {
                // A Handler created without a Looper binds to the calling thread's Looper, so this
                // must run on a Looper thread such as the main one. The build runs 500 ms later,
                // and message code 100 carries no meaning here.
                new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);

                        //当前的activity
                        View windowRoot = activity.getWindow().getDecorView().getRootView();

                        // Saves the activity's content view into rootView so
                        // onConfigurationChanged can rebuild the icon there.
                        rootView = windowRoot.findViewById(android.R.id.content);
                        floatTabBall = new FloatTabView.Builder(activity, rootView).
                                withClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openUser(activity);
                                    }
                                })

                                .build();
                    }


                }.sendEmptyMessageDelayed(100, 500);
            }
        } else {
            if (null == floatBall) {

                new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);

                        //当前的activity
                        View windowRoot = activity.getWindow().getDecorView().getRootView();
                        rootView = windowRoot.findViewById(android.R.id.content);

                        floatBall = new FloatWindow.Builder(activity, rootView).
                                setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openUser(activity);
                                    }
                                })

                                .build();

                    }


                }.sendEmptyMessageDelayed(100, 500);
            }
        }

        // Sends the Firebase token for every call, even when an icon already existed; the reply
        // arrives under "FCMToken".
        getSpGameSdkLogic().reportFirebaseToken(activity);
    }


    public void setRoleInfo(RoleInfo roleInfo) {

        // A null role is logged and stored, but the previous roleBean and FBTools state are left
        // unchanged.
        if (null == roleInfo) {
            SpLog.logArgs("角色信息未设置");
        }

        this.roleInfo = roleInfo;

        if (null == roleInfo) {
            return;
        }

        // Copies only role and server ids into a fresh RoleBean and shares it with FBTools.
        roleBean = new RoleBean();
        roleBean.setRole_id(roleInfo.getRole_id());
        roleBean.setServer_id(roleInfo.getServer_id());

        FBTools.FB_TOOLS.setRoleBean(roleBean);

    }

    public void setIspGameListener(ISPGameListener ispGameListener) {
        this.ispGameListener = ispGameListener;
    }

    /**
     * Lazy getters below create each helper on first use and return the same object afterwards.
     */
    public SignatureBuilder getParamsEncryptionUtils() {
        if (null == paramsEncryptionUtils) {
            paramsEncryptionUtils = new SignatureBuilder();
        }
        return paramsEncryptionUtils;
    }

    public OrderStore getPurchasingLogic() {
        if (null == purchasingLogic) {
            purchasingLogic = new OrderStore();
        }
        return purchasingLogic;
    }

    public LoginInfoStore getAutoLoginLogic() {
        if (null == autoLoginLogic) {
            autoLoginLogic = new LoginInfoStore();
        }
        return autoLoginLogic;
    }

    public AccountPresenter getSpGameSdkLogic() {
        if (null == spGameSdkLogic) {
            // Passes this enum as the presenter's view, so every reply flows back into
            // onSuccueesData and failData.
            spGameSdkLogic = new AccountPresenter(this);
        }
        return spGameSdkLogic;
    }

    public void requestPermissions(Activity activity, IRequestPermissions iRequestPermissions) {

        new ContextInitializer(activity);

        SpLog.logArgs("requestPermissions");

        this.iRequestPermissions = iRequestPermissions;

        this.mContext = activity;
        // Before Android M permissions are granted at install, so the listener is told "granted"
        // immediately.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only storage is checked, but the request asks for storage and overlay together with
            // code 9999, which onRequestPermissionsResult matches.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW},
                        9999);
            } else {
                this.iRequestPermissions.grantedResult();
            }
        } else {
            this.iRequestPermissions.grantedResult();
        }

    }

    /**
     * 权限申请结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Handles only the code used by requestPermissions and looks at the first result alone,
        // which is the storage permission.
        if (requestCode == 9999) {
            if (grantResults == null) {
                return;
            }

            if (grantResults.length < 1) {
                return;
            }

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                iRequestPermissions.grantedResult();

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        9999);

            } else {

                iRequestPermissions.deniedResult();

            }
        }
    }

    /**
     * Account type 1 always counts as bound, types 2 and 3 count only with a non-empty stored
     * email, and any other type does not. Reads the tokenLogic field and application directly, so
     * getTokenLogic and setApplication must have run.
     */
    public boolean isEmailBind() {

        if (1 == GAME_SDK.tokenLogic.getAccountType(application.getApplicationContext())) {

            return true;

        } else if (2 == GAME_SDK.tokenLogic.getAccountType(application.getApplicationContext())) {

            if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getEmail(application.getApplicationContext()))) {
                return true;
            } else {
                return false;
            }
        } else if (3 == GAME_SDK.tokenLogic.getAccountType(application.getApplicationContext())) {

            if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getEmail(application.getApplicationContext()))) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }
}
