/*
 * Runs the points shop screen. It loads the user's info and the goods through CommonPresenter,
 * lets the user exchange goods for points, share an invite link, copy their own invite code, bind
 * another code and open the detail screens. Both requests go out on open and again on each
 * pull-refresh. onSuccueesData dispatches the results by type string and stores score, inviteCode,
 * friendCount and noticeUrl, which later click handlers read. On first open a score tip appears,
 * and dismissing or clicking it swaps in a tip over the invite button. Clicking that second tip
 * stores a preference so neither shows again.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.points.ShopAdapter;
import app.sdk.util.ClipboardUtils;
import app.sdk.util.SpPrefs;
import app.sdk.util.ToastUtils;
import internal.sdk.core.model.points.PointsInviteDialog;
import sdk.tips.LpBottomTipsBuilder;
import sdk.tips.ScoreTipsBuilder;
import sdk.tips.TipsCallback;

import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.view.showtips.ShowLPBtmTipsView;
import com.zaldenia.sdk.common.view.showtips.ShowScoreTipsView;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.dialog.InviteDialogActivity;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

public class PointsMallActivity extends CommonActivity<CommonPresenter> implements PointsInviteDialog.InviteListener {

    public TextView scoreView;
    public TextView inviteCodeView;
    public XRecyclerView recyclerView;
    public ShopAdapter adapter;
    /**
     * The good last tapped for purchase. The exchangeGoods response decrements this same object's
     * stock, so it must not change between the request and the response.
     */
    public ShopInfoBean.GoodsListBean selectedGoods;
    public PointsInviteDialog inviteDialog;

    /**
     * Last known points balance, set from getInfo's "score" and from exchangeGoods'
     * "remain_score". It decides between exchanging and showing the invite prompt.
     */
    public int score = 0;

    public FBUrl fbUrl;

    /**
     * Set from getInfo's "friend" field and handed to PointsInviterDetailActivity. It stays 0
     * until that response arrives.
     */
    public int friendCount =0;

    public String inviteCode;

    public TextView bindCodeView;
    public View bindCodeLine;


    public ShowScoreTipsView scoreTip;

    public ShowLPBtmTipsView closeTip;

    /**
     * Null until getInfo returns a "notice_url", and passed unchanged to NoticeDialog.
     */
    public String noticeUrl;

    @Override
    public void baseInit() {
        setListener(findViewById(R.id.fl_back));
        setListener(findViewById(R.id.pontsmall_detail));
        setListener(findViewById(R.id.points));
        setListener(findViewById(R.id.open_invite));
        setListener(findViewById(R.id.score_tip));
        setListener(findViewById(R.id.bind_code));
        setListener(findViewById(R.id.user_code));
        bindCodeLine = findViewById(R.id.bind_code_line);
        bindCodeView = findViewById(R.id.bind_code);
        scoreView = findViewById(R.id.user_score);
        inviteCodeView = findViewById(R.id.user_code);
        recyclerView = findViewById(R.id.pointsmall_list);
        recyclerView.setPullRefreshEnabled(true);
        adapter = new ShopAdapter(this,null);
        adapter.setItemClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats both startup requests with empty parameter maps, so the score,
                // invite code and goods all reload together.
                Map<String,Object> infoParams = new HashMap<>();
                presenter.getInfo(infoParams);
                Map<String,Object> shopParams = new HashMap<>();
                presenter.shopInfo(shopParams);
            }

            @Override
            public void onLoadMore() {

            }
        });
        //获取用户数据
        Map<String,Object> infoParams = new HashMap<>();
        presenter.getInfo(infoParams);
        //获取积分商店数据
        Map<String,Object> shopParams = new HashMap<>();
        presenter.shopInfo(shopParams);


        // An empty value under this key in the "showTipFile" preferences means the tips were never
        // closed. A click on the second tip stores "open" there.
        String showTipFirst = SpPrefs.getInstance().getString("showTipFile", getPackageName() + "showTipFist", this);
        if (TextUtils.isEmpty(showTipFirst)) {
            scoreTip = new ScoreTipsBuilder(this)
                    .withTarget(findViewById(R.id.user_score))
                    .withBitmapRes(R.drawable.icon_points_tip)
                    .withDescriptionBitmapRes(R.drawable.icon_tip_arrow_r)
                    .withDelay(500)
                    .getTipsView();
            // Dismissing the score tip leads to the second tip, just as clicking it does.
            scoreTip.setCallback(new TipsCallback() {
                @Override
                public void onDismiss() {
                    showCloseTip();
                }
            });
            // This id routes a click on the tip through onClick to showCloseTip.
            scoreTip.setId(R.id.open_show_btm);
            scoreTip.show(this);
            scoreTip.setOnClickListener(this);
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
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
        return R.layout.pointsmall_activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result from the bind_code launch, request 5001 with result 5000, hides the bind
        // row. That result returns early and is not forwarded to fbUrl.
        if (requestCode==5001&&resultCode==5000){
            bindCodeLine.setVisibility(View.GONE);
            bindCodeView.setVisibility(View.GONE);
            return;
        }
        if (fbUrl!=null){
            fbUrl.onActivityResult(requestCode,resultCode,data);
        }

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId()==R.id.score_tip){
            Bundle bundle = new Bundle();
            // NoticeDialog receives noticeUrl from the last getInfo response, which may still be
            // null.
            bundle.putBoolean("isInitData",true);
            bundle.putString("notice_url",noticeUrl);
            IntentTool.setBundleIntent(this,NoticeDialog.class,bundle);
        }else if (v.getId() == R.id.fl_back) {
            onBackPressed();
        } else if (v.getId() == R.id.pontsmall_detail){
            IntentTool.setIntent(this,PointsDetailActivity.class);
        }else if(v.getId() == R.id.points){
            // Hands friendCount over, so the friend screen skips its first load while the count is
            // 0.
            IntentTool.setStringIntent(this,PointsInviterDetailActivity.class,friendCount);
        }else if (v.getId()==R.id.shop_buy){
            // The clicked buy button carries its GoodsListBean as its tag. A button without a tag
            // does nothing.
            selectedGoods = (ShopInfoBean.GoodsListBean) v.getTag();
            if (selectedGoods==null){
                return;
            }
            //判断库存
            if (selectedGoods.getGift_num()==0&&selectedGoods.getShow_num()==1){
                // Only an item with no stock whose show_num is 1 is refused here, with the message
                // for code 70012. Other zero-stock items go on to the score check.
                ToastUtils.showShort(this, CodeType.ACCESS_TOKEN_ERROR.getCodeType(70012));
                return;
            }
            // Too few points opens the invite prompt instead. Its invite button calls
            // shareInvite.
            if (score < selectedGoods.getNeed_score()){
                inviteDialog = new PointsInviteDialog();
                inviteDialog.setListener(this);
                inviteDialog.show(getSupportFragmentManager(),"pointsInvite");
            }else {//可以兑换
                // The exchange request needs role_id and server_id from the role bean, so without
                // one only a tip is shown.
                if (SPGameSdk.GAME_SDK.getRoleBean()==null) {
                    ToastUtils.showShortRes(this, R.string.showtip_exchangegoods_tip);
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("gift_id", selectedGoods.getGift_id());
                // Each exchange asks for exactly one unit.
                params.put("num", "1");
                params.put("role_id", SPGameSdk.GAME_SDK.getRoleBean().getRole_id());
                params.put("server_id", SPGameSdk.GAME_SDK.getRoleBean().getServer_id());
                presenter.exchangeGoods(params);
            }
        } else if (v.getId()==R.id.open_invite){
            if(fbUrl==null){
                fbUrl=new FBUrl();
            }
            String shareLink = SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(this);
            fbUrl.shareContent(shareLink,this,0);
        } else if (v.getId()==R.id.open_show_btm){
            showCloseTip();
        }else if (v.getId()==R.id.open_close_tip){
            // Storing "open" makes the check in baseInit skip both tips on later opens; the second
            // tip is then removed from the decor view.
            SpPrefs.getInstance().putValue("showTipFile", getPackageName() + "showTipFist", "open", this);
            ((ViewGroup) getWindow().getDecorView()).removeView(closeTip);
        }else if (v.getId() == R.id.user_code) {
            //复制
            ClipboardUtils.copyText(inviteCode, this);
            //提示文案
            ToastUtils.showShortRes(this, R.string.copy_success);
        }else if (v.getId()==R.id.bind_code){
            // Started with request code 5001 so onActivityResult can recognise its result and hide
            // the bind row.
            IntentTool.setActivityResult(this,InviteDialogActivity.class,5001);
        }
    }

    /**
     * Removes the score tip from the window's decor view, then shows the second tip anchored over
     * the open_invite button. It is reached from the score tip's dismiss callback and from a click
     * on it.
     */
    private void showCloseTip(){
        ((ViewGroup) getWindow().getDecorView()).removeView(scoreTip);

        closeTip = new LpBottomTipsBuilder(this)
                .withTargetArea(findViewById(R.id.open_invite), 180, 20, 0)
                .withBitmapRes(R.drawable.icon_points_btm)
                .withDescriptionBitmapRes(R.drawable.icon_points_btm_arrow_l)
                .withDelay(500)
                .getTipsView();
        closeTip.setId(R.id.open_close_tip);
        closeTip.show(this);
        closeTip.setOnClickListener(this);
    }

    @Override
    public void onCompleted(String type) {
        super.onCompleted(type);
        recyclerView.refreshComplete();
    }

    @Override
    public void onSuccueesData(int code, String msg, Object tData, String type) {
        super.onSuccueesData(code, msg, tData, type);
        switch (type){
            case "shopInfo":
                ShopInfoBean bean = (ShopInfoBean) tData;
                // Replaces the whole goods list, since the shop returns all goods at once.
                adapter.setGoods(bean.getGoods_list());
                break;
            case "getInfo":
                if (code==200) {
                    JsonObject object = (JsonObject) tData;
                    if (object.has("self_code")){
                        inviteCode = object.get("self_code").getAsString();
                        // The code is kept in inviteCode because the user_code click copies that
                        // field, not the label text.
                        inviteCodeView.setText(getResources().getString(R.string.invite_code)+":"+inviteCode+" \n"+getResources().getString(R.string.copy_invite_code));
                    }
                    if (object.has("score")) {
                        // The numeric value feeds the exchange check, and the string form is what
                        // the label shows.
                        score = object.get("score").getAsInt();
                        scoreView.setText(object.get("score").getAsString());
                    }
                    if (object.has("share_link")){
                        // Saved through the token logic so every share handler reads it back with
                        // getShareLink.
                        SPGameSdk.GAME_SDK.getTokenLogic().saveShareLink(this,object.get("share_link").getAsString());
                    }
                    if (object.has("friend")){
                        friendCount = object.get("friend").getAsInt();
                    }
                    if (object.has("notice_url")){
                        noticeUrl = object.get("notice_url").getAsString();
                    }
                    if (object.has("bind_code")){
                        // An empty bind_code shows the bind row. A missing or non-empty one leaves
                        // its visibility as the layout set it.
                        if (TextUtils.isEmpty(object.get("bind_code").getAsString())){
                            bindCodeLine.setVisibility(View.VISIBLE);
                            bindCodeView.setVisibility(View.VISIBLE);
                        }
                    }
                }
               break;
            case "exchangeGoods":
                if (code==200){
                    JsonObject object = (JsonObject) tData;
                    if (object!=null){
                        if (object.has("remain_score")) {
                            // The server's remaining balance replaces both the label and score. If
                            // 500 points buy a 300-point item, a remain_score of 200 is shown and
                            // used for the next check.
                            scoreView.setText(object.get("remain_score") + "");
                            score = object.get("remain_score").getAsInt();
                        }
                        // Stock is only adjusted locally. A gift_num of 3 becomes 2, and the
                        // adapter redraws that item.
                        selectedGoods.setGift_num(selectedGoods.getGift_num()-1);
                        adapter.updateGiftNum(selectedGoods);
                    }

                    ToastUtils.showShort(this,getResources().getString(R.string.exchange_success));
                }else {
                    // Any non-200 code is passed to CodeType.ACCESS_TOKEN_ERROR.getCodeType to
                    // pick the toast text.
                    ToastUtils.showShort(this, CodeType.ACCESS_TOKEN_ERROR.getCodeType(code));
                }
                break;
        }
    }

    @Override
    public void shareInvite() {
        // Uses the same lazy FBUrl creation as the open_invite click, so onActivityResult can
        // forward the share result.
        if(fbUrl==null){
            fbUrl=new FBUrl();
        }
        String shareLink = SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(this);
        fbUrl.shareContent(shareLink,this,0);
    }
}
