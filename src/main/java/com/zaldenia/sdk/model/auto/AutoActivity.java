/*
 * Runs a timed automatic sign-in from the account details in the intent, moving from a wait screen
 * to a success screen. The handler drives each step. Step 2 builds the request for the saved login
 * type and calls the presenter. onSuccueesData stores the result and queues step 3, which swaps in
 * the success screen and queues step 4. Step 4 passes the user id and token to the game and closes
 * the activity. The lifecycle callbacks share the stopped flag with the handler, so queued steps
 * are dropped while the UI can't be touched, and onRestart posts the lost step again. A refused
 * login or an expired Facebook session sends the user to manual login instead.
 */
package com.zaldenia.sdk.model.auto;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.util.AppManager;
import app.sdk.util.ToastUtils;
import app.sdk.core.account.login.LoginInfoStore;
import app.sdk.core.account.login.LoginStateListener;
import app.login.fragment.AutoLoginWaitFragment;
import app.login.fragment.LoginSuccessFragment;

import com.facebook.AccessToken;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class AutoActivity extends CommonActivity<CommonPresenter> implements LoginStateListener {

    /**
     * Shown first. It holds this activity as its LoginStateListener, and its cancel is turned off
     * once the request is being built.
     */
    public AutoLoginWaitFragment waitFragment;
    public LoginSuccessFragment successFragment;
    /**
     * Carries the numbered steps 1 to 4 on the main thread. Only its queue decides what runs next,
     * so removing a message cancels that step.
     */
    public Handler handler;
    /**
     * Intent extra "bundle". It supplies the display name, the login type and, for account logins,
     * the username and password used in the request and again when auto-login data is saved.
     */
    public Bundle loginBundle;
    public LoginBean loginBean;
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    /**
     * Set in onStop and onDestroy and cleared in onRestart. While it is true, the handler returns
     * early, which drops the message rather than delaying it.
     */
    public boolean stopped = false;

    @SuppressLint("HandlerLeak")
    @Override
    public void baseInit() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(stopped){//如果Activity处于stop或destroy状态则不允许进行UI操作否则会异常
                    return;
                }
                // Step 1 fills in the success screen's arguments and re-queues the login step
                // after one second.
                if(msg.what == 1){
                    transaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("userName",loginBundle.getString("username_key"));
                    bundle.putString("login_type",loginBundle.getString("login_type"));
                    successFragment.setArguments(bundle);
                    handler.sendEmptyMessageDelayed(2,1000);
                }else if(msg.what == 2){
                    // Step 2: from here the request is under way, so the wait screen can no longer
                    // be cancelled.
                    if (waitFragment != null) {
                        waitFragment.disableCancel();
                    }
                    // Keys depend on the saved type: LOGIN_TYPES[0] sends username and password,
                    // [1] the current Facebook token and user id, and [2] an empty tourist marker.
                    // An empty bundle or any other type leaves the map empty, and the request is
                    // still sent.
                    Map<String,Object> map = new HashMap<>();
                    if(loginBundle != null && !loginBundle.isEmpty()){
                        if(TextUtils.equals(loginBundle.get(LoginInfoStore.LOGIN_TYPE_KEY).toString(),LoginInfoStore.LOGIN_TYPES[0])){
                            map.put("username",loginBundle.get("username"));
                            map.put("password",loginBundle.get("password"));
                            map.put("login_type",LoginInfoStore.LOGIN_TYPES[0]);
                        }else if(TextUtils.equals(loginBundle.get(LoginInfoStore.LOGIN_TYPE_KEY).toString(),LoginInfoStore.LOGIN_TYPES[1])){
                            AccessToken facebookToken = AccessToken.getCurrentAccessToken();
                            // A missing or expired Facebook session can't be replayed, so the user
                            // is sent to LoginActivity and the return skips the request.
                            if(facebookToken == null || facebookToken.isExpired()){
                                IntentTool.setIntent(AutoActivity.this,LoginActivity.class);
                                AppManager.getInstance().finishActivity(AutoActivity.this);
                                return;
                            }
                            map.put("facebook_token",facebookToken.getToken());
                            map.put("facebook_id",facebookToken.getUserId());
                            map.put("login_type",LoginInfoStore.LOGIN_TYPES[1]);
                        }else if(TextUtils.equals(loginBundle.get(LoginInfoStore.LOGIN_TYPE_KEY).toString(),LoginInfoStore.LOGIN_TYPES[2])){
                            map.put("tourist","");
                            map.put("login_type",LoginInfoStore.LOGIN_TYPES[2]);
                        }
                    }
                    // The tag must match the LoginResult case in onSuccueesData, which handles the
                    // reply.
                    presenter.login(map,"LoginResult");
                }else if(msg.what == 3){
                    // Step 3, queued one second after a successful login: the success screen gets
                    // fresh arguments and replaces the wait screen in view.
                    transaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("userName",loginBundle.getString("username_key"));
                    bundle.putString("login_type",loginBundle.getString("login_type"));
                    successFragment.setArguments(bundle);
                    // The first pass adds the fragment to sp_main_content. A later pass only shows
                    // it again, since adding a fragment that is already added is refused.
                    if(!successFragment.isAdded()){
                        transaction.hide(waitFragment).add(R.id.sp_main_content,successFragment).commit();
                    }else{
                        transaction.hide(waitFragment).show(successFragment).commit();
                    }
                    // Two seconds on the success screen pass before the game is told.
                    handler.sendEmptyMessageDelayed(4,2000);
                }
                else if(msg.what == 4){
                    // Without a game login listener the step ends here, and the activity stays
                    // open on the success screen.
                    if(SPGameSdk.GAME_SDK.getiLoginListener() == null){
                        return;
                    }
                    // The game gets the user id and login token from the token logic, which
                    // saveLogin was handed this login's token and bean earlier.
                    SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(
                            SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(AutoActivity.this),
                            SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(AutoActivity.this)
                    );
                    // The activity is closed before the float view and notice are shown, yet it is
                    // still passed as the context to openNotice.
                    AppManager.getInstance().finishActivity(AutoActivity.this);
                    SPGameSdk.GAME_SDK.showFloatView();
                    SPGameSdk.GAME_SDK.openNotice(AutoActivity.this);
                }
            }
        };

        // Read before anything else because the handler steps and the wait screen's arguments all
        // use it.
        loginBundle = getIntent().getBundleExtra("bundle");
        waitFragment = new AutoLoginWaitFragment();
        waitFragment.setCallback(this);
        successFragment = new LoginSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userName",loginBundle.getString("username_key"));
        bundle.putString("login_type",loginBundle.getString("login_type"));
        waitFragment.setArguments(bundle);//注意，须在 add/replace 之前设置参数
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sp_main_content,waitFragment).commit();
        // The first attempt runs two seconds after the wait screen is committed. On success the
        // timeline is 2 s, the request, 1 s, then 2 s on the success screen before the hand-off.
        handler.sendEmptyMessageDelayed(2,2000);
    }

    @Override
    public void subscribeEvent(Object o) {

    }

    @Override
    public void failData(int errorCode, String message, String tag) {
        super.failData(errorCode, message, tag);
        ToastUtils.showShort(this,message);
        // Any failed request shows the server message, tells the game and closes the screen.
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail();
        }
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        stopped = false;//onStop中已赋值为true，此处需重新赋为false
        // A message dropped while stopped is never replayed, so the step is posted again here,
        // unless one is still queued and runs now.
        // That is the hand-off if the success screen is showing, otherwise the login request.
        if(handler.hasMessages(2) || handler.hasMessages(3) || handler.hasMessages(4)){
            return;
        }
        // For example, a stop during the first two-second wait drops step 2. On restart the queue
        // is empty and the success screen is hidden, so step 2 is posted again after three
        // seconds.
        if(successFragment.isVisible()){
            handler.sendEmptyMessageDelayed(4,2000);
        }else{
            handler.sendEmptyMessageDelayed(2,3000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onSuccueesData(int errorCode, String detail, Object data, String tag) {
        super.onSuccueesData(errorCode, detail, data, tag);
        switch (tag){
            case "LoginResult":
                // Any code other than 200 counts as a refused auto-login: the message is shown and
                // the user goes to manual login.
                if(errorCode != 200) {
                    ToastUtils.showShort(this, detail);
                    IntentTool.setIntent(this,LoginActivity.class);
                    AppManager.getInstance().finishActivity(this);
                    return;
                }
                loginBean = (LoginBean) data;
                // The token is saved before step 3 is queued, so step 4 can read it back.
                SPGameSdk.GAME_SDK.getTokenLogic().saveLogin(this, loginBean.getLogin_token(),loginBean);
                // Account type 1 saves the username and the password from the intent bundle under
                // "login". Type 2 saves the username under "tourist", and any other type saves the
                // uuid under "facebook" with an empty password. The username is the last argument
                // in both branches.
                if(loginBean.getAccount_type() == 1){
                    SPGameSdk.GAME_SDK.getAutoLoginLogic()
                            .saveLoginInfo(this, loginBean.getUsername(),
                                    loginBundle.get("password").toString(),
                                    "login",
                                    loginBean.getUsername());
                }else {
                    SPGameSdk.GAME_SDK.getAutoLoginLogic()
                            .saveLoginInfo(this,
                                    loginBean.getAccount_type() == 2? loginBean.getUsername() :loginBean.getUuid(),
                                    "",
                                    loginBean.getAccount_type() == 2?
                                            "tourist":
                                            "facebook",
                                    loginBean.getUsername());
                }
                SPGameEvent.SPEVENT.afLogin("auto");
                // One second later, step 3 shows the success screen.
                handler.sendEmptyMessageDelayed(3,1000);
                break;
        }
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this,this);
    }

    @Override
    public void onLoginStateChanged() {
        // Steps 1 to 3 are cancelled, so no further request or screen change follows. A queued
        // step 4 is left to run.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }
}
