/*
 * Generic activity base that pairs each screen with a presenter of type T and registers the
 * activity with AppManager. Each lifecycle callback is passed to the SDK's lifecycle listener when
 * one is set, and shared view callbacks are handled here. The presenter is created before
 * BaseActivity.onCreate, so baseInit can already use it. On destroy, the presenter's view is
 * detached and the activity is removed from AppManager. A success result of type 10008 opens the
 * re-login screen, and a touch that reaches the activity hides the soft keyboard.
 */
package com.zaldenia.sdk.common.mvp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import app.sdk.util.AppManager;
import app.sdk.util.SpLog;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;

public abstract class CommonActivity<T extends BasePresenter> extends BaseActivity
        implements IView, View.OnClickListener {
    /**
     * May be null if createPresenter returns null; onDestroy checks for that.
     */
    public T presenter;

    public abstract T createPresenter();
    @Override
    public void dismissDialog() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate, because that call runs baseInit, which may use the
        // presenter.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
        // Registered only after the content and baseInit have run; onDestroy removes it again.
        AppManager.getInstance().addActivity(this);
    }



    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a createPresenter that returned null.
        if (presenter != null) {
            presenter.detachView();
        }
        SpLog.logArgs("common===>onDestroy");
        // The listener is fetched and checked on every callback, so it can be set or cleared at
        // any time and the forwarding follows.
        if (SPGameSdk.GAME_SDK.getIspLife() != null) {
            SPGameSdk.GAME_SDK.getIspLife().onDestroy(this);
        }
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SpLog.logArgs("common===>onPause");
        if (SPGameSdk.GAME_SDK.getIspLife() != null) {
            SPGameSdk.GAME_SDK.getIspLife().onPause(this);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SpLog.logArgs("common===>onRestart");
        if (SPGameSdk.GAME_SDK.getIspLife() != null) {
            SPGameSdk.GAME_SDK.getIspLife().onRestart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SpLog.logArgs("common===>onResume");
        if (SPGameSdk.GAME_SDK.getIspLife() != null) {
            SPGameSdk.GAME_SDK.getIspLife().onResume(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SpLog.logArgs("common===>onStart");
        if (SPGameSdk.GAME_SDK.getIspLife() != null) {
            SPGameSdk.GAME_SDK.getIspLife().onStart(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SpLog.logArgs("common===>onStop");
        if (SPGameSdk.GAME_SDK.getIspLife() != null) {
            SPGameSdk.GAME_SDK.getIspLife().onStop(this);
        }
    }



    /**
     * 设置Listener
     */
    public void setListener(View mView) {
        // Routes clicks to this activity's onClick, which is empty here, so a subclass must
        // override onClick to react.
        mView.setOnClickListener(this);
    }

    @Override
    public void onSuccueesData(int type, String message, Object data, String flag) {
        //token失效，打开重新登录界面
        if (type == 10008) {
            IntentTool.setIntent(this, LoginTokenDialog.class);
        }
    }

    @Override
    public void failData(int type, String message, String flag) {

    }

    @Override
    public void onCompleted(String flag) {

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*获取InputMethodManager，隐藏软键盘*/
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        // Acts only on ACTION_DOWN, and only when a view has focus and is attached to a window,
        // since the keyboard is hidden by that window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Still returns super's result, so hiding the keyboard does not mark the event as handled.
        return super.onTouchEvent(event);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }



}
