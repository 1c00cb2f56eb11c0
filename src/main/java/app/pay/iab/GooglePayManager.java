/*
 * Runs a Google Play in-app purchase through PayClient and reports each outcome to a PayCallback.
 * withPublicKey must run first to create the client, and the caller sets productId, productType
 * and payload before calling launchPurchase. launchPurchase sets up the client and queries the
 * inventory for productId. If a verified purchase of that SKU is already owned, it is consumed;
 * otherwise the purchase flow is launched. A verified new purchase goes to onPaySuccess and is
 * then consumed; consumeListener reports the final result. queryOwnedItems consumes leftover owned
 * purchases, and the host Activity must forward its results to onActivityResult.
 */
package app.pay.iab;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.pay.callback.PayCallback;
import app.pay.callback.SignatureVerifier;

import app.sdk.util.SpLog;

import com.zaldenia.sdk.SPGameSdk;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {
    /**
     * Request code given to launchPurchaseFlow; the purchase screen's answer returns through
     * onActivityResult.
     */
    public final static int PAY_REQUEST_CODE = 10001;
    /**
     * A weak reference, so the manager does not keep the Activity alive; getActivity returns null
     * once it is collected, and both withPublicKey and verifyPurchase use that Activity.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Null until withPublicKey runs and again after dispose; launchPurchase and queryOwnedItems
     * call startSetup on it without a null check.
     */
    public PayClient payClient;
    public String productId = "";
    public PayCallback payListener;
    /**
     * The caller passes "1" for a subscription; queryListener replaces the value with "subs" or
     * "inapp" before launching the flow.
     */
    public String productType;
    /**
     * SKU details saved by the last single-SKU query; nothing in this class reads them.
     */
    public PayProduct product;
    public String payload;

    /**
     * Receives the single-SKU inventory query that launchPurchase starts.
     */
    public PayClient.QueryListener queryListener = new PayClient.QueryListener() {
        @Override
        public void onQueryFinished(PayResult result, PayInventory inv) {
            if (result.isFailure()) {
                reportFailure(0, "Google 签名不对！");
                SpLog.logDebug("onQueryInventoryFinished", "query inventory fail");
            } else {
                // An owned purchase of the same SKU was never consumed, so it is verified and
                // consumed instead of being bought again, and consumeListener reports the result.
                PurchaseResult purchase = inv.getPurchase(productId);
                product = inv.getSkuDetails(productId);
                if (purchase != null) {
                    if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                        payClient.consumeAsync(purchase, getConsumeListener());
                    } else {
                        reportFailure(0, "Google 签名不对！");
                    }
                } else {
                    // TextUtils.equals is null-safe, so an unset type ends up as "inapp"; only the
                    // exact value "1" gives "subs".
                    if (!TextUtils.equals(getProductType(), "1")) {
                        productType = "inapp";
                    } else {
                        productType = "subs";
                    }
                    payClient.launchPurchaseFlow(getActivity(),
                            productId, getProductType(), PAY_REQUEST_CODE, getPurchaseListener(),
                            getPayload());
                }
            }
        }
    };
    /**
     * Receives the query from queryOwnedItems; each verified purchase gets its own consumeAsync,
     * so the callback can receive several consume results, and onFinish fires only when nothing is
     * consumed.
     */
    public PayClient.QueryListener queryAllListener = new PayClient.QueryListener() {
        @Override
        public void onQueryFinished(PayResult result, PayInventory inv) {
            if (result.isSuccess()) {
                List<PurchaseResult> ownedItems = inv.getPurchases();
                if (ownedItems != null) {
                    List<PurchaseResult> verifiedItems = new ArrayList<>();
                    for (PurchaseResult item : ownedItems) {
                        // Items that are null or fail verification are skipped and remain owned.
                        if (item != null && verifyPurchase(item.getOriginalJson(), item.getSignature())) {
                            verifiedItems.add(item);
                        }
                    }
                    if (!verifiedItems.isEmpty()) {
                        for (PurchaseResult item : verifiedItems) {
                            payClient.consumeAsync(item, getConsumeListener());
                        }
                    } else {
                        getPayListener().onFinish();
                    }
                } else {
                    getPayListener().onFinish();
                }
            }
        }
    };
    /**
     * One instance serves every consumeAsync call, from both queries and from the purchase flow.
     */
    public PayClient.ConsumeListener consumeListener = new PayClient.ConsumeListener() {
        @Override
        public void onConsumeFinished(PurchaseResult purchase, PayResult result) {
            SpLog.logMessage("respone:" + result.getCode() + ",msg:"
                    + result.getMessage());
            SpLog.logMessage("消耗商品: " + purchase + ",\n result: " + result);
            if (result.isSuccess()) {
                SpLog.logDebug("onConsumeFinished", "消耗成功");
                getPayListener().onResultOldSuccessData(purchase);
            } else {
                SpLog.logDebug("onConsumeFinished", "消耗失败");
                // Consume failures bypass reportFailure and use code 20, unlike the code 0 that
                // reportFailure callers pass.
                getPayListener().onFail(20, "fail");
            }
        }
    };
    /**
     * Receives the purchase screen's result through payClient after onActivityResult forwards it.
     */
    public PayClient.PurchaseListener purchaseListener = new PayClient.PurchaseListener() {

        @Override
        public void onPurchaseFinished(PayResult result, PurchaseResult purchase) {
            SpLog.logDebug("OnIabPurchaseFinishedListener", " respone:" + result.getCode() + ",msg:"
                    + result.getMessage());
            // Both a failed result and a failed signature check enter this branch; the inner test
            // separates them.
            if (result.isFailure()
                    || (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature()))) {
                if (result.isFailure()) {
                    // Code -1005 gets the cancel message; other failure codes are split on whether
                    // a purchase object came back.
                    if (result.getCode() == -1005) {
                        reportFailure(0, "取消购买");
                    } else {
                        if (purchase != null) {
                            SpLog.logMessage("Google 签名不对！");
                            reportFailure(0, "Google 签名不对！");
                        } else {
                            reportFailure(0, "购买失败");
                        }
                    }
                } else {
                    // A successful result whose signature did not verify against the key.
                    SpLog.logDebug("GooglePayTools sdK", "支付秘钥不相同");
                    reportFailure(0, "请检查支付秘钥");
                }
            } else {
                // onPaySuccess fires before consumption. A subscription can't be consumed, so it
                // is reported at once. A purchase whose SKU differs from productId is not
                // consumed here and stays owned until queryOwnedItems consumes it.
                getPayListener().onPaySuccess(purchase);
                // A subscription is reported through onResultOldSuccessData right after
                // onPaySuccess, so the caller gets both calls for the same purchase.
                if (PayClient.ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
                    getPayListener().onResultOldSuccessData(purchase);
                } else if (purchase.getSku().equals(productId)) {
                    payClient.consumeAsync(purchase, getConsumeListener());
                }
            }
        }
    };

    /**
     * No PayClient is created here; withPublicKey has to follow.
     */
    public GooglePayManager(Activity activity, PayCallback payCallback) {
        this.activityRef = new WeakReference<>(activity);
        this.payListener = payCallback;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public PayCallback getPayListener() {
        return payListener;
    }

    public String getProductType() {
        return productType;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * Creates a fresh client from the Activity's base context and the given key, with debug
     * logging on, and returns this so calls can be chained; it fails if the Activity has already
     * been collected.
     */
    public GooglePayManager withPublicKey(String key) {
        payClient = new PayClient(getActivity().getBaseContext(), key);
        payClient.enableDebugLog(true);
        return this;
    }

    public PayClient.QueryListener getQueryListener() {
        return queryListener;
    }

    public PayClient.QueryListener getQueryAllListener() {
        return queryAllListener;
    }

    public PayClient.ConsumeListener getConsumeListener() {
        return consumeListener;
    }

    public PayClient.PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    /**
     * Sets up the client, then queries owned items so that queryAllListener can consume them.
     */
    public void queryOwnedItems() {
        PayClient.SetupListener mSetupListener = new PayClient.SetupListener() {
            public void onSetupFinished(PayResult result) {
                SpLog.logDebug("onIabSetupFinished", "respone:" + result.getCode() + ",msg:"
                        + result.getMessage());
                try {
                    if (result.isSuccess()) {
                        if (payClient != null) {
                            // Setup success alone is not enough: without subscription support the
                            // query is refused and a failure is reported.
                            if (payClient.isSubscriptionSupported()) {
                                List<String> skuList = new ArrayList<>();
                                // The SKU queried comes from the SDK's purchasing logic, not from
                                // productId.
                                skuList.add(SPGameSdk.GAME_SDK.getPurchasingLogic().getGoodsId());
                                payClient.queryInventory(true, skuList, getQueryAllListener());
                            } else {
                                reportFailure(0, "this devices unsupport this kind of pay  ,there was a problem2:\n "
                                        + result.getMessage());
                            }
                        } else {
                            reportFailure(0, "connect fail ,the IabHelper is null now");
                        }
                    } else {
                        reportFailure(0, "IabHelper setup fail,"
                                + result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportFailure(0, e.getMessage());
                }
            }
        };
        payClient.startSetup(mSetupListener);

    }

    /**
     * Sets up the client and queries only productId; queryListener then decides whether to consume
     * or launch.
     */
    public void launchPurchase() {
        PayClient.SetupListener mSetupListener = new PayClient.SetupListener() {
            public void onSetupFinished(PayResult result) {
                SpLog.logDebug("onIabSetupFinished", "respone:" + result.getCode() + ",msg:"
                        + result.getMessage());

                try {
                    if (result.isSuccess()) {
                        if (payClient != null) {
                            if (payClient.isSubscriptionSupported()) {
                                SpLog.logDebug("onIabSetupFinished", "拉起支付");
                                List<String> skuList = new ArrayList<>();
                                skuList.add(productId);
                                payClient.queryInventory(true, skuList, getQueryListener());
                            } else {
                                reportFailure(0, "this devices unsupport this kind of pay  ,there was a problem2:\n "
                                        + result.getMessage());
                            }
                        } else {
                            reportFailure(0, "connect fail ,the IabHelper is null now");
                        }
                    } else {
                        reportFailure(0, "IabHelper setup fail,"
                                + result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportFailure(0, e.getMessage());
                }
            }
        };
        payClient.startSetup(mSetupListener);
    }

    /**
     * 验证购买发票
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The verification key comes from the SDK's purchasing logic for the current Activity;
            // an IOException counts as a failed verification.
            return SignatureVerifier.verify(SPGameSdk.GAME_SDK.getPurchasingLogic().getGpKey(getActivity()), signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Releases the client and clears it; withPublicKey must run again before any further setup.
     */
    public void dispose() {
        if (payClient != null) {
            payClient.dispose();
            payClient = null;
        }
    }

    /**
     * onFail is called only if a callback was given; the message is passed on to logError either
     * way.
     */
    private void reportFailure(int code, String messageToUser) {
        if (payListener != null) {
            payListener.onFail(code, messageToUser);
        }
        logError(messageToUser);
    }

    /**
     * The host Activity must call this from its own onActivityResult, or the purchase listener
     * never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payClient != null) {
            payClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void logError(String msg) {
    }
}
