/*
 * Shows a points shop: a list of goods under a header that holds the user's score, invite code and
 * bind-code entry. Two presenter requests, getInfo and shopInfo, fill the screen at start and on
 * every pull-to-refresh. Their replies arrive in onSuccueesData keyed by API name and set the
 * fields that later clicks read: userScore, selfCode, friendCount and noticeUrl. A buy click
 * either opens the invite dialog when the score is too low or sends exchangeGoods, whose reply
 * lowers the shown score and stock. On a first visit, two guide overlays appear in turn, and
 * closing the second stores a preference so they stay hidden afterwards.
 */
package com.zaldenia.sdk.model.pointsmall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.sdk.util.ClipboardUtils;
import app.sdk.util.SpPrefs;
import app.sdk.util.ToastUtils;
import sdk.tips.PortBottomTipsBuilder;
import sdk.tips.TipsBuilder;
import sdk.tips.TipsCallback;
import internal.sdk.core.model.points.PointsInviteDialog;
import app.points.ShopAdapter;

import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.view.showtips.ShowPortBtmTipsView;
import com.zaldenia.sdk.common.view.showtips.ShowTipsView;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.dialog.InviteDialogActivity;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.fb.FBUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the invite dialog's listener so the dialog can call back into shareInvite.
 */
public class PointsMallProtActivity extends CommonActivity<CommonPresenter> implements PointsInviteDialog.InviteListener {
    public View headerView;

    public TextView userCodeText;

    public String selfCode;

    public XRecyclerView recyclerList;

    public ShopAdapter adapter;

    /**
     * Compared with a goods item's need_score on a buy click; it stays 0 until a getInfo or
     * exchangeGoods reply sets it.
     */
    public int userScore = 0;
    public String noticeUrl;
    public TextView scoreText;
    public PointsInviteDialog inviteDialog;
    public TextView bindCodeText;
    /**
     * Set on each buy click and read when the exchangeGoods reply arrives, so the reply is applied
     * to the item clicked last.
     */
    public ShopInfoBean.GoodsListBean selectedGoods;
    /**
     * Passed to the detail screen; it stays 0 until a getInfo reply carries "friend".
     */
    public int friendCount = 0;

    public FBUrl facebookShare;

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.pointsmall_activit_port;
    }

    @Override
    public void subscribeEvent(Object event) {

    }

    public ShowTipsView tipView;
    public ShowPortBtmTipsView bottomTipView;

    /**
     * Removes the first overlay from the decor view, then anchors a new one on the open_invite
     * button at half the screen width. Its id routes the click to the open_close_tip branch of
     * onClick. This runs both from a click on the first tip and from that tip's onDismiss
     * callback.
     */
    private void showBottomTip() {
        ((ViewGroup) getWindow().getDecorView()).removeView(tipView);
        bottomTipView = new PortBottomTipsBuilder(this).withTargetArea(findViewById(R.id.open_invite), getResources().getDisplayMetrics().widthPixels / 2, 20, 0)
                .withBitmapRes(R.drawable.icon_points_btm)
                .withDescriptionBitmapRes(R.drawable.icon_points_btm_arrow).withDelay(500)
                .getTipsView();
        bottomTipView.setId(R.id.open_close_tip);
        bottomTipView.show(this);
        bottomTipView.setOnClickListener(this);
    }

    @Override
    public void baseInit() {
        // Inflated with no parent because the list adds it as a header. Views inside it must be
        // found through headerView, not through the activity.
        headerView = LayoutInflater.from(this).inflate(R.layout.pointsmall_top, null);
        setListener(findViewById(R.id.fl_back));
        setListener(findViewById(R.id.pontsmall_detail));
        setListener(headerView.findViewById(R.id.points));
        setListener(findViewById(R.id.open_invite));
        setListener(headerView.findViewById(R.id.score_tip));
        bindCodeText = headerView.findViewById(R.id.bind_code);
        scoreText = headerView.findViewById(R.id.user_score);
        userCodeText = headerView.findViewById(R.id.user_code);
        setListener(userCodeText);
        recyclerList = findViewById(R.id.pointsmall_list);
        recyclerList.setPullRefreshEnabled(true);
        // Starts with no goods; the shopInfo reply fills it. The item click listener is this
        // activity, so shop_buy clicks reach onClick.
        adapter = new ShopAdapter(this, null);
        adapter.setItemClickListener(this);
        recyclerList.addHeaderView(headerView);
        setListener(bindCodeText);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(manager);
        recyclerList.setAdapter(adapter);
        // Both requests start together; each reply is handled by its apiName, so they may arrive
        // in either order.
        presenter.getInfo(new HashMap<>());
        presenter.shopInfo(new HashMap<>());
        // A pull refresh repeats both requests. The spinner stops in onCompleted or dismissDialog.
        recyclerList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                presenter.getInfo(new HashMap<>());
                presenter.shopInfo(new HashMap<>());
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The guide tips are shown only until the user has closed them once
        String showTip = SpPrefs.getInstance().getString("showTipFile", getPackageName() + "showTipFist", this);
        // Any non-empty stored value skips the tips. Closing the bottom tip writes "open" under
        // this key.
        if (!TextUtils.isEmpty(showTip)) {
            return;
        }

        int paddingTopInt = 230;
        int paddingLeftInt = 80;
        float density = getResources().getDisplayMetrics().density;
        // Only a density of exactly 2.0 uses the smaller offsets; every other density keeps 230
        // and 80.
        if (density == 2.0) {
            paddingTopInt = 170;
            paddingLeftInt = 70;
        }
        tipView = new TipsBuilder(this).withTargetArea(headerView.findViewById(R.id.points), paddingTopInt, paddingLeftInt, 0)
                .withBitmapRes(R.drawable.icon_points_tip)
                .withDescriptionBitmapRes(R.drawable.icon_tip_arrow).withDelay(500)
                .getTipsView();

        // Dismissing the first overlay chains to the bottom overlay.
        tipView.setCallback(new TipsCallback() {
            @Override
            public void onDismiss() {
                openBottomTip(PointsMallProtActivity.this);
            }
        });
        tipView.setId(R.id.open_show_btm);
        tipView.show(this);
        tipView.setOnClickListener(this);

    }

    /**
     * Static entry point that the anonymous callback uses to reach the private showBottomTip.
     */
    public static void openBottomTip(PointsMallProtActivity mallProtActivity) {
        mallProtActivity.showBottomTip();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Also ends the pull-refresh animation whenever the base class hides its dialog.
        recyclerList.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.score_tip) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isInitData", true);
            // noticeUrl is still null if getInfo has not returned yet.
            bundle.putString("notice_url", noticeUrl);
            IntentTool.setBundleIntent(this, NoticeDialog.class, bundle);
        } else if (viewId == R.id.fl_back) {
            onBackPressed();
        } else if (viewId == R.id.pontsmall_detail) {
            // The friend count goes as an int; the detail screen reads it with getIntExtra under
            // IntentTool.strType.
            IntentTool.setStringIntent(this, PointsPortDetailActivity.class, friendCount);
        } else if (viewId == R.id.shop_buy) {
            // The goods bean comes from the clicked view's tag; without a tag the click does
            // nothing.
            selectedGoods = (ShopInfoBean.GoodsListBean) v.getTag();
            if (selectedGoods != null) {
                // A goods item with gift_num 0 and show_num 1 is blocked with a message and no
                // request.
                if (selectedGoods.getGift_num() == 0 && selectedGoods.getShow_num() == 1) {
                    ToastUtils.showShort(this, CodeType.ACCESS_TOKEN_ERROR.getCodeType(70012));
                    return;
                }
                // Example: with a score of 80 and need_score 100, the invite dialog opens; with a
                // score of exactly 100 the exchange goes ahead.
                if (userScore < selectedGoods.getNeed_score()) {
                    inviteDialog = new PointsInviteDialog();
                    inviteDialog.setListener(this);
                    inviteDialog.show(getSupportFragmentManager(), "pointsInvite");
                } else {
                    // An exchange needs the game role for role_id and server_id; without one only
                    // a toast appears.
                    if (SPGameSdk.GAME_SDK.getRoleBean() == null) {
                        ToastUtils.showShortRes(this, R.string.showtip_exchangegoods_tip);
                        return;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("gift_id", selectedGoods.getGift_id());
                    // Always one unit, which matches the single decrement applied when the reply
                    // succeeds.
                    params.put("num", "1");
                    params.put("role_id", SPGameSdk.GAME_SDK.getRoleBean().getRole_id());
                    params.put("server_id", SPGameSdk.GAME_SDK.getRoleBean().getServer_id());
                    presenter.exchangeGoods(params);
                }
            }
        } else if (viewId == R.id.open_invite) {
            // Created lazily and kept, so onActivityResult can forward results to the same
            // instance that started the share.
            if (facebookShare == null)
                facebookShare = new FBUrl();

            String pointsShareLink = SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(this);
            facebookShare.shareContent(pointsShareLink, this, 0);
        } else if (viewId == R.id.open_show_btm) {
            showBottomTip();
        } else if (viewId == R.id.open_close_tip) {
            ((ViewGroup) getWindow().getDecorView()).removeView(bottomTipView);
            // Persisting the flag makes baseInit skip both overlays on later visits.
            SpPrefs.getInstance().putValue("showTipFile", getPackageName() + "showTipFist", "open", this);
        } else if (viewId == R.id.bind_code) {
            // Request code 5001 is what onActivityResult checks for the bind result.
            IntentTool.setActivityResult(PointsMallProtActivity.this, InviteDialogActivity.class, 5001);
        } else if (viewId == R.id.user_code) {
            ClipboardUtils.copyText(selfCode, this);
            ToastUtils.showShortRes(this, R.string.copy_success);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5000 from the invite dialog means the invite code was bound
        if (requestCode == 5001 && resultCode == 5000) {
            bindCodeText.setVisibility(View.GONE);
        } else {
            // Every other result goes to the share helper, but only if a share was started.
            if (facebookShare != null) {
                facebookShare.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCompleted(String apiName) {
        super.onCompleted(apiName);
        // Each finished request also ends the refresh spinner.
        recyclerList.refreshComplete();
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String apiName) {
        super.onSuccueesData(code, msg, data, apiName);
        // Dispatch on the API name string; names not listed are ignored.
        switch (apiName) {
            case "shopInfo":
                ShopInfoBean infoBean = (ShopInfoBean) data;
                // Replaces the adapter's goods with the new list.
                adapter.setGoods(infoBean.getGoods_list());
                break;
            case "exchangeGoods":
                if (code == 200) {
                    JsonObject jsonObject = (JsonObject) data;
                    if (jsonObject != null) {
                        if (jsonObject.has("remain_score")) {
                            // The raw JSON element text is shown, then the balance is stored so
                            // the next buy check uses the new score.
                            scoreText.setText("" + jsonObject.get("remain_score"));
                            userScore = jsonObject.get("remain_score").getAsInt();
                        }
                        // Lowers the local stock by one without reloading the list.
                        selectedGoods.setGift_num(selectedGoods.getGift_num() - 1);
                        adapter.updateGiftNum(selectedGoods);
                    }
                    ToastUtils.showShort(this, getResources().getString(R.string.exchange_success));
                } else {
                    // A non-200 code is turned into a message through CodeType.
                    ToastUtils.showShort(this, CodeType.ACCESS_TOKEN_ERROR.getCodeType(code));
                }
                break;
            case "getInfo":
                if (code == 200) {
                    JsonObject jsonObject = (JsonObject) data;
                    // Each field is optional; a missing one leaves the earlier value in place.
                    if (jsonObject.has("self_code")) {
                        selfCode = jsonObject.get("self_code").getAsString();
                        userCodeText.setText(getResources().getString(R.string.invite_code) + ":" + selfCode + " " + getResources().getString(R.string.copy_invite_code));
                    }
                    if (jsonObject.has("score")) {
                        userScore = jsonObject.get("score").getAsInt();
                        scoreText.setText(jsonObject.get("score").getAsString());
                    }
                    if (jsonObject.has("share_link")) {
                        // Saved so open_invite and shareInvite can read it back through
                        // getShareLink.
                        SPGameSdk.GAME_SDK.getTokenLogic().saveShareLink(this, jsonObject.get("share_link").getAsString());
                    }
                    if (jsonObject.has("friend")) {
                        friendCount = jsonObject.get("friend").getAsInt();
                    }
                    if (jsonObject.has("notice_url")) {
                        noticeUrl = jsonObject.get("notice_url").getAsString();
                    }
                    if (jsonObject.has("bind_code")) {
                        String bindCode = jsonObject.get("bind_code").getAsString();
                        // The bind entry is made visible only when bind_code is empty; otherwise
                        // its visibility stays as it was.
                        if (TextUtils.isEmpty(bindCode)) {
                            bindCodeText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void shareInvite() {
        if (facebookShare == null)
            facebookShare = new FBUrl();
        String pointsShareLink = SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(this);
        facebookShare.shareContent(pointsShareLink, this, 0);
    }
}
