package app.account;

import static com.zaldenia.sdk.SPGameSdk.GAME_SDK;
import static com.zaldenia.sdk.common.http.HttpClientTools.HTTP_CLIENT_TOOLS;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.pay.iab.PurchaseResult;
import app.sdk.net.RequestBuilder2;
import app.sdk.util.AdIdUtil;
import app.sdk.util.DateUtils;
import app.sdk.util.DeviceIdUtil;
import app.sdk.util.FileUtil;
import app.sdk.util.ScreenUtil;
import app.sdk.util.SpLog;
import app.sdk.util.SpPrefs;
import app.sdk.logic.common.util.init.ContextInitializer;
import app.payment.ui.OrderStore;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AccountPresenter extends CommonIViewPersenter {

  /**
   * Prefs file name; saveUid writes the uid under it and getUid reads it back first, so both
   * methods must keep using the same pair.
   */
  public String uidFileName = "uid_file";
  /**
   * Key inside the uidFileName prefs file under which the uid is stored and looked up.
   */
  public String uidKeyName = "uid_key";

  /**
   * JSON API client bound to the configured API server URL in the constructor; every report method
   * below sends its request through it.
   */
  public SdkApi sdkApi;
  /**
   * Local store of purchases that can be resent by retryPendingOrders and dropped with
   * removeOrder.
   */
  public OrderStore localOrderStore;

  public AccountPresenter(IView iView) {
    super(iView);
    // Created once per presenter, so every request made by this instance goes to the server URL
    // that was current at construction.
    sdkApi = HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), SdkApi.class);
    localOrderStore = new OrderStore();
  }


  /**
   * When repair is false the purchase is first saved locally, so a failed report can be resent
   * later by retryPendingOrders; when repair is true nothing is stored and the request is only
   * sent.
   */
  public void reportPurchaseRecord(PurchaseResult result, boolean repair) {
    Map<String, Object> params = new HashMap<>();
    params.put("flow_order_id", result.getOrderId());
    params.put("sdk_order_id", result.getDeveloperPayload());
    params.put("token", result.getPurchaseToken());
    params.put("product_id", result.getSku());
    //存储订单内容
    if (!repair) {
      // A separate map is stored so that the login and access tokens, time and package name added
      // to params afterwards are not saved with the order, while the original JSON and signature
      // are kept for a later payload.
      Map<String, Object> localMap = new HashMap<>();
      localMap.put("flow_order_id", result.getOrderId());
      localMap.put("sdk_order_id", result.getDeveloperPayload());
      localMap.put("token", result.getPurchaseToken());
      localMap.put("product_id", result.getSku());
      localMap.put("mOriginalJson", result.getOriginalJson());
      localMap.put("mSignature", result.getSignature());
      localOrderStore.saveOrder(localMap);
    }
    params.put("login_token", GAME_SDK
        .getTokenLogic().getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token", GAME_SDK.getTokenLogic()
        .getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    params.put("package_name", GAME_SDK.getApplication()
        .getApplicationContext().getPackageName());
    Map<String, Object> payload = new HashMap<>();
    payload.put("mOriginalJson", result.getOriginalJson());
    payload.put("mSignature", result.getSignature());
    // The order id is passed as the result tag, so the response for each purchase can be told
    // apart when several are reported at once.
    commonIViewReslut(sdkApi.checkGooglePlayReceipt
        (RequestBuilder2.buildPurchaseBody(params, payload)), result.getOrderId());
  }


  public void reportDeviceInfo(Context context, String tag) {
    Map<String, Object> params = new HashMap<>();
    params.put("system_name", Build.VERSION.RELEASE);
    params.put("model", Build.MODEL);
    // The device type is sent as the constant 2 on every call.
    params.put("device",
        2);
    params.put("screen",
        ScreenUtil.getScreenInfo(context));
    params.put("sdk_version", ConfigManager
        .CONFIG_MANAGER.getSdkParam().getVersionName());
    params.put("imsi",
        "=====");
    params.put("idfa", "=====");
    params.put("idfv", "=====");
    params.put("other", "\u4e0d\u586b");
    // Sent as 1 when the device is rooted and 2 otherwise.
    params.put("jailbreak_root", ConfigManager.CONFIG_MANAGER
        .isRoot()
        ? 1 : 2);
    // Joins version code and name with an underscore, e.g. code 12 and name "1.2.0" give
    // "12_1.2.0".
    params.put("package_version", ConfigManager
        .CONFIG_MANAGER.getApkInfo().getVersionCode() + "_" +
        ConfigManager
            .CONFIG_MANAGER.getApkInfo().getVersionName());
    params.put("package_name", context.getPackageName());
    params.put("gaid",
        AdIdUtil.getAdvertisingId(context));
    params.put("mac",
        SystemUtil.getAdresseMAC());

    // Uses the fallback chain in getUid, so this may be an empty string when no source yields an
    // id.
    params.put("uid", getUid(context));

    // The caller's tag is passed through as the result tag, so the view can tell which caller
    // started the init.
    commonIViewReslut(sdkApi.init(RequestBuilder2.build(params)), tag);
  }

  /**
   * fetch history login info
   */
  public void fetchLoginHistory() {
    // Returns without a request when the SDK application is not set yet, since every token lookup
    // below goes through it.
    if (GAME_SDK.getApplication() == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("login_token", GAME_SDK
        .getTokenLogic().getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
        GAME_SDK.getTokenLogic().getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(sdkApi.doubleLogin(RequestBuilder2.build(params)), "loginHistory");
  }


  public void saveUid(Context context, String uid) {
    // The uid is written both to prefs and to a file; these are the first two sources getUid
    // tries, so the id can still be found if one of them is gone.
    SpPrefs.getInstance()
        .putValue(uidFileName, uidKeyName, uid, context);
    FileUtil
        .writeFile(context, uid.getBytes(), "examplesdk/data/" + context.getPackageName(),
            "uid");

    // Also stores the current device UUID from ContextInitializer alongside the uid.
    ContextInitializer.saveDeviceUuid(context, ContextInitializer.getDeviceUuid().toString());
  }

  /**
   * Reports the firebase token of the logged-in user, unless it was already reported for them.
   *
   * @param context context
   */
  public void reportFirebaseToken(Context context) {
    if (context == null) {
      return;
    }
    //check login status
    if (TextUtils
        .isEmpty(GAME_SDK.getTokenLogic().getLoginToken(context))) {
      return;
    }
    //check fcm token status
    if (TextUtils.isEmpty(GAME_SDK.getTokenLogic()
        .getFcmToken(GAME_SDK.getApplication().getApplicationContext()))) {
      return;
    }
    //skip if the stored token for this user equals the current one
    if (TextUtils.equals(GAME_SDK.getTokenLogic()
            .getValue(GAME_SDK.getApplication().getApplicationContext(), GAME_SDK.getTokenLogic().getUserUuid(context))
        , GAME_SDK.getTokenLogic().getFcmToken(GAME_SDK.getApplication().getApplicationContext()))) {
      return;
    }
    //build token parameters
    Map<String, Object> params = new HashMap<>();
    params.put("uuid", GAME_SDK
        .getTokenLogic().getUserUuid(context));
    params.put("firebase_token", GAME_SDK
        .getTokenLogic().getFcmToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("login_token", GAME_SDK
        .getTokenLogic().getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
            GAME_SDK.getTokenLogic().getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(sdkApi.setToken(RequestBuilder2.build(params)), "FCMToken");
  }

  public void queryPayState() {
    Map<String, Object> params = new HashMap<>();
    params.put("package_version", ConfigManager
        .CONFIG_MANAGER.getApkInfo().getVersionCode() + "_" +
        ConfigManager
            .CONFIG_MANAGER.getApkInfo().getVersionName());
    params.put("login_token", GAME_SDK
        .getTokenLogic().getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
            GAME_SDK.getTokenLogic().getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(sdkApi.getState(RequestBuilder2.build(params)), "payState");
  }

  /**
   * Same flow as reportPurchaseRecord but for a Play Billing Purchase; here the params map itself
   * is handed to saveOrder before the token fields are added to it.
   */
  public void reportGooglePurchase(Purchase result, boolean repair) {
    Map<String, Object> params = new HashMap<>();
    params.put("flow_order_id", result.getOrderId());
    params.put("sdk_order_id", result.getDeveloperPayload());
    params.put("token", result.getPurchaseToken());
    // Only the first SKU of the purchase is reported as the product id.
    params.put("product_id", result.getSkus().get(0));
    if (!repair) {
      localOrderStore.saveOrder(params);
    }
    params.put("login_token", GAME_SDK
        .getTokenLogic().getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token", GAME_SDK.getTokenLogic()
        .getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    params.put("package_name", GAME_SDK.getApplication()
        .getApplicationContext().getPackageName());
    Map<String, Object> payload = new HashMap<>();
    payload.put("mOriginalJson", result.getOriginalJson());
    payload.put("mSignature", result.getSignature());
    commonIViewReslut(sdkApi.checkGooglePlayReceipt
        (RequestBuilder2.buildPurchaseBody(params, payload)), result.getOrderId());
  }

  public void logOut(Context context) {
    Map<String, Object> params = new HashMap<>();
    params.put("login_token", GAME_SDK
        .getTokenLogic().getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
            GAME_SDK.getTokenLogic().getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(sdkApi.logout(RequestBuilder2.build(params)), "logOutResult");
  }

  public void removeOrder(String id) {
    localOrderStore.removeOrder(id);
  }

  /**
   * Walks every stored order and resends its receipt check, using the current user's tokens rather
   * than anything saved with the order.
   */
  public void retryPendingOrders() {
    JsonArray orders = localOrderStore.getOrderDetails();
    // A null list from the store means nothing is pending, so the method returns without a
    // request.
    if (orders == null) {
      return;
    }
    for (JsonElement jsonElement : orders) {
      JsonObject localOrder = jsonElement.getAsJsonObject();
      // Orders without a uid are always resent; orders with a uid are resent only when it matches
      // the current user, otherwise they are skipped but kept.
      if (localOrder.has("uid")) {
        if (TextUtils.equals(localOrder.get("uid").getAsString(),
            GAME_SDK.getTokenLogic().
                getUserUuid(GAME_SDK.getApplication().getApplicationContext()))) {
          String orderId = localOrder.get("flow_order_id").getAsString();
          if (localOrder.has("orderTime")) {
            long orderTime = localOrder.get("orderTime").getAsLong();
            // A matching order older than one day is removed instead of resent, e.g. an orderTime
            // from two days ago is dropped, while an order with orderTime 0 or no orderTime is
            // still sent.
            if (orderTime > 0 && DateUtils.isOverOneDay(orderTime)) {
              localOrderStore.removeOrder(orderId);
              continue;
            }
          }
        } else {
          continue;
        }
      }
      Map<String, Object> params = new HashMap<>();
      params.put("flow_order_id",
          localOrder.get("flow_order_id").getAsString());
      params.put("sdk_order_id",
          localOrder.get("sdk_order_id").getAsString());
      params.put("token",
          localOrder.get("token").getAsString());
      params.put("product_id",
          localOrder.get("product_id").getAsString());
      params.put("login_token", GAME_SDK.getTokenLogic()
          .getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
      params.put("access_token", GAME_SDK.getTokenLogic()
          .getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
      params.put("time", System.currentTimeMillis());
      params.put("package_name", GAME_SDK.getApplication()
          .getApplicationContext().getPackageName());
      Map<String, Object> payload = new HashMap<>();
      // Orders stored without the original JSON are sent with an empty payload; the signature is
      // read only when the original JSON is present.
      if (localOrder.has("mOriginalJson")) {
        payload.put("mOriginalJson",
            localOrder.get("mOriginalJson").getAsString());
        payload.put("mSignature",
            localOrder.get("mSignature").getAsString());
      }
      commonIViewReslut(sdkApi.checkGooglePlayReceipt
          (RequestBuilder2.buildPurchaseBody(params, payload)), localOrder.get("flow_order_id").getAsString());
    }
  }

  /**
   * Fills the caller's map in place with tokens, time, uuid and username, so the caller sees these
   * keys added after the call.
   */
  public void reportRoleInfo(Context context, Map<String, Object> postMap) {

    postMap.put("access_token",
            GAME_SDK.getTokenLogic().getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
    postMap.put("time", System.currentTimeMillis());
    postMap.put("login_token",
        GAME_SDK.getTokenLogic().getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
    postMap.put("uuid",
        GAME_SDK.getTokenLogic().getUserUuid(GAME_SDK.getApplication().getApplicationContext()));
    // Uses the account name when it is non-empty and falls back to the email otherwise.
    postMap.put("username", !TextUtils.isEmpty
        (GAME_SDK.getTokenLogic().getUsername(context)) ?
        GAME_SDK.getTokenLogic().getUsername(context) : GAME_SDK.getTokenLogic()
        .getEmail(context));
    // Both keys are removed before building the request so they are not sent to the server even if
    // the incoming map contains them.
    postMap.remove("$change");
    postMap.remove("serialVersionUID");
    commonIViewReslut(sdkApi.reportRoleInfo(RequestBuilder2
        .build(postMap)), "reportRoleInfoResult");
  }

  public void bindCode(Context context, String code) {
    Map<String, Object> params = new HashMap<>();
    params.put("uuid", GAME_SDK
        .getTokenLogic().getUserUuid(context));
    params.put("code", code);
    params.put("login_token", GAME_SDK
        .getTokenLogic().getLoginToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("access_token",
            GAME_SDK.getTokenLogic().getAccessToken(GAME_SDK.getApplication().getApplicationContext()));
    params.put("time", System.currentTimeMillis());
    commonIViewReslut(sdkApi.bindCode(RequestBuilder2.build(params)), "bindCode");
  }

  /**
   * Returns the first non-empty id from, in order: prefs, the uid file, the device id, the
   * ContextInitializer device UUID, then the MAC address; returns an empty string when all of them
   * fail.
   */
  public String getUid(Context context) {
    String uuidStr = SpPrefs.getInstance()
        .getString(uidFileName,
            uidKeyName, context);
    if (!TextUtils.isEmpty(uuidStr)) {
      return uuidStr;
    }
    //read from file
    String filePath = FileUtil.getRootPath() + File.separator +
        "examplesdk/data/" + context.getPackageName() + "/" + "uid";
    // A non-null byte array is returned as is, even if it is empty, so the later sources are only
    // tried when the file could not be read.
    byte[] uuidByte = FileUtil.readFile(context, filePath);
    if (uuidByte != null) {
      return new String(uuidByte);
    }
    //read device_id
    if (!TextUtils.isEmpty(DeviceIdUtil
        .getDeviceId(GAME_SDK.getApplication().getApplicationContext()))) {
      return DeviceIdUtil
          .getDeviceId(GAME_SDK.getApplication().getApplicationContext());
    }
    // The null check comes first because the UUID is converted with toString, which would fail on
    // a null value.
    if(ContextInitializer.getDeviceUuid() != null && !TextUtils.isEmpty(ContextInitializer.getDeviceUuid().toString())) {
      return ContextInitializer.getDeviceUuid().toString();
    }

    if (!TextUtils.isEmpty(SystemUtil.getAdresseMAC()) &&
        !TextUtils.equals(SystemUtil.getAdresseMAC(), "02:00:00:00:00:00")) {
      return SystemUtil.getAdresseMAC();
    }
    return "";
  }

  /**
   * Returns true when the game may go on and false after it has opened a blocking screen; status 2
   * is checked before force_update, so a forbidden account sees the forbid dialog even when an
   * update is also forced.
   */
  public boolean checkInitStatus(Context context, InitBean data) {
    SpLog.logArgs("notice" + data.getNotice_content());
    // Fast path: status 1 with no forced update and no notice URL passes at once; with a notice
    // URL set, the checks below run and, if neither blocks, the method still returns true.
    if (data.getStatus() == 1 && data.getForce_update() != 1 && TextUtils.isEmpty(data.getNotice_url())) {
      return true;
    }
    if (data.getStatus() == 2) {
      IntentTool.setIntent(context, ForbidDialog.class);
      return false;
    }

    if (data.getForce_update() == 1) {
      // The update screen gets the force flag and the download link through the bundle, e.g.
      // force_update 1 with a link opens UpdateActivity and returns false.
      Bundle bundle = new Bundle();
      bundle.putInt("force_update", data.getForce_update());
      bundle.putString("download_link", data.getDownload_link());
      IntentTool.setBundleIntent(context, UpdateActivity.class, bundle);
      return false;
    }
    return true;
  }

}
