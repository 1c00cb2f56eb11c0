/*
 * Shows a paged friend list in the same layout as the points detail screen, fetched through
 * CommonPresenter.friendList with a "page" parameter. friendCount is read from the int extra under
 * IntentTool.strType and decides whether the first page is requested on open. The page field links
 * the refresh and load-more listeners to onSuccueesData. That handler replaces the adapter's
 * friends for page 1 and appends for later pages. It disables load-more after a short page or when
 * the adapter holds no friends at all.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.points.FriendListAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

public class PointsInviterDetailActivity extends CommonActivity<CommonPresenter> {

    public TextView titleView;
    public XRecyclerView recyclerView;
    public FriendListAdapter adapter;

    public FBUrl fbUrl;
    public int page=1;
    /**
     * Defaults to 0 when the extra is missing, which also suppresses the first request in
     * baseInit.
     */
    public int friendCount =0;
    @Override
    public void baseInit() {

        friendCount = getIntent().getIntExtra(IntentTool.strType,0);

        // This shares the points_detail_activity layout, so only the title text tells the two
        // screens apart.
        titleView = findViewById(R.id.point_detail_title);
        titleView.setText(getResources().getString(R.string.friend_list_str));
        setListener(findViewById(R.id.fl_back));
        recyclerView = findViewById(R.id.points_detail_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new FriendListAdapter(this, null);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 and re-enabling load-more lets a refresh recover after an
                // earlier short page switched paging off.
                page=1;
                recyclerView.setLoadingMoreEnabled(true);
                Map<String,Object> parm = new HashMap<>();
                parm.put("page",page);
                presenter.friendList(parm);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so the response is appended rather than replacing
                // the list.
                page++;
                Map<String,Object> parm = new HashMap<>();
                parm.put("page",page);
                presenter.friendList(parm);
            }

        });
        // With a friendCount of 0, which is also the value when the extra is absent, no request is
        // sent here. The list then loads only after a pull-refresh.
        if (friendCount==0){
            return;
        }
        Map<String,Object> parm = new HashMap<>();
        parm.put("page",page);
        presenter.friendList(parm);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Closes the refresh header so the pull-refresh spinner does not stay visible once the
        // request ends.
        recyclerView.refreshComplete();
    }

    @Override
    public void subscribeEvent(Object o) {

    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.points_detail_activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fbUrl!=null){
            fbUrl.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fl_back) {
            onBackPressed();
        } else if (v.getId() == R.id.detail_inviter) {
            // Created on the first share click and kept so onActivityResult can pass the share
            // result back to it.
            if(fbUrl==null){
                fbUrl=new FBUrl();
            }
            String shareLink = SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(this);
            fbUrl.shareContent(shareLink,this,0);
        }
    }

    @Override
    public void onCompleted(String type) {
        super.onCompleted(type);
        recyclerView.refreshComplete();
    }

    @Override
    public void onSuccueesData(int code, String msg, Object tData, String type) {
        super.onSuccueesData(code, msg, tData, type);
        if (code==200){
            PointsInviterDetailBean bean = (PointsInviterDetailBean) tData;
            if (bean==null){
                return;
            }
            // Page 1, from the first load or a refresh, replaces the list; later pages are added
            // to the end.
            if (page==1){
                adapter.setFriends(bean.getFriend_list());
            }else {
                adapter.addFriends(bean.getFriend_list());
            }
            recyclerView.loadMoreComplete();
            // A page with fewer than 19 friends, for example 7, is treated as the last and stops
            // further load-more calls.
            if (bean.getFriend_list()!=null&&(bean.getFriend_list().isEmpty() || bean.getFriend_list().size()<19)){
                recyclerView.setLoadingMoreEnabled(false);
            }
            // Relies on getFriends returning a list. An empty adapter ends paging even when the
            // last response's list was null, which the check above leaves alone.
            if (adapter.getFriends().isEmpty()){
                recyclerView.loadMoreComplete();
                recyclerView.setLoadingMoreEnabled(false);
            }
        }
    }
}
