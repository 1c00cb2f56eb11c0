/*
 * Connects the game engine to a third-party game SDK. It initializes the SDK once runtime
 * permissions are granted, runs login, payment and role reporting, and turns SDK callbacks into
 * messages sent back through PlatformInterface. Game-side events arrive as numbered messages in
 * DealMessage, which update shared fields such as mAccountID and mRoleLevel and fire analytics
 * events. Login stores mUuid and DealMessage type 20 stores mAccountID; doSdkPay cancels without
 * mAccountID, and role reports carry mUuid. Activity lifecycle calls are forwarded to the SDK and
 * partly to FBTools, and the FB activity list requested on game entry is cached to drive later
 * share, like and invite actions.
 */
package com.galrodex.thirdPlatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baoz.gptw.R;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.fb.ActivityBean;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.IFBReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IRequestPermissions;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatform implements IThirdPlatform, IFBReslut {

    /**
     * The runtime simple class name, used as the tag for every Log call in this class.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Read from the "afKey" SDK config entry; when it is empty, initWithInstance stops before any
     * SDK setup.
     */
    private String mAFKey;
    private boolean mIsAFLog;
    private String mProductCode;
    private String mUuid;
    private String mUserName;
    /**
     * Account name taken from DealMessage type 20; doSdkPay cancels every order while this is
     * still empty.
     */
    private String mAccountID;
    /**
     * Numeric level string starting at "1"; set by DealMessage type 5 and by role reports, and
     * read by the tutorial, subscribe and first-pay events, with Integer.valueOf applied to it in
     * types 24 and 5.
     */
    private String mRoleLevel = "1";
    private String mSenderID;
    private String mADCode;
    /**
     * Static so the static store-review helpers can reach the activity; it is null until
     * initWithInstance runs, so every method here that uses it needs that call first.
     */
    static Activity mContext;

    /**
     * Activity entries delivered through reslutActivityList; null until the first delivery.
     */
    private List<ActivityBean>	m_fbActList;

    @Override
    public void initWithInstance(Activity a_oContext, Bundle bundle) {
        // Stored before the afKey check, so lifecycle forwarding and the static helpers have the
        // activity even when the key is missing.
        mContext = a_oContext;
        mAFKey = PlatformInterface.GetDodSdkCfg("afKey");
        // An absent or empty "afKey" entry returns here, so no permission request, no SDK init, no
        // email-bind listener and no FB result registration take place.
        if (TextUtils.isEmpty(mAFKey)){
            Log.e(TAG,"mAFKey 配置错误 " );
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SDK init runs only inside grantedResult; if the user denies permissions,
                // deniedResult does nothing and the SDK is left uninitialized.
                SPGameSdk.GAME_SDK.requestPermissions(mContext, new IRequestPermissions() {
                    @Override
                    public void grantedResult() {
                        // The pay callbacks on this listener do nothing; doSdkPay reports payment
                        // results through its own listener.
                        SPGameSdk.GAME_SDK.init(mContext, R.mipmap.ic_launcher, mAFKey, new ISPGameListener() {
                            @Override
                            public void successInit() {
                                Log.i(TAG, "successInit");

                            }

                            @Override
                            public void failInit() {

                            }

                            @Override
                            public void paySuccess() {

                            }

                            @Override
                            public void payFail() {

                            }
                        });
                    }

                    @Override
                    public void deniedResult() {

                    }
                });

            }
        });

        // A successful email bind sends Unity OnBindAccountSuccess with bindSuccess "1", the same
        // message DealMessage type 12 sends when the account is already bound.
        SPGameSdk.GAME_SDK.setiEmailBindResult(new IEmailBindResult() {

            @Override
            public void resultBindEmailSuccess() {
                JSONObject  bindRes = new JSONObject();
                try {
                    bindRes.put("bindSuccess", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PlatformInterface.sendU3dMessage("OnBindAccountSuccess", bindRes);
            }

            @Override
            public void resultBindEmailFail() {

            }
        });

        // Without this registration, reslutActivityList is never delivered, and m_fbActList stays
        // null, so GetActBeanByType finds no entry.
        FBTools.FB_TOOLS.setIfbReslut(this);

    }

    @Override
    public void initThirdSdk() {
        Log.e(TAG, "on init third sdk");
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    /**
     * Returns 1 at once; the outcome arrives later through the listener. Failure and closing both
     * report onLoginCancel, told apart only by desc "LOGIN_FAIL" or "LOGIN_CANCEL", and a logout
     * from the SDK UI calls PlatformToGameLogout.
     */
    @Override
    public int login() {
        // 进入登录界面
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "LOGIN");
                SPGameSdk.GAME_SDK.login(mContext, new ILoginListener() {
                    @Override
                    public void logOut() {
                        PlatformInterface.PlatformToGameLogout();
                    }

                    @Override
                    public void loginFail() {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("desc", "LOGIN_FAIL");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PlatformInterface.onLoginCancel(object);
                    }

                    @Override
                    public void loginClose() {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("desc", "LOGIN_CANCEL");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PlatformInterface.onLoginCancel(object);
                    }

                    @Override
                    public void loginSuccess(String userId, String token) {
                        try {
                            // mUuid is kept for later role reports and for the placeholder role
                            // sent by DealMessage type 20.
                            mUuid = userId;
                            // 将用户账户信息传递回Unity
                            JSONObject object = new JSONObject();
                            object.put("uid", mUuid);
                            object.put("token", token);
                            PlatformInterface.onLoginSuccess(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void resultBindEmailFail() {

                    }

                    @Override
                    public void resultBindEmailSuccess() {

                    }
                });
            }
        });
        return 1;
    }

    @Override
    public boolean quickLogin() {
        return false;
    }

    @Override
    public boolean supportSwitchAccount() {
        return true;
    }

    /**
     * Opens the SDK user center on the UI thread, the same call DealMessage type 13 makes; no
     * local state such as mUuid or mAccountID is cleared here.
     */
    @Override
    public void GameToPlatformLogout() {
        // 进入登录界面
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "LOGOUT");
                SPGameSdk.GAME_SDK.openUser(mContext);
            }
        });
    }

    /**
     * Expects money in cents and an extension JSON carrying PlatformID and OrderID. Placeholders
     * fill empty role and server values, and the full extension string is forwarded to the SDK
     * unchanged.
     */
    @Override
    public void doSdkPay(String productCode,String productName,String consumeStreamId,int quantity,float money,String extension) {
        Log.i(TAG, "pay");

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Cents to currency units, e.g. money 648 gives payMoney 6.48, sent below as the
                // amount "6.48".
                float payMoney = money / 100;
                String szGoodID = "";
                String szOrderID = "";
                JSONObject jObject = null;
                // PlatformID is read first, so a malformed extension or any missing key leaves
                // szOrderID empty and the check below cancels the order.
                try {
                    jObject = new JSONObject(extension);
                    szGoodID = jObject.getString("PlatformID");
                    szOrderID = jObject.getString("OrderID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the order id and the account name are required; an empty goods id still
                // goes through. mAccountID is empty until DealMessage type 20 has run.
                if(TextUtils.isEmpty(szOrderID) || TextUtils.isEmpty(mAccountID)){
                    PlatformInterface.onPayCancel(-1);
                    return;
                }
                String szRoldId = PlatformInterface.getRoleID();
                if(IsStringEmpty(szRoldId)) {
                    szRoldId = "emptyRoleID";
                }
                String szRoldName = PlatformInterface.getRoleName();
                if(IsStringEmpty(szRoldName)) {
                    szRoldName = "emptyName";
                }
                String szRoldLevel = PlatformInterface.getLevel();
                if(IsStringEmpty(szRoldLevel)) {
                    szRoldLevel = "lv0";
                }
                String szServerId = PlatformInterface.getAreaID();
                if(IsStringEmpty(szServerId)) {
                    szServerId = "1";
                }
                String szServerName = PlatformInterface.getAreaName();
                if(IsStringEmpty(szServerName)) {
                    szServerName = "1区";
                }

                PurchasingParam pParam = new PurchasingParam();
                pParam.setAmount(Float.toString(payMoney));
                pParam.setGame_order_id(szOrderID);
                pParam.setGame_role_id(szRoldId);
                pParam.setGame_role_name(szRoldName);
                pParam.setGame_role_level(szRoldLevel);
                pParam.setGoods_id(szGoodID);
                pParam.setGoods_name(productName);
                pParam.setServer_id(szServerId);
                pParam.setServer_name(szServerName);
                pParam.setExtension(extension);

                // Copied into a final local so the anonymous listener can hand the order id back
                // in onPaySuccess.
                final String szPaidOrderID = szOrderID;
                SPGameSdk.GAME_SDK.purchasing(mContext, pParam, new IPurchasingListener() {
                    @Override
                    public void success() {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("OrderID", szPaidOrderID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PlatformInterface.onPaySuccess(object);
                    }

                    @Override
                    public void fail() {
                        // Failure uses the same cancel code -1 as the validation check above, so
                        // the game receives no way to tell the two apart.
                        PlatformInterface.onPayCancel(-1);
                    }

                    @Override
                    public void makeUpsuccess() {

                    }

                    @Override
                    public void makeUpFail() {

                    }
                });
            }
        });

    }

    @Override
    public int exitGame() {
        // Reports exit to the platform immediately with true and returns 1; no SDK exit step runs
        // first.
        PlatformInterface.OnPlatformExit(true);
        return 1;
    }

    @Override
    public void onStart() {
        SPGameSdk.GAME_SDK.onStart();
    }

    @Override
    public void onStop() {
        SPGameSdk.GAME_SDK.onStop();
    }

    @Override
    public void onDestroy() {
        SPGameSdk.GAME_SDK.onDestroy();
    }

    @Override
    public void onResume() {
        // onResume and onRestart pass the activity to the SDK; onStart, onStop, onPause and
        // onDestroy take no argument.
        SPGameSdk.GAME_SDK.onResume(mContext);
    }

    @Override
    public void onPause() {
        SPGameSdk.GAME_SDK.onPause();
    }

    @Override
    public void onRestart() {
        SPGameSdk.GAME_SDK.onRestart(mContext);
        // Besides the SDK, FBTools also needs the restart notice; it is the only other lifecycle
        // call FBTools gets here apart from activity results.
        FBTools.FB_TOOLS.onRestart();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SPGameSdk.GAME_SDK.onActivityResult(requestCode,resultCode,data);

        // Both the SDK and FBTools receive every result, so a screen opened by either one can
        // report back.
        FBTools.FB_TOOLS.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "on save instance state");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity is passed to the SDK, not newConfig.
        SPGameSdk.GAME_SDK.onConfigurationChanged(mContext);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SPGameSdk.GAME_SDK.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Dispatches game notifications by numeric type. messageValue is a JSON string for types 18,
     * 20 and 1000 and a plain level string for type 5; types 16, 17 and any unknown type do
     * nothing.
     */
    @Override
    public void DealMessage(int messageType, String messageValue) {

        switch (messageType) {
            case 1: {
                Log.d(TAG, "PDTSetAreaID");
            }
            break;
            case 20: {
                JSONObject sdkUserInfo = null;
                try {
                    // Expects accountname, an integer authtime and createtime as a numeric string.
                    // Equal values, e.g. authtime 500 and createtime "500", send the SDK a role
                    // with id "empty" plus mUuid.
                    sdkUserInfo = new JSONObject(messageValue);
                    mAccountID = sdkUserInfo.getString("accountname");
                    int authTime = sdkUserInfo.getInt("authtime");
                    int createTime = Integer.parseInt(sdkUserInfo.getString("createtime"));
                    if(authTime == createTime) {
                        RoleInfo iRoleInfo = new RoleInfo();
                        iRoleInfo.setRole_id("empty");
                        iRoleInfo.setUsername(mUserName);
                        iRoleInfo.setUuid(mUuid);
                        SPGameSdk.GAME_SDK.setRoleInfo(iRoleInfo);
                    }
                    // Success returns here and skips case 24; only a JSONException falls through
                    // into the tutorial check below.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 解析失败时继续执行新手引导完成的检查
            case 24: {
                // Fires the tutorial event only when the current level is exactly 3, e.g. "3"
                // fires and "4" does not.
                if(Integer.valueOf(mRoleLevel) == 3) {
                    SPGameEvent.SPEVENT.afTurorialCompletion("SUCCESS");
                }
            }
            break;
            case 12: {
                Log.d(TAG, "PDTEnterGame");
                // Reports the role as online (type 1) and requests the activity list whose result
                // arrives in reslutActivityList.
                DoReportUserGameInfoData(false, true);
                FBTools.FB_TOOLS.getActivityList("0",mContext);

                // An account that is already bound gets the same OnBindAccountSuccess message the
                // bind listener sends, so Unity learns the bind state on each game entry.
                if (SPGameSdk.GAME_SDK.isEmailBind()) {
                    JSONObject  bindRes = new JSONObject();
                    try {
                        bindRes.put("bindSuccess", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    PlatformInterface.sendU3dMessage("OnBindAccountSuccess", bindRes);
                }
            }
            break;
            case 11: {
                Log.d(TAG, "PDTCreateRole");
                // Reports a newly created role (type 2) before sending the create-role analytics
                // event.
                DoReportUserGameInfoData(true, false);
                SPGameEvent.SPEVENT.afCreaterole("SUCCESS");

            }
            break;
            case 5: {

                Log.d(TAG, "PDTSetRoleLevel");
                // Stored before the check so later events read the new level; afLevelAchieved
                // fires only for exactly 5, so a jump from "4" to "6" sends nothing.
                mRoleLevel = messageValue;
                if(Integer.valueOf(mRoleLevel) == 5) {
                    SPGameEvent.SPEVENT.afLevelAchieved(messageValue);
                }
            }
            break;
            case 18: {
                try {
                    JSONObject sdkPayInfo = new JSONObject(messageValue);
                    String productId= sdkPayInfo.getString("GoodID");
                    // Money is a cent string: "499" becomes 4.99 and is sent as "4.99" with the
                    // fixed currency "USD". A missing key throws JSONException and the event is
                    // skipped.
                    float totalPrice = Float.parseFloat(sdkPayInfo.getString("Money")) / 100.0f;
                    String  orderId = sdkPayInfo.getString("OrderID");
                    String goodName = sdkPayInfo.getString("GoodName");

                    SPGameEvent.SPEVENT.afPurchase(mContext,Float.toString(totalPrice),orderId,goodName,productId,"USD");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 16:
            case 17:
                break;
            case 13:{
                SPGameSdk.GAME_SDK.openUser(mContext);
            }
            break;
            case 26: {
                Log.i(TAG, "PDTSubscribeMonthCard:"+mRoleLevel);
            	// The subscribe and first-pay events send the current mRoleLevel as their value.
            	SPGameEvent.SPEVENT.afSubscribe(mRoleLevel);
            }
            break;
            case 27: {
            	Log.i(TAG, "PDTFirstPay:"+mRoleLevel);
            	SPGameEvent.SPEVENT.afFirstpay(mRoleLevel);
            }
            break;
            case 25: {  //成就
            	Log.i(TAG, "Sam PDTAchievementUnlocked:"+mRoleLevel);
            	SPGameEvent.SPEVENT.afAchievementUnlocked("SUCCESS");
            }
            break;
            case 28: {      //签到
            	Log.i(TAG, "Sam afDailycheck:"+mRoleLevel);
            	SPGameEvent.SPEVENT.afDailycheck("SUCCESS");
            }
            break;
            case 1000: {      //重连
            	JSONObject jObject = null;
                try {
                    jObject = new JSONObject(messageValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
					// Only CustomDataType "reconnect" calls loginHistroy; any other value is
					// ignored.
					String szType = jObject.getString("CustomDataType");
					if (szType != null && szType.equals("reconnect"))
					{
						SPGameSdk.GAME_SDK.loginHistroy();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reports the role to the SDK as online (type 1) or newly created (type 2) and hands the same
     * role to FBTools. Without a role id it returns before mRoleLevel is touched.
     */
    private void DoReportUserGameInfoData(boolean isRole, boolean isEnterGame) {
        String szRoleID = PlatformInterface.getRoleID();
        if(IsStringEmpty(szRoleID)) {
            return;
        }
        String szRoleName = PlatformInterface.getRoleName();
        if(IsStringEmpty(szRoleName)) {
            szRoleName = "emptyName";
        }
        // Reset first so a missing level reports "1" instead of a value left from an earlier role.
        mRoleLevel = "1" ;
        String szRoleLevel = PlatformInterface.getLevel();
        if(!IsStringEmpty(szRoleLevel)) {
            mRoleLevel = szRoleLevel ;
        }
        //角色创建时间
        String szRoldCreateTime = PlatformInterface.getRoleCreateTime();
        Integer createTime = 0;
        if(!IsStringEmpty(szRoldCreateTime)) {
            createTime = Integer.parseInt(szRoldCreateTime);
        }

        String szServerId = PlatformInterface.getAreaID();
        if(IsStringEmpty(szServerId)) {
            szServerId = "1";
        }
        String szServerName = PlatformInterface.getAreaName();
        if(IsStringEmpty(szServerName)) {
            szServerName = "1区";
        }
        String szVIPLv= "0";
        String szRmbVal= "0";
        String szGuildName= "0";
        szVIPLv = PlatformInterface.getVipLv();
        if(IsStringEmpty(szVIPLv)) {
            szVIPLv = "0";
        }
        szRmbVal = PlatformInterface.getRMBVal();
        if(IsStringEmpty(szRmbVal)) {
            szRmbVal = "0";
        }
        szGuildName = PlatformInterface.getGameUnionName();
        if(IsStringEmpty(szGuildName)) {
            szGuildName = "0";
        }
        // Both callers pass exactly one true: (true, false) from type 11 gives type 2, and (false,
        // true) from type 12 gives type 1.
        if(isRole || isEnterGame) {

            //1是表示角色上线，2表示角色创建
            int online_dec = 1;
            // 设置是否生成角色(1：不新生成角色；2：新生成角色)
            if(isRole){
                // 新生成角色
                online_dec = 2;
            } else {
                // 角色上线
                online_dec = 1;
            }

            RoleInfo iRoleInfo = new RoleInfo();
            iRoleInfo.setRole_id(szRoleID); //角色id
            iRoleInfo.setRole_level(mRoleLevel);// 角色等级
            iRoleInfo.setRole_name(szRoleName);// 角色名称
            iRoleInfo.setServer_id(szServerId);// 游戏区服id
            iRoleInfo.setServer_name(szServerName);//游戏区服名
            iRoleInfo.setUsername(mUserName);// 用户账号
            iRoleInfo.setType(online_dec);// 上线或创建
            iRoleInfo.setUuid(mUuid);// 用户uuid
            SPGameSdk.GAME_SDK.reportRoleData(iRoleInfo, new IRoleInfo() {
                @Override
                public void roleInfoSuccessResult() {
                    Log.i(TAG, "roleInfoSuccessResult");
                }

                @Override
                public void roleinfoFailResult() {
                    Log.e(TAG, "roleinfoFailResult");
                }
            });
            Log.i(TAG, "Sam setRoleInfo:"+iRoleInfo);

            // FBTools receives only the role id, server id, uuid and role name, not the level or
            // server name.
            RoleBean pRoleData = new RoleBean();
            pRoleData.setRole_id(szRoleID); //角色id
            pRoleData.setServer_id(szServerId);// 游戏区服id
            pRoleData.setUuid(mUuid);// 用户uuid
            pRoleData.setRole_name(szRoleName);// 角色名称
            FBTools.FB_TOOLS.setRoleBean(pRoleData);
        }
    }

    /**
     * True only for null or "", so a whitespace string such as " " counts as set and is passed on
     * unchanged.
     */
    private boolean IsStringEmpty(String s) {
        if (s == null || s.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public String getSdkCountryInfo() {
        // Country code from SystemUtil for the stored activity.
        return SystemUtil.getCountryZipCode(mContext);
    }

    //GooglePlay
    public static void RequestStoreReview(){
        mContext.getPackageManager();

        String appPackageName = mContext.getPackageName(); //gptw packname
        LaunchAppDetail(appPackageName,"");
    }

    public static void LaunchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (!TextUtils.isEmpty(marketPkg))

                intent.setPackage(marketPkg);

            // Required because the activity may be started from the static helpers without an
            // activity stack of their own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求春天活动接口。
     */
    @Override
    public void reqZaldeNiaFBAct(int actType,boolean bGetAward) {
        // actType is matched as its decimal string, e.g. 2 becomes "2". When bGetAward is true the
        // award for the matched entry is claimed and no share, like or invite runs.
        Log.e(TAG, "actType :" + actType);
        String szType = String.valueOf(actType);
        // Does nothing before reslutActivityList has run; m_fbActList is null before that.
        ActivityBean oActBean = GetActBeanByType(szType);
        // The lookup never returns null, so the empty-type test is what stops the call when no
        // entry of that type exists.
        if(oActBean == null || IsStringEmpty(oActBean.getType())){
            return;
        }

        if(bGetAward){
            FBTools.FB_TOOLS.getAward(oActBean.getId(), mContext);
            return;
        }

        // Type "1" shares the entry's URL, "2" opens the like page with the fb link, and "3" opens
        // friend invites; a matched entry of any other type does nothing.
        switch (szType){
            case "1":
                Log.i(TAG, "reqZaldeNiaFBAct1,:"+oActBean.getShare_url());
                FBTools.FB_TOOLS.shareContent(oActBean.getShare_url(), mContext, oActBean.getId());
                break;
            case "2":
                Log.i(TAG, "reqZaldeNiaFBAct2,:"+oActBean.getShare_url());
                FBTools.FB_TOOLS.openLike(mContext, oActBean.getFb_link(), oActBean.getShare_url(), oActBean.getId());
                break;
            case "3":
                Log.i(TAG, "reqZaldeNiaFBAct3,:"+oActBean.getShare_url());
                FBTools.FB_TOOLS.openInvitableFriends(mContext, oActBean.getShare_url(), oActBean.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Receives the list for the IFBReslut registered in initWithInstance. Unity then gets
     * OnFBShareAndThumbUp with type and status for types 1, 2 and 3, where a missing entry uses
     * its default type and status 0, e.g. no type-2 entry yields ThumbUpType "2" and ThumbUpStatus
     * 0.
     */
    @Override
    public void reslutActivityList(List<ActivityBean> list) {
        // Kept for later lookups by reqZaldeNiaFBAct.
        m_fbActList = list;
        Log.i(TAG, "reslutActivityList,:"+m_fbActList.size());

        // Any exception while building the message, including one raised by the lookup, is printed
        // and no message is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            ActivityBean oActBean = GetActBeanByType("1");
            if(oActBean == null){
                jsonObject.put("ShareType","1");
                jsonObject.put("ShareStatus",0);

                jsonObject.put("ThumbUpType","2");
                jsonObject.put("ThumbUpStatus",0);

                jsonObject.put("InvitedType","3");
                jsonObject.put("InvitedStatus",0);

                Log.i(TAG, "reslutActivityList,bean == null:"+jsonObject);
                PlatformInterface.sendU3dMessage("OnFBShareAndThumbUp", jsonObject);
                return;
            }

            if(!IsStringEmpty(oActBean.getType()))
            {
                jsonObject.put("ShareType", oActBean.getType());
                jsonObject.put("ShareStatus", oActBean.getStatus());
            }
            else
            {
                jsonObject.put("ShareType","1");
                jsonObject.put("ShareStatus",0);
            }

            ActivityBean oActBean2 = GetActBeanByType("2");
            if(!IsStringEmpty(oActBean2.getType()))
            {
                jsonObject.put("ThumbUpType", oActBean2.getType());
                jsonObject.put("ThumbUpStatus", oActBean2.getStatus());
            }
            else
            {
                jsonObject.put("ThumbUpType","2");
                jsonObject.put("ThumbUpStatus",0);
            }

            ActivityBean oActBean3 = GetActBeanByType("3");
            if(!IsStringEmpty(oActBean3.getType()))
            {
                jsonObject.put("InvitedType", oActBean3.getType());
                jsonObject.put("InvitedStatus", oActBean3.getStatus());
            }
            else
            {
                jsonObject.put("InvitedType","3");
                jsonObject.put("InvitedStatus",0);
            }

            Log.i(TAG, "reslutActivityList,:"+jsonObject);
            PlatformInterface.sendU3dMessage("OnFBShareAndThumbUp", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the first entry whose type equals szType. With no match, it returns a new empty
     * bean, so the result is never null. An entry with a null type throws.
     */
    private ActivityBean GetActBeanByType(String szType)
    {
        ActivityBean pRes = new ActivityBean();
        for (int idx = 0; m_fbActList != null && idx < m_fbActList.size(); ++idx)
        {
            pRes = m_fbActList.get(idx);
            if(pRes.getType().equals(szType))
            {
                return pRes;
            }
        }
        return new ActivityBean();
    }

    private void DoGetVerifiedInfo() {

    }


    /**
     * The Facebook failure callbacks do nothing, so the game receives no message when a share,
     * like, invite or award fails.
     */
    @Override
    public void reslutFacebookShareFail() {

    }

    @Override
    public void relutFacebookLikeFail() {

    }

    @Override
    public void reslutFacebookInviteFail() {

    }

    @Override
    public void reslutAwardFail() {

    }

    @Override
    public void preventIndulge() {

    }

    @Override
    public String getChannelName() {
        // A fixed channel name, independent of any configuration.
        return "gat";
    }
}
