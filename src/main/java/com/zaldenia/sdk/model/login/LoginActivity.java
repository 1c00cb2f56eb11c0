/*
 * Hosts the login flow as fragments swapped inside one container: a login screen and the register,
 * reset-code and reset-password screens. baseInit registers the activity with the SDK as its
 * fragment listener, so fragments drive navigation by calling openFragment and closeFragment with
 * string tags. Opening a screen creates it, stores it in a field and pushes it on the back stack;
 * closing it puts the parent screen back and nulls that field. These non-null fields record which
 * secondary screen is showing, and onConfigurationChanged and the back key both read and clear
 * them. Closing the login screen notifies the SDK login listener when one is set, then finishes
 * the activity.
 */
package com.zaldenia.sdk.model.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.util.AppManager;
import app.ui.register.LoginFragment;
import app.ui.register.RegisterFragment;
import app.ui.register.ResetPasswordFragment;
import app.ui.register.ResetPasswordSendCodeFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.listener.IFragmentListener;

public class LoginActivity extends CommonActivity<CommonPresenter> implements IFragmentListener {
    /**
     * A transaction can be committed only once, so a new one is begun for every change and stored
     * here.
     */
    public FragmentTransaction fragmentTransaction;
    // 第一级
    public LoginFragment mainFragment;
    // 第二级
    public RegisterFragment registerFragment;
    // 第二级
    public ResetPasswordSendCodeFragment forgetFragment;
    /**
     * Opened from the reset-code screen; closing it returns to forgetFragment.
     */
    public ResetPasswordFragment resetFragment;
    public FragmentManager fragmentManager;
    /**
     * Email from the most recent openFragment call, passed to the reset screen under "emailKey",
     * including when that screen is rebuilt.
     */
    public String emailAddress;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    private void initMainFragment() {
        mainFragment = new LoginFragment();
    }

    /**
     * Hooks this activity into the SDK as its fragment listener before the first screen is shown.
     */
    @Override
    public void baseInit() {
        // Must run before any fragment is shown, so their openFragment and closeFragment calls
        // reach this activity.
        SPGameSdk.GAME_SDK.setiFragmentListener(this);
        initMainFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Not added to the back stack, so the login screen is the bottom entry that later screens
        // return to.
        fragmentTransaction.replace(R.id.sp_main_content, mainFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void subscribeEvent(Object event) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds new fragments and picks one by fixed priority: register, then reset, then
        // reset-code, else login. For example, after openForget then openReset both fields are
        // set, so the reset screen is rebuilt with the stored emailAddress.
        mainFragment = new LoginFragment();
        Fragment fragment = mainFragment;
        if (registerFragment != null) {
            registerFragment = new RegisterFragment();
            fragment = registerFragment;
        } else if (resetFragment != null) {
            resetFragment = new ResetPasswordFragment();
            fragment = resetFragment;
            Bundle bundle = new Bundle();
            bundle.putString("emailKey", emailAddress);
            fragment.setArguments(bundle);
        } else if (forgetFragment != null) {
            forgetFragment = new ResetPasswordSendCodeFragment();
            fragment = forgetFragment;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sp_main_content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * fragment之间根据用户的操作切换
     */
    @Override
    public void openFragment(String tag, String email) {
        // Stored for every tag, so a call that passes null replaces any earlier email.
        this.emailAddress = email;
        fragmentTransaction = fragmentManager.beginTransaction();
        // For a tag with no case, the transaction is begun but nothing is committed.
        switch (tag) {
            case "openRegister":
                registerFragment = new RegisterFragment();
                // The back stack entry lets the back key return to the previous screen;
                // commitAllowingStateLoss allows committing after the activity saved its state.
                fragmentTransaction.replace(R.id.sp_main_content, registerFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case "openAgreement":
                // The agreement opens as a separate activity, so the transaction begun above is
                // not committed.
                IntentTool.setIntent(this, AgreementActivity.class);
                break;
            case "openForget":
                forgetFragment = new ResetPasswordSendCodeFragment();
                fragmentTransaction.replace(R.id.sp_main_content, forgetFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case "openReset":
                resetFragment = new ResetPasswordFragment();
                Bundle bundle = new Bundle();
                bundle.putString("emailKey", emailAddress);
                resetFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.sp_main_content, resetFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void closeFragment(String tag) {
        // As in openFragment, a tag with no case leaves this transaction uncommitted.
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (tag) {
            case "closeAgreement":
                // Adds no back stack entry.
                fragmentTransaction.replace(R.id.sp_main_content, registerFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commitAllowingStateLoss();
                break;
            case "closeRegister":
                fragmentTransaction.remove(registerFragment)
                        .replace(R.id.sp_main_content, mainFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commitAllowingStateLoss();
                // Nulled so a later configuration change or back press no longer treats the
                // register screen as showing.
                registerFragment = null;
                break;
            case "closeLogin":
                // The login listener may be unset, so it is checked before loginClose is called.
                if (SPGameSdk.GAME_SDK.getiLoginListener() != null)
                    SPGameSdk.GAME_SDK.getiLoginListener().loginClose();
                AppManager.getInstance().finishActivity(LoginActivity.this);
                break;
            case "closeForget":
                fragmentTransaction.remove(forgetFragment)
                        .replace(R.id.sp_main_content, mainFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commitAllowingStateLoss();
                forgetFragment = null;
                break;
            // The tag must match exactly the string sent by the reset fragment; forgetFragment
            // stays set because it is shown again.
            case "closeReseet":
                fragmentTransaction.remove(resetFragment)
                        .replace(R.id.sp_main_content, forgetFragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commitAllowingStateLoss();
                resetFragment = null;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach only the login fragment, whatever screen is showing.
        mainFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the top-level login screen closes it as the close button does. On any other
        // screen, the default handling pops the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK && mainFragment.isVisible()) {
            closeFragment("closeLogin");
            // super is skipped, so the default back handling does not also run after the activity
            // is finished.
            return false;
        }
        // The screen that back pops is nulled as its close case does, so a configuration change
        // no longer rebuilds it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (registerFragment != null && registerFragment.isVisible()) {
                registerFragment = null;
            } else if (resetFragment != null && resetFragment.isVisible()) {
                resetFragment = null;
            } else if (forgetFragment != null && forgetFragment.isVisible()) {
                forgetFragment = null;
            }
        }
        // For the back key, the default handling pops the entry that openFragment added.
        return super.onKeyDown(keyCode, event);
    }

}
