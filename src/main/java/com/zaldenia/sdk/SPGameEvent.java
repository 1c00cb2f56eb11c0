/*
 * Sends game analytics events to AppsFlyer and, when logging is on, also to the SDK's own event
 * reporter. SPEVENT is the single instance. Each af* method names an AppsFlyer event and hands one
 * value to commitEventData, which adds the role id and user identifiers from SPGameSdk.GAME_SDK
 * and tracks the event. The enum also acts as the IView that EventPresenter reports back to, and
 * it acts only on a non-200 result, by logging its message. The isLog flag, set through setLog,
 * controls both the Logcat lines and whether reportEvent is called.
 */
package com.zaldenia.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.account.EventPresenter;
import app.sdk.util.SpLog;

import com.appsflyer.AppsFlyerLib;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

public enum SPGameEvent implements IView {

    /**
     * This is the only enum constant, so every caller shares the same presenter and the same isLog
     * flag.
     */
    SPEVENT;

    @Override
    public void onCompleted(String apiName) {

    }

    @Override
    public void dismissDialog() {

    }

    /**
     * 用于记录创角
     *
     * @param content
     */
    public void afCreaterole(String content) {
        // Every af* wrapper follows this pattern: an optional Logcat line, then one key/value pair
        // passed to commitEventData along with the event name.
        if (isLog) {
            Log.e("trackEvent", "Event=创角");

        }
        commitEventData("af_createrole", "af_content_id", content);
    }

    /**
     * 用于记录达到的等级埋点
     *
     * @param level
     */
    public void afLevelAchieved(String level) {
        if (isLog) {
            Log.e("trackEvent", "Event=用户达到的等级埋点");

        }
        commitEventData("af_level_achieved", "af_level", level);
    }


    /**
     * 成就解锁
     *
     * @param af_description
     */
    public void afAchievementUnlocked(String af_description) {
        if (isLog) {
            Log.e("trackEvent", "Event=用于记录成就解锁事件");

        }
        commitEventData("af_achievement_unlocked", "af_description", af_description);
    }


    /**
     * 用于记录用户登录事件
     *
     * @param credential
     */
    public void afLogin(String credential) {
        if (isLog) {
            Log.e("trackEvent", "Event=用于记录用户登录事件");

        }
        commitEventData("af_login", "af_content", credential);
    }


    /**
     * 教程完成
     *
     * @param content
     */
    public void afTurorialCompletion(String content) {
        if (isLog) {
            Log.e("trackEvent", "Event=用于记录教程完成");

        }
        commitEventData("af_tutorial_completion", "af_content_id", content);
    }


    /**
     * 用于记录用户注册方法
     *
     * @param method
     */
    public void afCompleteRegistration(String method) {
        if (isLog) {
            Log.e("trackEvent", "Event=用于记录用户注册方法");

        }
        commitEventData("af_complete_registration", "af_registration_method", method);
    }

    /**
     * 用于记录支付收入
     *
     * @param context      上下文
     * @param revenue      支付金额
     * @param orderId      为订单号码
     * @param contentType  为商品类型
     * @param contentId    为商品id
     * @param currency     为商品的货币类型
     */
    public void afPurchase(Context context, String revenue, String orderId, String contentType, String contentId, String currency) {
        if (isLog) {
            Log.e("trackEvent", "Event=追踪收入");

        }
        // Unlike commitEventData, a purchase needs real role data. Without a RoleInfo the method
        // writes a log line and returns, and no event is sent.
        if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
            SpLog.logArgs("commitEventData=请先初始化角色数据");
            return;
        }
        // Checks run in order and stop at the first empty field with a toast, so only one problem
        // is shown per call.
        if (TextUtils.isEmpty(revenue)) {
            Toast.makeText(context, "价格不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(context, "订单id不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(currency)) {
            Toast.makeText(context, "货币类型不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(contentId)) {
            Toast.makeText(context, "商品id不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(contentType)) {
            Toast.makeText(context, "商品内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // No value is converted, so revenue stays the string the caller passed.
        Map<String, Object> eventValue = new HashMap<String, Object>();


        // revenue goes out as af_revenue and contentType as af_content_type.
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", contentType);
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_currency", currency);
        eventValue.put("af_order_id", orderId);
        eventValue.put("af_role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        eventValue.put("af_userName", SPGameSdk.GAME_SDK.getTokenLogic().getUsername(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        eventValue.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        // The customer user ID is the device uid and the user's uuid joined by an underscore, e.g.
        // 42 and u1 give "42_u1". It is reset before every event so it follows the current login.
        AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getDeviceUid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        // This event uses the caller's context, whereas commitEventData always uses the
        // application context.
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase",
                eventValue);

        // The server copy is sent only while isLog is on. With logging off, the purchase reaches
        // AppsFlyer alone.
        if (isLog) {
            getSpGameEventLogic().reportEvent("af_purchase",
                    eventValue,
                    SPGameSdk.GAME_SDK.getRoleInfo().getServer_id(),
                    SPGameSdk.GAME_SDK.getRoleInfo().getServer_name(),
                    SPGameSdk.GAME_SDK.getRoleInfo().getRole_name(),
                    SPGameSdk.GAME_SDK.getRoleInfo().getRole_level(),
                    SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        }

    }

    /**
     * 首充埋点事件
     *
     * @param af_level
     */
    public void afFirstpay(String af_level) {
        if (isLog) {
            Log.e("trackEvent", "Event=首充");

        }
        // First-pay and subscribe events go through the map overload. That overload adds only the
        // role id and uuid, not the username, and leaves the AppsFlyer customer user id as it was
        // last set.
        Map<String, Object> paramter = new HashMap<>();
        paramter.put("af_level", af_level);

        commitEventData("af_first", paramter);
    }


    /**
     * 月卡埋点事件
     *
     * @param af_level
     */
    public void afSubscribe(String af_level) {
        if (isLog) {
            Log.e("trackEvent", "Event=购买月卡");

        }
        Map<String, Object> paramter = new HashMap<>();
        paramter.put("af_level", af_level);
        commitEventData("af_subscribe", paramter);
    }

    /**
     * 次留 留存 复活 埋点事件
     *
     * @param af_login_count
     */
    public void afDailycheck(String af_login_count) {
        if (isLog) {
            Log.e("trackEvent", "Event=次留（领取登录奖励）");

        }
        // The login count is sent under af_content_id, the same key that the create-role and
        // tutorial events use.
        commitEventData("af_dailycheck", "af_content_id", af_login_count);
    }


    public EventPresenter spGameEventLogic;

    /**
     * Created lazily on the first report, with this enum as the view that receives its callbacks.
     */
    public EventPresenter getSpGameEventLogic() {
        if (spGameEventLogic == null) {
            spGameEventLogic = new EventPresenter(this);
        }
        return spGameEventLogic;
    }

    /**
     * 封裝事件上傳參數
     *
     * @param eventName
     * @param afkey
     * @param value
     */
    public void commitEventData(String eventName, String afkey, String value) {


        // A fresh map is built for each call, holding the caller's single value plus the
        // identifiers added below.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(afkey, value);
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        // A missing role is replaced by a new RoleInfo. The event is therefore still tracked, and
        // reportEvent receives that object's role and server values instead of failing on null.
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }

        if (roleInfo != null) {

            eventValue.put("af_role_id", roleInfo.getRole_id());
            // The username and uuid are read from getTokenLogic on every call rather than cached
            // here.
            eventValue.put("af_userName", SPGameSdk.GAME_SDK.getTokenLogic().getUsername(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            eventValue.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            AppsFlyerLib.getInstance().setCustomerUserId(SPGameSdk.GAME_SDK.getTokenLogic().getDeviceUid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            AppsFlyerLib.getInstance().trackEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), eventName,
                    eventValue);
        } else {
            SpLog.logArgs("commitEventData=请先初始化角色数据");
        }


        if (isLog) {
            getSpGameEventLogic().reportEvent(eventName,
                    eventValue,
                    roleInfo.getServer_id(),
                    roleInfo.getServer_name(),
                    roleInfo.getRole_name(),
                    roleInfo.getRole_level(),
                    roleInfo.getRole_id());
        }
    }

    /**
     * 封裝事件上傳參數
     *
     * @param eventName
     * @param eventValue
     */
    public void commitEventData(String eventName, Map<String, Object> eventValue) {

        // This overload adds its keys to the caller's map, so that map is changed and must be
        // mutable. afFirstpay and afSubscribe pass a new HashMap each time.
        RoleInfo roleInfo = SPGameSdk.GAME_SDK.getRoleInfo();
        if (roleInfo == null) {
            roleInfo = new RoleInfo();
        }

        if (roleInfo != null) {
            eventValue.put("af_role_id", roleInfo.getRole_id());
            eventValue.put("af_uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            AppsFlyerLib.getInstance().trackEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), eventName,
                    eventValue);
        } else {
            SpLog.logArgs("commitEventData=请先初始化角色数据");
        }

        // The same rule as the single-value overload applies: reportEvent runs only while isLog is
        // on, and it uses the replacement RoleInfo when none was set.
        if (isLog) {
            getSpGameEventLogic().reportEvent(eventName,
                    eventValue,
                    roleInfo.getServer_id(),
                    roleInfo.getServer_name(),
                    roleInfo.getRole_name(),
                    roleInfo.getRole_level(),
                    roleInfo.getRole_id());
        }
    }


    /**
     * Failures from EventPresenter are ignored, so a failed server report is neither retried nor
     * surfaced.
     */
    @Override
    public void failData(int code, String data, String apiName) {

    }


    @Override
    public void onSuccueesData(int code, String msg, Object data, String apiName) {
        // Only failures are handled. The code is looked up across all CodeType constants, so an
        // unknown code logs an empty message.
        if (code != 200) {
            SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));
        }
    }

    /**
     * Off by default. While false, events reach AppsFlyer only and nothing is written to Logcat.
     */
    public boolean isLog = false;

    public void setLog(boolean log) {
        isLog = log;
    }
}
