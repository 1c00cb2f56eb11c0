/*
 * Shows a paged list of point records in an XRecyclerView, fetched through
 * CommonPresenter.scoreList with a "page" parameter. The page field is shared state. baseInit
 * requests page 1, pull-refresh resets it to 1 and re-enables load-more, and load-more increments
 * it before requesting. onSuccueesData reads the same field to decide whether the returned list
 * replaces the adapter contents or is appended. It then turns load-more off once a short page
 * comes back.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.points.PointsDetailAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PointsDetailBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

public class PointsDetailActivity extends CommonActivity<CommonPresenter> {

    public TextView titleView;
    public XRecyclerView recyclerView;
    public PointsDetailAdapter adapter;

    /**
     * Null until the first share click creates it; it is then kept so onActivityResult can forward
     * results to it.
     */
    public FBUrl fbUrl;
    /**
     * One-based page number sent as "page". The response handler compares it with 1, so it must
     * still hold the page of the request being answered.
     */
    public int page=1;
    @Override
    public void baseInit() {
        setListener(findViewById(R.id.fl_back));

        titleView = findViewById(R.id.point_detail_title);
        titleView.setText(getResources().getString(R.string.points_details));

        recyclerView = findViewById(R.id.points_detail_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The adapter starts with no items; the first response fills it.
        adapter = new PointsDetailAdapter(this, null);
        adapter.setItemClickListener(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // An earlier short page may have switched load-more off, so a refresh turns it
                // back on before reloading from page 1.
                page=1;
                recyclerView.setLoadingMoreEnabled(true);
                Map<String,Object> parm = new HashMap<>();
                parm.put("page",page);
                presenter.scoreList(parm);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, so the response handler sees a page above 1 and
                // appends instead of replacing.
                page++;
                Map<String,Object> parm = new HashMap<>();
                parm.put("page",page);
                presenter.scoreList(parm);
            }

        });

        Map<String,Object> parm = new HashMap<>();
        parm.put("page",page);
        presenter.scoreList(parm);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Stops the XRecyclerView refresh header so a pull-refresh does not keep spinning after
        // the request ends.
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
            PointsDetailBean bean = (PointsDetailBean) tData;
            if (bean==null){
                return;
            }
            // Page 1 replaces everything, so a refresh drops rows from pages loaded before it; any
            // later page adds to the end.
            if (page==1){
                adapter.setItems(bean.getScore_list());
            }else {
                adapter.appendItems(bean.getScore_list());
            }
            recyclerView.loadMoreComplete();
            // A page of fewer than 19 entries, for example 12, is taken as the last one and
            // disables load-more. A null list leaves load-more enabled.
            if (bean.getScore_list()!=null&&(bean.getScore_list().isEmpty() || bean.getScore_list().size()<19)){
                recyclerView.setLoadingMoreEnabled(false);
            }
        }
    }
}
