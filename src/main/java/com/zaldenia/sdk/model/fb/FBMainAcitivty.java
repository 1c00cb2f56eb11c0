/*
 * Shows share, like and invite tasks in tabs and runs each task through FBUrl. baseInit reads
 * three per-role tap times from preferences, registers for FBUrl callbacks and requests the task
 * list. reslutActivityList then hands the list to updateList, which splits it by type into three
 * lists, turns on badge dots, and shows the selected tab's list in a ViewPager with indicator
 * dots. A tab tap switches typeLoad and rebuilds the pager. A task-button tap stamps that type's
 * time, starts the action or claims the award, and sets isUpdate so the next refresh updates the
 * pager in place.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.sdk.util.AppManager;
import app.sdk.util.DateUtils;
import app.sdk.util.SpPrefs;
import app.account.dialog.LoadingDialogFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for the tabs, the close button and the task buttons, which the pager
 * adapter forwards here through setOnClickListener(this).
 */
public class FBMainAcitivty extends CommonActivity<CommonPresenter> implements IFBReslut, IFBMainReslut {
    public FBUrl fbUrl;
    public TextView open_fbshare, open_fblike, open_fbinvite, point_fblike, point_fbinvite, point_share;
    /**
     * Millisecond times of the last task-button tap for each type, stored under fb_setting;
     * updateList treats zero as never tapped.
     */
    public long like_day, invite_day, share_day;
    public LinearLayout linearLayout;
    public LoadingDialogFragment loadDialog;
    public ProgressBar fb_lp_loading;
    public List<ActivityBean> listShareBean, listLikeBean, listInviteBean;
    /**
     * Selected tab, one of "Share", "Like" or "Invite"; updateList uses it to pick the list passed
     * to updateDataList.
     */
    public String typeLoad = "Share";
    public List<ImageView> mImgList;
    public ViewPager viewPager;
    public int img_select;
    public int img_unSelect;
    /**
     * When true, the next updateDataList refreshes the existing adapter instead of rebuilding
     * pager and dots; cleared when used and on every tab tap.
     */
    public boolean isUpdate = false;
    /**
     * Preference group name; baseInit appends the role id, so each role keeps its own three times.
     */
    public String fb_setting = "fb_setting";
    public FBViewpageAdapter fbViewpageAdapter;
    /**
     * Number of indicator dots for the current pager; onPageSelected maps a page position onto a
     * dot modulo this value.
     */
    public int pageCount = 0;

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        // Registers this activity with the SDK as its IFBMainReslut handler, the interface that
        // declares onBackFacebook.
        SPGameSdk.GAME_SDK.setIfbMainReslut(this);
        open_fbshare = findViewById(R.id.open_fbshare);
        open_fblike = findViewById(R.id.open_fblike);
        open_fbinvite = findViewById(R.id.open_fbinvite);
        linearLayout = findViewById(R.id.dot_horizontal);
        fb_lp_loading = findViewById(R.id.fb_lp_loading);
        point_fblike = findViewById(R.id.point_fblike);
        point_fbinvite = findViewById(R.id.point_fbinvite);
        point_share = findViewById(R.id.point_share);
        viewPager = findViewById(R.id.fb_viewpage_adapter);
        // Must run before the preference reads below. Role id "1001" gives "fb_setting_1001"; with
        // no role bean the name is "fb_setting_".
        fb_setting = fb_setting + "_" + (SPGameSdk.GAME_SDK.getRoleBean() == null ? "" : SPGameSdk.GAME_SDK.getRoleBean().getRole_id());
        setListener(open_fbshare);
        setListener(open_fblike);
        setListener(open_fbinvite);
        setListener(findViewById(R.id.mg_lp_fb_close));
        // Read before the list request, because updateList compares these times when it decides
        // which badges to show.
        like_day = SpPrefs.getInstance().getLong(fb_setting, "like_day", FBMainAcitivty.this);
        invite_day = SpPrefs.getInstance().getLong(fb_setting, "invite_day", FBMainAcitivty.this);
        share_day = SpPrefs.getInstance().getLong(fb_setting, "share_day", FBMainAcitivty.this);
        fbUrl = new FBUrl();
        // The callback target is set before the request, so results reach reslutActivityList on
        // this activity.
        fbUrl.setIfbReslut(this);
        fbUrl.getActivityList("0", FBMainAcitivty.this);
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.facebook_manage_activity;
    }

    @Override
    public void subscribeEvent(Object event) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so FBUrl can handle the return from the screens it opened.
        fbUrl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        fbUrl.onRestart();
    }

    @Override
    public void onBackFacebook() {
        // The SDK callback and onRestart both end in fbUrl.onRestart.
        fbUrl.onRestart();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Reloads the three times from storage on each click before any branch reads or overwrites
        // them.
        like_day = SpPrefs.getInstance().getLong(fb_setting, "like_day", FBMainAcitivty.this);
        invite_day = SpPrefs.getInstance().getLong(fb_setting, "invite_day", FBMainAcitivty.this);
        share_day = SpPrefs.getInstance().getLong(fb_setting, "share_day", FBMainAcitivty.this);
        // A tab tap only switches typeLoad and rebuilds the pager for that type, even after a
        // canceled action left isUpdate set. typeLoad also decides which list updateList shows
        // later.
        if (v.getId() == R.id.open_fblike) {
            typeLoad = "Like";
            isUpdate = false;
            updateDataList(listLikeBean);
            return;
        }
        if (v.getId() == R.id.open_fbshare) {
            typeLoad = "Share";
            isUpdate = false;
            updateDataList(listShareBean);
            return;
        }
        if (v.getId() == R.id.open_fbinvite) {
            typeLoad = "Invite";
            isUpdate = false;
            updateDataList(listInviteBean);
            return;
        }
        if (v.getId() == R.id.mg_lp_fb_close) {
            // There is no return here; the activity_btn check below does not match this id, so
            // nothing else runs.
            AppManager.getInstance().finishActivity(FBMainAcitivty.this);
        }
        if (v.getId() == R.id.activity_btn) {
            isUpdate = true;
            // The tag holds the ActivityBean bound to the tapped button; a null tag does nothing.
            ActivityBean activityBean = (ActivityBean) v.getTag();
            if (activityBean != null) {
                if (TextUtils.equals("1", activityBean.getType())) {
                    // Type "1" records now as the share tap time, both in the field and in
                    // preferences, and hides the share badge at once. Types "2" and "3" do the
                    // same for like and invite.
                    SpPrefs.getInstance().putValue(fb_setting, "share_day", share_day = System.currentTimeMillis(), FBMainAcitivty.this);
                    point_share.setVisibility(View.GONE);
                } else if (TextUtils.equals("2", activityBean.getType())) {
                    SpPrefs.getInstance().putValue(fb_setting, "like_day", like_day = System.currentTimeMillis(), FBMainAcitivty.this);
                    point_fblike.setVisibility(View.GONE);
                } else if (TextUtils.equals("3", activityBean.getType())) {
                    SpPrefs.getInstance().putValue(fb_setting, "invite_day", invite_day = System.currentTimeMillis(), FBMainAcitivty.this);
                    point_fbinvite.setVisibility(View.GONE);
                }
                // Status 0 starts the action for the task's type and passes the task id. Any other
                // status asks FBUrl for that task's award instead.
                if (activityBean.getStatus() == 0) {
                    if (TextUtils.equals("1", activityBean.getType())) {
                        fbUrl.shareContent(activityBean.getShare_url(), FBMainAcitivty.this, activityBean.getId());
                    } else if (TextUtils.equals("2", activityBean.getType())) {
                        fbUrl.openLike(FBMainAcitivty.this, activityBean.getFb_link(), activityBean.getShare_url(), activityBean.getId());
                    } else if (TextUtils.equals("3", activityBean.getType())) {
                        fbUrl.openInvitableFriends(FBMainAcitivty.this, activityBean.getShare_url(), activityBean.getId());
                    }
                } else {
                    fbUrl.getAward(activityBean.getId(), FBMainAcitivty.this);
                }

            }
        }
    }

    @Override
    public void reslutActivityList(List<ActivityBean> activityBeanList) {
        // Hides the loading spinner before the lists are rebuilt.
        fb_lp_loading.setVisibility(View.GONE);
        updateList(activityBeanList);
    }

    /**
     * A null list, meaning no task of that type has arrived yet, leaves the pager unchanged.
     * Otherwise it either updates the current adapter in place or builds a new adapter, new dots
     * and a new page listener.
     */
    public void updateDataList(final List<ActivityBean> activityBeanList) {
        if (activityBeanList == null) {
            return;
        }
        if (isUpdate) {
            isUpdate = false;
            // Keeps the existing adapter, so the pager stays on its current page after a task tap.
            fbViewpageAdapter.updataList(activityBeanList);
        } else {
            fbViewpageAdapter = new FBViewpageAdapter(this, activityBeanList);
            fbViewpageAdapter.setOnClickListener(this);
            viewPager.setAdapter(fbViewpageAdapter);
            // Clears the old tab's dots before one dot per task is added.
            linearLayout.removeAllViews();
            // 默认viewpager下面的小红点
            mImgList = new ArrayList<>();
            img_select = R.drawable.dot_select;
            img_unSelect = R.drawable.dot_unselect;
            pageCount = activityBeanList.size();
            for (int i = 0; i < activityBeanList.size(); i++) {
                ImageView imgView = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                // Values are raw pixels: each dot is 25 by 25 with 10 on each side.
                lp.leftMargin = 10;
                lp.rightMargin = 10;
                lp.height = 25;
                lp.width = 25;
                if (i == 0) {
                    // 判断是否为第一个，默认选中第一个
                    imgView.setBackgroundResource(img_select);
                } else {
                    imgView.setBackgroundResource(img_unSelect);
                }
                // With a single task, the dot still goes into mImgList but is never added to the
                // layout, so no indicator shows.
                if (activityBeanList.size() > 1) {
                    linearLayout.addView(imgView, lp);
                }
                // 将小圆点放到mImgList中 然后在下面的onPageSelected（）中遍历。
                mImgList.add(imgView);
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    //页面改变时修改对应索引的小圆点
                    for (int i = 0; i < pageCount; i++) {
                        // Example: pageCount 3 and position 4 select dot 1 and clear dots 0 and 2.
                        // With pageCount 0 the loop body never runs.
                        if (position % pageCount == i) {
                            mImgList.get(i).setBackgroundResource(img_select);
                        } else {
                            mImgList.get(i).setBackgroundResource(img_unSelect);
                        }
                    }
                }
            });
        }

    }

    /**
     * The three lists are cleared and refilled in place, so the same list objects are reused
     * across refreshes. A type with no tasks keeps an empty list, or null if it never had one.
     * This method only turns badges on; onClick is where they are hidden.
     */
    public void updateList(List<ActivityBean> activityBeanList) {
        if (listShareBean != null) {
            listShareBean.clear();
        }
        if (listLikeBean != null) {
            listLikeBean.clear();
        }
        if (listInviteBean != null) {
            listInviteBean.clear();
        }
        for (ActivityBean activityBean : activityBeanList) {
            if (TextUtils.equals(activityBean.getType(), "1")) {
                if (listShareBean == null) {
                    listShareBean = new ArrayList<>();
                }
                listShareBean.add(activityBean);

                // The task is listed but gets no badge when it has zero point or status 1 or 2.
                if (activityBean.getPoint() == 0 || activityBean.getStatus() == 2 || activityBean.getStatus() == 1) {
                    continue;
                }
                // No stored tap time means the badge shows. Otherwise it shows only when
                // DateUtils.daysBetween from the last tap to now is at least 1; a tap earlier the
                // same moment gives 0 and keeps it hidden.
                if (share_day == 0) {
                    point_share.setVisibility(View.VISIBLE);
                } else {
                    int day = DateUtils.daysBetween(share_day, System.currentTimeMillis());
                    // 次数大于1天，并且值为可领取
                    if (day >= 1 && activityBean.getStatus() != 2) {
                        point_share.setVisibility(View.VISIBLE);
                    }
                }
            } else if (TextUtils.equals(activityBean.getType(), "2")) {
                if (listLikeBean == null) {
                    listLikeBean = new ArrayList<>();
                }
                listLikeBean.add(activityBean);
                if (activityBean.getPoint() == 0 || activityBean.getStatus() == 2 || activityBean.getStatus() == 1) {
                    continue;
                }
                if (like_day == 0) {
                    point_fblike.setVisibility(View.VISIBLE);
                } else {
                    int day = DateUtils.daysBetween(like_day, System.currentTimeMillis());
                    // 次数大于1天，并且值为可领取
                    if (day >= 1 && activityBean.getStatus() != 2) {
                        point_fblike.setVisibility(View.VISIBLE);
                    }
                }
            } else if (TextUtils.equals(activityBean.getType(), "3")) {
                if (listInviteBean == null) {
                    listInviteBean = new ArrayList<>();
                }
                listInviteBean.add(activityBean);
                if (activityBean.getPoint() == 0 || activityBean.getStatus() == 2 || activityBean.getStatus() == 1) {
                    continue;
                }
                if (invite_day == 0) {
                    point_fbinvite.setVisibility(View.VISIBLE);
                } else {
                    int day = DateUtils.daysBetween(invite_day, System.currentTimeMillis());
                    // 次数大于1天，并且值为可领取
                    if (day >= 1 && activityBean.getStatus() != 2) {
                        point_fbinvite.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Only the list for the selected tab is shown; the other two are kept for later tab taps.
        if (TextUtils.equals("Share", typeLoad)) {
            updateDataList(listShareBean);
        }
        if (TextUtils.equals("Invite", typeLoad)) {
            updateDataList(listInviteBean);
        }

        if (TextUtils.equals("Like", typeLoad)) {
            updateDataList(listLikeBean);
        }


    }

    /**
     * The failure callbacks leave the screen and isUpdate unchanged.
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
