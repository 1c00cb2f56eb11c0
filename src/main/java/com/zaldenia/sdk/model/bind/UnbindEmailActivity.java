/*
 * Walks the user through unbinding an email across three screens in one container: the unbind
 * warning, the send-code screen and the bind-email screen. Fragments call back through open and
 * close with string tags. open moves one screen forward and pushes it on the back stack. close
 * moves one screen back without a back-stack entry and clears the field of the screen it left. A
 * non-null field therefore marks the deepest screen reached: onConfigurationChanged uses it to
 * rebuild and show that screen, and onKeyDown clears it when back pops that screen.
 */
package com.zaldenia.sdk.model.bind;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.email.BindEmailFragment;
import app.account.email.BindEmailSendCodeFragment;
import app.account.email.UnbindWarningFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IUnbindEmailListener;

public class UnbindEmailActivity extends CommonActivity<CommonPresenter> implements IUnbindEmailListener {

    /**
     * The warning screen is the start and is rebuilt on every configuration change. The other two
     * fields stay null until opened.
     */
    public UnbindWarningFragment mainFragment;
    public BindEmailFragment bindEmailFragment;
    public BindEmailSendCodeFragment inputEmailFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    /**
     * Last email passed to open, kept so that a rebuilt bind-email screen gets the same argument.
     */
    public String email;
    @Override
    public void baseInit() {
        mainFragment = new UnbindWarningFragment();
        mainFragment.setIUnbindEmailListener(this);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Allowing state loss means a commit made after state saving isn't refused, though it may
        // be lost on restore.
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
        // Fresh instances replace the old ones, each with its listener set again. The bind screen
        // takes priority over the send-code screen, which takes priority over the warning.
        mainFragment = new UnbindWarningFragment();
        mainFragment.setIUnbindEmailListener(this);
        CommonFragment showFragment = mainFragment;
        if (bindEmailFragment != null) {
            bindEmailFragment = new BindEmailFragment();
            bindEmailFragment.setUnbindListener(this);
            Bundle bundle = new Bundle();
            bundle.putString("email",email);
            bindEmailFragment.setArguments(bundle);
            showFragment = bindEmailFragment;
        } else if (inputEmailFragment != null) {
            inputEmailFragment = new BindEmailSendCodeFragment();
            inputEmailFragment.setIUnbindEmailListener(this);
            showFragment = inputEmailFragment;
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
        // Back on the warning screen returns false without calling super, so the activity's
        // default back handling is skipped there.
        if (keyCode == KeyEvent.KEYCODE_BACK && mainFragment.isVisible()) {
            return false;
        }
        // The screen that back pops is cleared as its close does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bindEmailFragment != null && bindEmailFragment.isVisible()) {
                bindEmailFragment = null;
            } else if (inputEmailFragment != null && inputEmailFragment.isVisible()) {
                inputEmailFragment = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void open(String tag, String email) {
        this.email = email;
        transaction = fragmentManager.beginTransaction();
        switch (tag){
            case "openInputEmail":
                if(inputEmailFragment == null){
                    inputEmailFragment = new BindEmailSendCodeFragment();
                    inputEmailFragment.setIUnbindEmailListener(this);
                }
                // The warning screen is removed explicitly before the replace, and the new
                // back-stack entry is named after the fragment's class.
                transaction.remove(mainFragment).replace(R.id.sp_main_content, inputEmailFragment).addToBackStack(inputEmailFragment.getClass().getSimpleName()).commitAllowingStateLoss();
                break;
            case "openBindEmail":
                if(bindEmailFragment == null){
                    bindEmailFragment = new BindEmailFragment();
                    bindEmailFragment.setUnbindListener(this);
                }
                Bundle bundle = new Bundle();
                bundle.putString("email",email);
                bindEmailFragment.setArguments(bundle);
                // Precondition: inputEmailFragment is set, meaning openInputEmail came first,
                // since that screen is removed here.
                transaction.remove(inputEmailFragment).replace(R.id.sp_main_content, bindEmailFragment).addToBackStack(bindEmailFragment.getClass().getSimpleName()).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void close(String tag) {
        // Unlike open, these transactions add no back-stack entry.
        transaction = fragmentManager.beginTransaction();
        switch (tag){
            case "closeInputEmail":
                transaction.remove(inputEmailFragment).replace(R.id.sp_main_content, mainFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
                // Clearing the field is what makes onConfigurationChanged and onKeyDown treat the
                // warning screen as current again.
                inputEmailFragment =null;
                break;
            case "closeBindEmail":
                // Returns to the send-code instance still held in its field, so closeBindEmail
                // needs inputEmailFragment to be set.
                transaction.remove(bindEmailFragment).replace(R.id.sp_main_content, inputEmailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
                bindEmailFragment =null;
                break;
        }
    }
}
