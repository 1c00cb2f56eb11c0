/*
 * Shows two tabs, points detail and friend list, as fragments in a custom pager; clicking a tab
 * recolors both tab labels and moves the pager. The friend count passed by the caller reaches the
 * friend fragment as the "friendNumber" argument. Activity results are forwarded to both
 * fragments.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.points.FragmentTabAdapter;
import app.points.FriendListFragment;
import app.points.PointsDetailFragment;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.view.CustomViewPager;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.ArrayList;
import java.util.List;

public class PointsPortDetailActivity extends CommonActivity<CommonPresenter> {

    public CustomViewPager viewPager;
    public TextView itemTab;
    public TextView friendTab;

    public PointsDetailFragment detailFragment;
    public FriendListFragment friendFragment;
    public FragmentTabAdapter pagerAdapter;

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.points_port_detail_activity;
    }

    @Override
    public void subscribeEvent(Object event) {
    }

    @Override
    public void baseInit() {
        // Defaults to 0 when the caller passed no count.
        int friendCount = getIntent().getIntExtra(IntentTool.strType, 0);
        itemTab = findViewById(R.id.point_detail_item);
        friendTab = findViewById(R.id.point_friend);

        // The starting colors mark the detail tab as selected, which matches the pager opening on
        // page 0.
        itemTab.setBackgroundResource(R.color.color_d95348);
        itemTab.setTextColor(getResources().getColor(R.color.sp_white));
        friendTab.setBackgroundResource(R.color.sp_white);
        friendTab.setTextColor(getResources().getColor(R.color.sp_txt_black));

        setListener(findViewById(R.id.fl_back));
        setListener(itemTab);
        setListener(friendTab);

        viewPager = findViewById(R.id.point_viewpager);
        detailFragment = new PointsDetailFragment();
        friendFragment = new FriendListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("friendNumber", friendCount);
        // Arguments are set before the fragment goes to the adapter, so the count is there when
        // the fragment is created.
        friendFragment.setArguments(bundle);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(detailFragment);
        fragments.add(friendFragment);

        viewPager.setScanScroll(false);
        // The list order fixes the page indexes: 0 for detail and 1 for friends. The
        // setCurrentItem calls in onClick depend on this.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.fl_back) {
            onBackPressed();
        }
        // Only one of these ids can match, so the separate if statements act like an else chain.
        if (viewId == R.id.point_detail_item) {
            itemTab.setBackgroundResource(R.color.color_d95348);
            itemTab.setTextColor(getResources().getColor(R.color.sp_white));
            friendTab.setBackgroundResource(R.color.sp_white);
            friendTab.setTextColor(getResources().getColor(R.color.sp_txt_black));
            viewPager.setCurrentItem(0);
        }
        if (viewId == R.id.point_friend) {
            friendTab.setBackgroundResource(R.color.color_d95348);
            itemTab.setBackgroundResource(R.color.sp_white);
            friendTab.setTextColor(getResources().getColor(R.color.sp_white));
            itemTab.setTextColor(getResources().getColor(R.color.sp_txt_black));
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both fragments, whatever its request code.
        detailFragment.onActivityResult(requestCode, resultCode, data);
        friendFragment.onActivityResult(requestCode, resultCode, data);
    }

}
