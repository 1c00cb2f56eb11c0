/*
 * Keeps login and setup state in two SpPrefs preference files. Account, token and setup values go
 * in the file named by tokenFileName, and register counters go in the one named by
 * registerFileName. saveInit stores the fields of an InitBean, the bean itself as JSON, and a copy
 * of the device uid in a file on storage; saveLogin stores the session values after a login. The
 * getters read these entries back, and getInitBean and getDeviceUid fill in a result when the
 * preferences lack a value. Each call takes a Context, which is passed through to SpPrefs or
 * FileUtil.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.util.DateUtils;
import app.sdk.util.FileUtil;
import app.sdk.util.JsonUtils;
import app.sdk.util.SpPrefs;

import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;

import java.io.File;

public class LoginStore {

    /**
     * Name of the preference file shared by most entries below; the register entries use
     * registerFileName instead.
     */
    public String tokenFileName = "token_file";
    public String accessTokenKey = "access_token_key";
    public String loginTokenKey = "login_token";
    public String userUuidKey   = "useruuid_key";
    public String deviceUidKey = "device_uid";
    public String accountTypeKey = "account_type";
    public String usernameKey = "username_key";
    public String emailKey = "email_key";
    public String accessTokenTypeKey = "access_token_type_key";
    public String initDataKey = "initdata_key";
    public String fcmTokenKey = "fcmToken_key";
    public String loginFacebookKey = "login_facebook_key";
    public String loginTouristKey = "login_tourist_key";
    public String stateKey = "state_key";
    public String defrayKey = "defray_key";
    public String shareLinkKey = "share_link";
    public String registerDayKey = "register_day";
    public String registerIntervalKey = "register_interval";
    public String registerFileName = "register_file";
    public String registerLastTimeKey = "register_lastTime";
    public String registerNumberKey = "register_number";
    public String userLevelStatusKey = "user_level_status";

    public LoginStore() {}

    /**
     * initBean and its uid must be non-null, since getUid() is dereferenced when the uid file is
     * written. The two login-way flags are written only when login_way is present; otherwise the
     * earlier stored values stay.
     */
    public void saveInit(Context context, String accessToken,InitBean initBean) {
        SpPrefs.getInstance().putValue(tokenFileName, accessTokenKey, accessToken, context);
        SpPrefs.getInstance().putValue(tokenFileName, deviceUidKey, initBean.getUid(), context);
        if (initBean.getLogin_way() != null) {
            SpPrefs.getInstance().putValue(tokenFileName, loginFacebookKey, initBean.getLogin_way().getFacebook(), context);
            SpPrefs.getInstance().putValue(tokenFileName, loginTouristKey, initBean.getLogin_way().getTourist(), context);
        }
        // flush_num and flush_time go to the register file through the same setters that the
        // register getters pair with.
        saveRegisterNumber(context, initBean.getFlush_num());
        saveRegisterInterval(context, initBean.getFlush_time());
        SpPrefs.getInstance().putValue(tokenFileName, stateKey, initBean.getState(), context);
        // The whole bean is also stored as JSON so getInitBean can rebuild it later.
        saveInitBean(initBean, context);
        SpPrefs.getInstance().putValue(tokenFileName, defrayKey, initBean.getDefray_key(), context);
        SpPrefs.getInstance().putValue(tokenFileName, userLevelStatusKey, initBean.getUser_level_status(), context);
        // The uid is also written as bytes to info_uid under zaldenia/data/<package name>, and
        // getDeviceUid reads that file when the preference is empty.
        FileUtil.writeFile(context, initBean.getUid().getBytes(), "zaldenia/data/"+context.getPackageName(), "info_uid");
    }


    public void clearAccessToken(Context context) {
        // Overwrites the stored token with an empty string rather than removing the entry.
        SpPrefs.getInstance().putValue(tokenFileName, accessTokenKey, "", context);
    }

    public void saveFcmToken(Context context, String fcmToken) {
        SpPrefs.getInstance().putValue(tokenFileName, fcmTokenKey, fcmToken, context);
    }

    public int getAccountType(Context context) {
        // Read as an int; saveLogin writes the account type under this key.
        return SpPrefs.getInstance().getInt(tokenFileName, accountTypeKey, context);
    }

    public String getEmail(Context context) {
        return SpPrefs.getInstance().getString(tokenFileName, emailKey, context);
    }

    public void saveLoginToken(Context context, String loginToken) {
        SpPrefs.getInstance().putValue(tokenFileName, loginTokenKey, loginToken, context);
    }

    public String getDefrayKey(Context context) {
        String defrayKey = SpPrefs.getInstance().getString(tokenFileName, this.defrayKey, context);
        return defrayKey;
    }

    public String getFcmToken(Context context) {
        return SpPrefs.getInstance().getString(tokenFileName, fcmTokenKey, context);
    }

    public int getRegisterInterval(Context context) {
        return SpPrefs.getInstance().getInt(registerFileName, registerIntervalKey, context);
    }

    public InitBean getInitBean(Context context) {
        // Never returns null. When nothing is stored, or JsonUtils.fromJson yields null, a newly
        // constructed InitBean is returned instead.
        String initBeanJson = SpPrefs.getInstance().getString(tokenFileName, this.initDataKey, context);

        InitBean initBean = null;

        if (!TextUtils.isEmpty(initBeanJson)) {
            initBean = JsonUtils.fromJson(initBeanJson, InitBean.class);
        }
        if (initBean == null)  {
            initBean = new InitBean();
        }

        return initBean;
    }

    public int getLoginFacebook(Context context) {
        return SpPrefs.getInstance().getInt(tokenFileName, loginFacebookKey, context);
    }

    public String getLoginToken(Context context) {
        return SpPrefs.getInstance().getString(tokenFileName, this.loginTokenKey, context);
    }

    public int getLoginTourist(Context context) {
        return SpPrefs.getInstance().getInt(tokenFileName, loginTouristKey, context);
    }

    public long getRegisterLastTime(Context context) {
        return SpPrefs.getInstance().getLong(registerFileName, registerLastTimeKey, context);
    }

    public int getRegisterDay(Context context) {
        // The key is whatever DateUtils.getToday() returns, not registerDayKey. A count saved by
        // saveRegisterDay is therefore read back only while getToday() yields the same key.
        return SpPrefs.getInstance().getInt(registerFileName, DateUtils.getToday(), context);
    }

    public String getShareLink(Context context) {
        // Reads through getStringOrEmpty, unlike the other string getters in this class.
        return SpPrefs.getInstance().getStringOrEmpty(tokenFileName, shareLinkKey, context);
    }

    public int getUserLevelStatus(Context context) {
        return SpPrefs.getInstance().getInt(tokenFileName, userLevelStatusKey, context);
    }

    public String getDeviceUid(Context context) {
        String deviceUid = SpPrefs.getInstance().getString(tokenFileName, deviceUidKey, context);
        // Falls back to the info_uid file written by saveInit when the preference is empty or
        // absent. If the file gives no bytes, the preference value is returned as it was read. The
        // bytes are decoded with the platform default charset, the same one getBytes used when
        // saveInit wrote them.
        if (TextUtils.isEmpty(deviceUid)) {
            byte[] bytes = FileUtil.readFile(context, FileUtil.getRootPath() + File.separator + "zaldenia/data/" + context.getPackageName() + "/info_uid");
            if (bytes!=null) {
                deviceUid = new String(bytes);
            }
        }
        return deviceUid;
    }

    public String getUsername(Context context) {
        return SpPrefs.getInstance().getString(tokenFileName, usernameKey, context);
    }

    public String getUserUuid(Context context) {
        return SpPrefs.getInstance().getString(tokenFileName, this.userUuidKey, context);
    }

    public void saveUserUuid(Context context, String userUuid) {
        SpPrefs.getInstance().putValue(tokenFileName, this.userUuidKey, userUuid, context);
    }

    public void saveEmail(Context context, String email) {
        SpPrefs.getInstance().putValue(tokenFileName, emailKey, email, context);
    }

    public String getAccessToken(Context context) {

        return SpPrefs.getInstance().getString(tokenFileName, accessTokenKey, context);
    }

    public void saveShareLink(Context context, String link) {
        SpPrefs.getInstance().putValue(tokenFileName, shareLinkKey, link, context);
    }

    public int getRegisterNumber(Context context) {
        return SpPrefs.getInstance().getInt(registerFileName, registerNumberKey, context);
    }

    public void saveRegisterInterval(Context context, int interval) {
        SpPrefs.getInstance().putValue(registerFileName, registerIntervalKey, interval, context);
    }

    public void saveRegisterNumber(Context context, int number) {
        SpPrefs.getInstance().putValue(registerFileName, registerNumberKey, number, context);
    }

    public void saveRegisterDay(Context context, int day) {
        // Uses the same date-derived key as getRegisterDay, so each getToday() value keeps its own
        // count in the register file.
        SpPrefs.getInstance().putValue(registerFileName, DateUtils.getToday(), day, context);
    }

    public void saveRegisterLastTime(Context context, long lastTime) {
        SpPrefs.getInstance().putValue(registerFileName, registerLastTimeKey, lastTime, context);
    }

    public void saveInitBean(InitBean initBean, Context context) {
        String initBeanStr = JsonUtils.toJson(initBean);
        SpPrefs.getInstance().putValue(tokenFileName, this.initDataKey, initBeanStr, context);
    }

    /**
     * Stores the session after a login: the token, account type, username, uuid and email, and
     * then marks the SDK as logged in.
     */
    public void saveLogin(Context context, String loginToken, LoginBean loginBean) {

        saveLoginToken(context, loginToken);
        SpPrefs.getInstance().putValue(tokenFileName, accountTypeKey, loginBean.getAccount_type(), context);
        SpPrefs.getInstance().putValue(tokenFileName, usernameKey, loginBean.getUsername(), context);

        saveUserUuid(context,loginBean.getUuid());
        saveEmail(context, loginBean.getEmail());

        // Set only after all the values above have been stored.
        SPGameSdk.GAME_SDK.setLogin(true);

        // 新用户时上报注册完成
        if (loginBean.getNew_user() == 1) {
            SPGameEvent.SPEVENT.afCompleteRegistration("SUCCESS");
        }

    }

    public void clearLoginToken(Context context) {
        // Overwrites the token with an empty string rather than removing the entry.
        SpPrefs.getInstance().putValue(tokenFileName, loginTokenKey, "", context);
    }

    public void saveValue(Context context,String value, String loginType) {
        // The loginType argument is used directly as the key in the token file, so values saved
        // here share that file with the fixed keys above. getValue reads them back with the same
        // argument.
        SpPrefs.getInstance().putValue(tokenFileName, loginType, value, context);
    }

    public String getValue(Context context,String loginType) {
        return SpPrefs.getInstance().getString(tokenFileName, loginType, context);
}

}
