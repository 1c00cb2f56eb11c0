/*
 * Runs one purchase from the SDK's pay parameters. It asks the server for an order through the
 * presenter, then starts a Google Play billing flow or shows a web payment page, and reports the
 * result to the purchasing listener before finishing. Before that, baseInit resends receipts for
 * purchases that were stored locally but never confirmed, then calls requestPay; the "payResult"
 * reply chooses the path. Billing callbacks store each purchase in orderStore and send its receipt
 * tagged "googlePlayReceiptResult". Resent receipts are tagged with their own flow order id, so
 * their replies reach the default branch of onSuccueesData.
 */
package com.zaldenia.sdk.model.purchasing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.pay.base.BillingClientUtils;
import app.pay.callback.PayCallback;
import app.pay.iab.GooglePayManager;
import app.pay.iab.PurchaseResult;
import app.sdk.util.AppManager;
import app.sdk.util.DateUtils;
import app.sdk.logic.common.util.ToMapTools;
import app.sdk.util.SpLog;
import app.sdk.util.ToastUtils;
import app.account.dialog.LoadingDialogFragment;
import app.payment.ui.OrderStore;
import app.payment.ui.PaymentWebFragment;
import app.payment.ui.PurchasingCallback;
import app.payment.ui.PurchasingDialogFragment;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.HashMap;
import java.util.Map;

public class PurchasingActivity extends CommonActivity<CommonPresenter> implements PayCallback {

    /**
     * Shown in baseInit before the order request, and dismissed when "payResult" arrives or onFail
     * runs.
     */
    public LoadingDialogFragment loadingDialog;

    /**
     * Set from the "payResult" reply. Billing uses it as the order id or payload, and receipts
     * fall back to it when a purchase has an empty developer payload.
     */
    public String sdkOrderId;
    /**
     * Flow order id of the receipt now being sent. "googlePlayReceiptResult" removes the stored
     * order under this id, so it must be set before googlePlayReceipt is called.
     */
    public String flowOrderId;

    /**
     * Key from the "payResult" reply. It is saved through the purchasing logic and passed to the
     * web payment fragment.
     */
    public String googlePayKey;
    /**
     * Created only when getDefrayKey returns "1". The same check in "payResult" picks this helper
     * over payHelper and uses it without a null check, so the two checks must stay in step.
     */
    public BillingClientUtils billingHelper;
    /**
     * Assigned on a background thread in the "payResult" branch. It receives activity results and
     * is disposed in onDestroy when non-null.
     */
    public GooglePayManager payHelper;
    /**
     * Local record of purchases whose receipts the server has not yet confirmed, plus the chosen
     * goods id.
     */
    public OrderStore orderStore;
    /**
     * Fallback product_id for purchases whose first SKU is empty.
     */
    public String goodsId;

    /**
     * Set only on the web payment path, so onActivityResult forwards results only after that path
     * has run.
     */
    public PaymentWebFragment thirdPartyFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (null != loadingDialog && loadingDialog.isRemoving()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Any failed presenter request ends the purchase: the listener gets fail and the activity
     * finishes.
     */
    @Override
    public void failData(int code, String msg, String where) {
        super.failData(code, msg, where);
        dismissDialog();
        SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
        AppManager.getInstance().finishActivity(PurchasingActivity.this);
    }

    @Override
    public void subscribeEvent(Object obj) {

    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public void baseInit() {
        // orderStore must exist before restoreUnfinishedOrders, which reads from it.
        orderStore = new OrderStore();
        loadingDialog = new LoadingDialogFragment();
        // Only when getDefrayKey returns "1" does billing go through BillingClientUtils; otherwise
        // GooglePayManager is created later.
        if (TextUtils.equals("1", SPGameSdk.GAME_SDK.getTokenLogic().getDefrayKey(this))) {
            billingHelper = new BillingClientUtils();
            billingHelper.setActivity(this);
            billingHelper.setPayCallback(this);
        }
        restoreUnfinishedOrders();
        loadingDialog.show(getSupportFragmentManager(), "loadDialog");
        // Type 4 shows a chooser. Its Google Play button requests state 3, its other button
        // requests state 2, and closing it fails through onFail with code 1.
        int type = getIntent().getIntExtra(IntentTool.strType, 0);
        if(type == 4){
            PurchasingDialogFragment dialog = new PurchasingDialogFragment();
            dialog.setListener(new PurchasingCallback() {
                @Override
                public void onGooglePayClicked() {
                    dialog.dismiss();
                    requestPay(3);
                }

                @Override
                public void onOtherPayClicked() {
                    dialog.dismiss();
                    requestPay(2);
                }

                @Override
                public void onCancelled() {
                    dialog.dismiss();
                    onFail(1, "onCloseDialog");
                }
            });
            dialog.show(getSupportFragmentManager(), "purchasingDialog");
        } else {
            // Without the chooser, type 3 maps to state 3 and every other type, including the
            // default 0, maps to state 2.
            requestPay(type == 3 ? 3 : 2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != billingHelper) {
            billingHelper.release();
        }
        if (null != payHelper) {
            payHelper.dispose();
        }
        // Clears the SDK's pay parameters once this purchase screen is gone.
        SPGameSdk.GAME_SDK.setPayParam(null);
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    /**
     * Only records the purchase and its signature data, so restoreUnfinishedOrders can resend the
     * receipt later. No receipt request is made here.
     */
    @Override
    public void onPaySuccess(PurchaseResult result) {
        flowOrderId = result.getFlowOrderId();
        Map<String, Object> params = new HashMap<>();
        params.put("flow_order_id", result.getFlowOrderId());
        params.put("sdk_order_id", result.getSdkOrderId());
        params.put("token", result.getToken());
        params.put("product_id", result.getProductId());
        params.put("mOriginalJson",result.getOriginalJson());
        params.put("mSignature",result.getSignature());
        orderStore.saveOrder(params);
    }

    /**
     * Records a billing-client purchase the same way, without changing flowOrderId and without
     * sending a receipt.
     */
    @Override
    public void onResultPaySuccessData(Purchase purchase) {

        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(purchase.getDeveloperPayload())){
            params.put("sdk_order_id", purchase.getDeveloperPayload());
        } else {
            params.put("sdk_order_id", sdkOrderId);
        }
        // Only the first SKU is read. For example, skus [""] stores product_id = goodsId.
        if(!TextUtils.isEmpty(purchase.getSkus().get(0))){
            params.put("product_id", purchase.getSkus().get(0));
        } else {
            params.put("product_id", goodsId);
        }
        params.put("flow_order_id", purchase.getOrderId());
        params.put("token", purchase.getPurchaseToken());
        params.put("mOriginalJson", purchase.getOriginalJson());
        params.put("mSignature", purchase.getSignature());
        orderStore.saveOrder(params);
    }

    /**
     * Sends the receipt with its signature data in a separate map. The reply arrives tagged
     * "googlePlayReceiptResult"; flowOrderId is set first so that reply removes this order.
     */
    @Override
    public void onResultOldSuccessData(PurchaseResult result) {
        if (null != result) {
            flowOrderId = result.getFlowOrderId();
            Map<String, Object> params = new HashMap<>();
            params.put("flow_order_id", result.getFlowOrderId());
            params.put("sdk_order_id", result.getSdkOrderId());
            params.put("token", result.getToken());
            params.put("product_id", result.getProductId());

            Map<String, Object> signature = new HashMap<>();
            signature.put("mOriginalJson", result.getOriginalJson());
            signature.put("mSignature", result.getSignature());

            presenter.googlePlayReceipt(params, "googlePlayReceiptResult", signature);
        }
    }




    /**
     * Same receipt request as onResultOldSuccessData, built from a billing-client Purchase, with
     * sdkOrderId and goodsId as fallbacks for an empty payload or SKU.
     */
    @Override
    public void onResultSuccessData(Purchase purchase) {
        if (null != purchase) {
            flowOrderId = purchase.getOrderId();
            Map<String, Object> params = new HashMap<String, Object>();
            if(!TextUtils.isEmpty(purchase.getDeveloperPayload())){
                params.put("sdk_order_id", purchase.getDeveloperPayload());
            } else {
                params.put("sdk_order_id", sdkOrderId);
            }
            if(!TextUtils.isEmpty(purchase.getSkus().get(0))){
                params.put("product_id", purchase.getSkus().get(0));
            } else {
                params.put("product_id", goodsId);
            }
            params.put("flow_order_id", purchase.getOrderId());
            params.put("token", purchase.getPurchaseToken());

            Map<String, Object> signature = new HashMap<String, Object>();
            signature.put("mOriginalJson", purchase.getOriginalJson());
            signature.put("mSignature", purchase.getSignature());

            presenter.googlePlayReceipt(params, "googlePlayReceiptResult", signature);
        }
    }

    /**
     * Sends the pay parameters plus the chosen state to the server. With no presenter or no
     * parameter map, the activity finishes without notifying the listener.
     */
    private void requestPay(int state) {
        if (presenter != null) {
            Map<String, Object> params = ToMapTools.objToMap(SPGameSdk.GAME_SDK.getPayParam());
            if (null != params) {
                params.put("state", state);
                presenter.pay(params);
            } else {
                AppManager.getInstance().finishActivity(PurchasingActivity.this);
            }
        } else {
            AppManager.getInstance().finishActivity(PurchasingActivity.this);
        }
    }

    /**
     * Forwards results to whichever payment path exists. Either, both or neither may be set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (thirdPartyFragment != null) {
            thirdPartyFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (payHelper != null) {
            payHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replies are dispatched by their where tag. Any code other than 200 is logged first.
     */
    @Override
    public void onSuccueesData(int requestCode, String msg, Object obj, String where) {
        super.onSuccueesData(requestCode, msg, obj, where);

        if(requestCode != 200){
            SpLog.logMessage(CodeType.COMMON_TYPE.getCodeType(requestCode));
        }
        switch (where) {
            case "payResult":
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A 200 reply carries the order. An empty third-party link means Google Play;
                // otherwise the web page is used.
                if (requestCode == 200) {
                    PurchasingBean bean = (PurchasingBean) obj;
                    sdkOrderId = bean.getSdk_order_id();
                    googlePayKey = bean.getKey();

                    String tpLink = bean.getThird_party_link();

                    if (TextUtils.isEmpty(tpLink)) {
                        //google play
                        if(bean.getGoods_list() == null){
                            return;
                        }
                        JsonObject goodsItem = bean.getGoods_list().getAsJsonObject(SPGameSdk.GAME_SDK.getPayParam().getGoods_id());
                       if(goodsItem == null){
                           return;
                       }
                        // The goods id and key are stored before billing starts.
                        orderStore.saveGoodsId(this, SPGameSdk.GAME_SDK.getPayParam().getGoods_id());
                        SPGameSdk.GAME_SDK.getPurchasingLogic().saveGpKey(this, googlePayKey);
                        goodsId = SPGameSdk.GAME_SDK.getPayParam().getGoods_id();
                        if (TextUtils.equals("1", SPGameSdk.GAME_SDK.getTokenLogic().getDefrayKey(this))) {
                            billingHelper.setOrderId(sdkOrderId);
                            // The goods entry's "subscribe" string is passed as the product type.
                            billingHelper.launchPurchase(goodsId,goodsItem.get("subscribe").getAsString());
                        } else {
                            // GooglePayManager is built and launched on a new thread. Exceptions
                            // from launchPurchase are only printed, so the listener is not told.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    payHelper = new GooglePayManager(PurchasingActivity.this, PurchasingActivity.this);
                                    payHelper.setPayload(sdkOrderId);
                                    payHelper.setProductType(goodsItem.get("subscribe").getAsString());
                                    payHelper.setProductId(SPGameSdk.GAME_SDK.getPayParam().getGoods_id());
                                    payHelper.withPublicKey(bean.getKey());

                                    try {
                                        payHelper.launchPurchase();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    } else {
                        //第三方
                        fragmentManager = getSupportFragmentManager();
                        // The web payment page is added into sp_main_content and receives the
                        // link, the SDK order id and the key as arguments.
                        fragmentTransaction = fragmentManager.beginTransaction();
                        thirdPartyFragment = new PaymentWebFragment();
                        Bundle args = new Bundle();
                        args.putString("url", bean.getThird_party_link());
                        args.putString("orderId", sdkOrderId);
                        args.putString("googlePayKey",googlePayKey);
                        thirdPartyFragment.setArguments(args);
                        fragmentTransaction.add(R.id.sp_main_content, thirdPartyFragment).commit();
                    }
                } else {
                    // A non-200 order reply shows the mapped message, reports fail and finishes.
                    ToastUtils.showShortRes(this, CodeType.COMMON_TYPE.getStringId(requestCode));
                    SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
                    AppManager.getInstance().finishActivity(this);
                }
                break;
            case "googlePlayReceiptResult":
                // On 200, the confirmed order is removed from local storage. The activity finishes
                // on either outcome.
                if (requestCode == 200) {
                    orderStore.removeOrder(flowOrderId);
                    SPGameSdk.GAME_SDK.getiPurchasingListener().success();
                } else {
                    ToastUtils.showShortRes(this, CodeType.COMMON_TYPE.getStringId(requestCode));
                    SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
                }
                AppManager.getInstance().finishActivity(this);
                break;
            default:
                // Handles replies to receipts resent by restoreUnfinishedOrders. The stored order
                // is removed whenever the reply names a non-empty flow_order_id, whatever the
                // code. Only then does the listener get the make-up success or failure.
                JsonObject object = (JsonObject) obj;
                if(object.has("flow_order_id")){
                    String flowOrderId = object.get("flow_order_id").getAsString();
                    if(!TextUtils.isEmpty(flowOrderId)){
                        orderStore.removeOrder(flowOrderId);
                    }
                }
                if (requestCode == 200) {
                    SPGameSdk.GAME_SDK.getiPurchasingListener().makeUpsuccess();
                } else {
                    SPGameSdk.GAME_SDK.getiPurchasingListener().makeUpFail();
                }
                break;
        }
    }

    @Override
    public void onSuccess(int code, String msg) {
        // Billing-side success reports success directly and finishes, with no receipt request.
        SPGameSdk.GAME_SDK.getiPurchasingListener().success();
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void onFail(int code, String msg) {
        // Also reached from cancelling the chooser. The dialog is dismissed only if it is visible.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        SpLog.logObjects(msg);
        SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }
        // Handles a return intent whose data has a "message" query parameter. "success" and "fail"
        // end the purchase; any other value, or no data, leaves the activity open.
        String messageState = intent.getData().getQueryParameter("message");
        if (TextUtils.equals("success", messageState)) {
            SPGameSdk.GAME_SDK.getiPurchasingListener().success();
            AppManager.getInstance().finishActivity(this);
        } else if (TextUtils.equals("fail", messageState)) {
            SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
            AppManager.getInstance().finishActivity(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports fail and finishes, but the key is still passed on to the superclass.
            SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
            AppManager.getInstance().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    //补发未确认的订单收据，过期订单直接移除
    private void restoreUnfinishedOrders() {
        // Both the login token and the access token must be present; if either is empty, nothing
        // is resent.
        if(TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(this))){
            return;
        }
        if(TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(this))){
            return;
        }
        JsonArray orderDetails = orderStore.getOrderDetails();
        if (orderDetails == null) {
            return;
        }
        for (JsonElement jsonElement : orderDetails) {
            JsonObject json = jsonElement.getAsJsonObject();
            // Entries saved under another user's uid are skipped. Entries without a uid are resent
            // for whoever is logged in.
            if(json.has("uid") && !TextUtils.equals(json.get("uid").getAsString(),SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(this))){
                continue;
            }
            String flowOrderId = json.get("flow_order_id").getAsString();
            if(json.has("orderTime")){
                long orderTime = json.get("orderTime").getAsLong();
                // Entries older than a day, as judged by DateUtils.isOverOneDay, are dropped
                // without resending. A missing or zero orderTime never expires.
                if(orderTime > 0 && DateUtils.isOverOneDay(orderTime)){
                    orderStore.removeOrder(flowOrderId);
                    continue;
                }
            }
            Map<String, Object> params = new HashMap<>();
            params.put("flow_order_id", json.get("flow_order_id").getAsString());
            params.put("sdk_order_id",  json.get("sdk_order_id").getAsString());
            params.put("token", json.get("token").getAsString());
            params.put("product_id", json.get("product_id").getAsString());
            Map<String, Object> signature = new HashMap<>();
            // Signature data is sent only when mOriginalJson was stored, and mSignature is then
            // read as well.
            if( json.has("mOriginalJson")){
                signature.put("mOriginalJson", json.get("mOriginalJson").getAsString());
                signature.put("mSignature", json.get("mSignature").getAsString());
            }

            // The flow order id is the where tag, so the reply reaches the default branch, which
            // removes the entry under that same id.
            presenter.googlePlayReceipt(params, flowOrderId, signature);
        }
    }
}
