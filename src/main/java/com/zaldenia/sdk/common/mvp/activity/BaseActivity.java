/*
 * Base activity that lets a subclass supply its content as either a layout resource id or a ready
 * View. The content is set before baseInit runs. When the SDK's close-bar setting is on, the
 * system navigation bar is hidden again on resume and restart.
 */
package com.zaldenia.sdk.common.mvp.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldenia.sdk.SPGameSdk;

public abstract class BaseActivity extends AppCompatActivity {
    //子类的布局view
    public abstract Object getLayoutViewId();

    //事件订阅
    public abstract void subscribeEvent(Object o);

    //基础初始化
    public abstract void baseInit();

    public Context mContext;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // setContentLayoutView runs before mContext is assigned, so getLayoutViewId must not rely
        // on mContext. baseInit runs last and can look up views.
        super.onCreate(bundle);
        //设置子类布局
        setContentLayoutView();
        mContext = this;
        baseInit();
    }
    public View rootView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (SPGameSdk.GAME_SDK.isCloseBar()) {
            hideSystemNavigationBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SPGameSdk.GAME_SDK.isCloseBar()) {
            hideSystemNavigationBar();
        }
    }
    public void hideSystemNavigationBar() {
        // API levels 12 to 18 get hide-navigation and fullscreen. Level 19 and up also get
        // immersive sticky, so bars shown by a swipe hide again by themselves. Level 11 and below
        // are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    public void setContentLayoutView() {
        // getLayoutViewId is called up to three times, so it must return the same value each time.
        // A value that is neither an Integer nor a View sets no content.
        if (getLayoutViewId() instanceof Integer) {
            setContentView((int) getLayoutViewId());
        } else if (getLayoutViewId() instanceof View) {
            rootView = (View) getLayoutViewId();
            setContentView(rootView);
        }

        // Always overwrites rootView with the decor view's root, so the View assigned above does
        // not remain in this field.
        rootView =
                getWindow().getDecorView().getRootView();
    }
}
