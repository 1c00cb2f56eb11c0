/*
 * Logout confirmation screen. login_out clears the stored auto-login info and login token, marks
 * the SDK as logged out, drops the role info, tells the login listener, closes the float view,
 * reloads data and finishes. login_dis only finishes.
 */
package com.zaldenia.sdk.model.dialog;

import android.view.View;

import app.sdk.util.AppManager;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

public class LoginTokenDialog extends CommonActivity<CommonPresenter> {
    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this,this);
    }

    @Override
    public void subscribeEvent(Object object) {

    }

    @Override
    public void baseInit() {
        setListener(findViewById(R.id.login_out));
        setListener(findViewById(R.id.login_dis));
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.dialog_logintoken;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resID = view.getId();
        if(resID == R.id.login_out){
            SPGameSdk.GAME_SDK.getAutoLoginLogic().clearLoginInfo(LoginTokenDialog.this);
            SPGameSdk.GAME_SDK.getTokenLogic().clearLoginToken(LoginTokenDialog.this);
            // The login flag and role info are reset before logOut is called, so the listener
            // already sees a logged-out SDK.
            SPGameSdk.GAME_SDK.setLogin(false);
            SPGameSdk.GAME_SDK.setRoleInfo(null);
            SPGameSdk.GAME_SDK.getiLoginListener().logOut();
            SPGameSdk.GAME_SDK.closeFloatView();
            // loadData runs only after all the login state above has been cleared.
            SPGameSdk.GAME_SDK.loadData();
            AppManager.getInstance().finishActivity(LoginTokenDialog.this);
        }else if(resID == R.id.login_dis){
            AppManager.getInstance().finishActivity(LoginTokenDialog.this);
        }
    }
}
