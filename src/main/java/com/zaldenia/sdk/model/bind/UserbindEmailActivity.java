/*
 * Runs the bind-email flow from the send-code screen, with the bind-email screen as its single
 * next step. Fragments call open and close with string tags. openBindEmail pushes the bind screen
 * with the email and fromGameLogin false. closeBindEmail returns to the send-code screen and
 * clears bindEmailFragment. closeInputEmail, or back on the send-code screen, closes the activity.
 * Whether that field is null is the only state onConfigurationChanged reads when it rebuilds the
 * visible screen.
 */
package com.zaldenia.sdk.model.bind;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.email.BindEmailFragment;
import app.account.email.BindEmailSendCodeFragment;

import app.sdk.util.AppManager;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IUnbindEmailListener;

//fragment跳转的处理
public class UserbindEmailActivity extends CommonActivity<CommonPresenter> implements IUnbindEmailListener {

    /**
     * Start screen, recreated on a configuration change only when the bind screen isn't open.
     */
    public BindEmailSendCodeFragment mainFragment;
    public BindEmailFragment bindEmailFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    /**
     * Email from the last open call, applied again when the bind screen is rebuilt.
     */
    public String email;
    @Override
    public void baseInit() {
        mainFragment = new BindEmailSendCodeFragment();
        mainFragment.setIUnbindEmailListener(this);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sp_main_content, mainFragment).addToBackStack(mainFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void subscribeEvent(Object o) {

    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Two cases: a non-null bindEmailFragment rebuilds the bind screen with the saved email;
        // otherwise a new send-code screen replaces the old field.
        CommonFragment showFragment;
        if (bindEmailFragment != null) {
            bindEmailFragment = new BindEmailFragment();
            bindEmailFragment.setUnbindListener(this);
            Bundle bundle = new Bundle();
            bundle.putString("email",email);
            bindEmailFragment.setArguments(bundle);
            // Set the same way as in open, so a rebuild carries the same flag.
            bindEmailFragment.setFromGameLogin(false);
            showFragment = bindEmailFragment;
        } else {
            mainFragment = new BindEmailSendCodeFragment();
            mainFragment.setIUnbindEmailListener(this);
            showFragment = mainFragment;
        }
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sp_main_content, showFragment).addToBackStack(showFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the start screen closes the whole activity and returns false, so the default
        // back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && mainFragment.isVisible()) {
            AppManager.getInstance().finishActivity(this);
            return false;
        }
        // Back pops bind email, which is cleared as closeBindEmail does.
        if (keyCode == KeyEvent.KEYCODE_BACK && bindEmailFragment != null && bindEmailFragment.isVisible()) {
            bindEmailFragment = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void open(String tag, String email) {
        this.email = email;
        transaction = fragmentManager.beginTransaction();
        switch (tag){
            case "openBindEmail":
                if(bindEmailFragment == null){
                    bindEmailFragment = new BindEmailFragment();
                    bindEmailFragment.setUnbindListener(this);
                }
                // Arguments are set on each open, so a reused instance also gets the new email.
                Bundle bundle = new Bundle();
                bundle.putString("email",email);
                bindEmailFragment.setArguments(bundle);
                bindEmailFragment.setFromGameLogin(false);
                // The send-code screen is removed before the replace, and the bind screen goes on
                // the back stack, so back pops it.
                transaction.remove(mainFragment).replace(R.id.sp_main_content, bindEmailFragment).addToBackStack(bindEmailFragment.getClass().getSimpleName()).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void close(String tag) {
        transaction = fragmentManager.beginTransaction();
        switch (tag){
            case "closeInputEmail":
                // Closing the first screen ends the flow instead of returning to another fragment.
                AppManager.getInstance().finishActivity(this);
                break;
            case "closeBindEmail":
                // No back-stack entry is added, and the send-code field still holds the instance
                // to return to.
                transaction.remove(bindEmailFragment).replace(R.id.sp_main_content, mainFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
                bindEmailFragment =null;
                break;
        }
    }
}
