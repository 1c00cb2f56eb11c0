/*
 * Shows the update prompt by placing an UpdateDialogFragment, given the Bundle from the launching
 * Intent's "bundle" extra as its arguments, into the sp_main_content container of
 * sp_activity_main. The activity has no presenter.
 */
package com.zaldenia.sdk.model.update;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.update.dialog.UpdateDialogFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

public class UpdateActivity extends CommonActivity<CommonPresenter> {

    public Bundle bundle;
    public UpdateDialogFragment fragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    @Override
    public void baseInit() {
        bundle=getIntent().getBundleExtra("bundle");
        fragment=new UpdateDialogFragment();
        fragment.setArguments(bundle);
        fragmentManager=getSupportFragmentManager();
        fragmentTransaction=fragmentManager.beginTransaction();
        // replace swaps out whatever already sits in the container rather than stacking another
        // fragment on it.
        fragmentTransaction.replace(R.id.sp_main_content, fragment).commit();
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void subscribeEvent(Object event) {

    }

    @Override
    public CommonPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so key presses get none of the inherited
        // key handling.
        return false;
    }
}
