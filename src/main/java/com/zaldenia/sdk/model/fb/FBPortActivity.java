/*
 * Lists the same share, like and invite tasks in a vertical RecyclerView, with no tabs, badges or
 * stored times. baseInit builds an empty FBPortAdapter that uses this activity as its button
 * listener, registers for FBUrl callbacks and requests the task list. reslutActivityList passes
 * the result to the adapter. A task-button tap starts the task's action when its status is 0 and
 * otherwise asks FBUrl for the award.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sdk.util.AppManager;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.List;

public class FBPortActivity extends CommonActivity<CommonPresenter> implements IFBReslut, IFBMainReslut {
    public FBUrl fbUrl;
    public RecyclerView facebook_fragment_list;
    public FBPortAdapter fbPortAdapter;

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        // Registers this activity as the SDK's IFBMainReslut handler so onBackFacebook reaches it.
        SPGameSdk.GAME_SDK.setIfbMainReslut(this);
        setListener(findViewById(R.id.close_facebook));
        // The list view is looked up through rootView, which comes from CommonActivity.
        facebook_fragment_list = rootView.findViewById(R.id.facebook_fragment_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        facebook_fragment_list.setHasFixedSize(false);
        facebook_fragment_list.setLayoutManager(layoutManager);
        // Starts with a null list, so the adapter reports zero rows until results arrive.
        fbPortAdapter = new FBPortAdapter(this, null);
        // Set before the adapter is attached, because each view holder copies the listener when it
        // is created.
        fbPortAdapter.setOnClickListener(this);
        facebook_fragment_list.setAdapter(fbPortAdapter);
        fbUrl = new FBUrl();
        fbUrl.setIfbReslut(this);
        // Results come back through reslutActivityList, since this activity was set as the
        // callback target just before.
        fbUrl.getActivityList("0", FBPortActivity.this);

    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.facebook_manage_port_activity;
    }

    @Override
    public void subscribeEvent(Object event) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to FBUrl so it can handle the return from the screens it opened.
        fbUrl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        fbUrl.onRestart();
    }

    @Override
    public void onBackFacebook() {
        // Handled the same way as onRestart.
        fbUrl.onRestart();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Either close id finishes the activity through AppManager.
        if (v.getId() == R.id.close_facebook || v.getId() == R.id.facebook_bg_close) {
            AppManager.getInstance().finishActivity(FBPortActivity.this);
        }
        if (v.getId() == R.id.activity_btn) {
            ActivityBean activityBean = (ActivityBean) v.getTag();
            if (activityBean != null) {
                // Status 0 runs the action for type "1", "2" or "3" with the task id. Any other
                // status requests the award instead.
                if (activityBean.getStatus() == 0) {
                    if (TextUtils.equals("1", activityBean.getType())) {
                        fbUrl.shareContent(activityBean.getShare_url(), FBPortActivity.this, activityBean.getId());
                    } else if (TextUtils.equals("2", activityBean.getType())) {
                        fbUrl.openLike(FBPortActivity.this, activityBean.getFb_link(), activityBean.getShare_url(), activityBean.getId());
                    } else if (TextUtils.equals("3", activityBean.getType())) {
                        fbUrl.openInvitableFriends(FBPortActivity.this, activityBean.getShare_url(), activityBean.getId());
                    }
                } else {
                    fbUrl.getAward(activityBean.getId(), FBPortActivity.this);
                }
            }
        }
    }

    @Override
    public void reslutActivityList(List<ActivityBean> activityBeanList) {
        updateDataList(activityBeanList);
    }

    public void updateDataList(final List<ActivityBean> activityBeanList) {
        // Posted to the list view, so the adapter swap runs on the UI thread in a later message,
        // even if the callback arrives elsewhere.
        facebook_fragment_list.post(new Runnable() {
            @Override
            public void run() {
                fbPortAdapter.setActivityBeanList(activityBeanList);
            }
        });
    }

    /**
     * Failures leave the list unchanged.
     */
    @Override
    public void reslutFacebookShareFail() {

    }

    @Override
    public void reslutFacebookInviteFail() {

    }

    @Override
    public void relutFacebookLikeFail() {

    }

    @Override
    public void reslutAwardFail() {

    }
}
