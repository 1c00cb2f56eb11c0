/*
 * Drives Play purchases through callbacks only. connect builds a new client with this object as
 * its purchase listener. A purchase asked for before the client is ready is parked in
 * pendingLaunch and launched from the setup callback. Product details are always fetched before
 * the billing flow opens. A paid purchase, an already-owned answer and a restore all end in
 * finish, which settles the purchase and reports it through payCallback. release ends the
 * connection and drops any parked purchase.
 */
package app.pay.base;

import android.app.Activity;
import android.util.Log;

import app.pay.callback.PayCallback;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Google Play purchases through the Play Billing Library. setActivity connects for a purchase
 * (launchPurchase); bindActivity connects and hands on the purchases the user owns and were never
 * consumed (restore). A paid purchase goes to onResultPaySuccessData, is consumed (in-app) or
 * acknowledged (subscription), then goes to onResultSuccessData; failures go to onFail.
 */
public class BillingClientUtils implements PurchasesUpdatedListener {
    private static final String TAG = "BillingClientUtils";

    public Activity activity;
    public PayCallback payCallback;
    public BillingClient billingClient;
    public String orderId;
    /** A purchase asked for before the connection was ready: {sku, skuType}. */
    public String[] pendingLaunch;
    /** The type (inapp or subs) of the product being bought. */
    public String launchSkuType;
    /**
     * Set by bindActivity and cleared when restore starts after a successful setup, so a later
     * reconnect made for a parked purchase does not restore again.
     */
    public boolean restoreOnConnect;
    /**
     * True while a startConnection waits for its setup or disconnect callback. launchPurchase
     * reads it so it does not start a second connection.
     */
    public boolean connecting;

    public void setActivity(Activity activity) {
        connect(activity, false);
    }

    public void bindActivity(Activity activity) {
        connect(activity, true);
    }

    /**
     * The restore flag is set before connecting because onBillingSetupFinished reads it.
     * enablePendingPurchases lets pending purchases reach onPurchasesUpdated, where they are
     * reported as "purchase pending".
     */
    private void connect(Activity activity, boolean restore) {
        this.activity = activity;
        restoreOnConnect = restore;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startConnection();
    }

    private void startConnection() {
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                connecting = false;
                // The parked purchase is taken and cleared first, so this setup launches or fails
                // it exactly once, whatever the outcome.
                String[] launch = pendingLaunch;
                pendingLaunch = null;
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // Only a purchase waiting for the connection fails with it.
                    Log.w(TAG, "billing setup failed: " + result.getResponseCode() + " " + result.getDebugMessage());
                    if (launch != null) {
                        fail(result);
                    }
                    return;
                }
                // Restore is started before the parked purchase is launched; both then continue
                // asynchronously.
                if (restoreOnConnect) {
                    restoreOnConnect = false;
                    restore();
                }
                if (launch != null) {
                    querySkuAndLaunch(launch[0], launch[1]);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared here. Nothing reconnects until the next launchPurchase
                // finds the client not ready.
                connecting = false;
                Log.w(TAG, "billing service disconnected");
            }
        });
    }

    public void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    /** The SDK's order id, sent with the purchase as the obfuscated account id. */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** Buys sku: a subscription when subscribe is "1", else an in-app item. */
    public void launchPurchase(String sku, String subscribe) {
        // Any other value, including null, gives an in-app purchase.
        String skuType = "1".equals(subscribe) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        if (billingClient.isReady()) {
            querySkuAndLaunch(sku, skuType);
        } else {
            // Launched once connected; a connection that failed or dropped is tried again.
            pendingLaunch = new String[]{sku, skuType};
            if (!connecting) {
                startConnection();
            }
        }
    }

    private void querySkuAndLaunch(final String sku, String skuType) {
        // Stored so that onPurchasesUpdated knows whether to acknowledge or consume. It holds the
        // type of the most recent launch only.
        launchSkuType = skuType;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(result);
                    return;
                }
                // A product the store does not know comes back as OK with no details. It is
                // reported as ITEM_UNAVAILABLE, with the sku in the message.
                if (details == null || details.isEmpty()) {
                    payCallback.onFail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "no product " + sku);
                    return;
                }
                BillingFlowParams.Builder flow = BillingFlowParams.newBuilder().setSkuDetails(details.get(0));
                if (orderId != null) {
                    flow.setObfuscatedAccountId(orderId);
                }
                BillingResult launched = billingClient.launchBillingFlow(activity, flow.build());
                // launchBillingFlow only reports whether the purchase screen opened; the purchase
                // itself arrives later in onPurchasesUpdated. An item already owned is settled
                // through restore instead of failing.
                if (launched.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    restore();
                } else if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(launched);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // With no callback the update is ignored entirely, so nothing is consumed or acknowledged
        // from here.
        if (payCallback == null) {
            return;
        }
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A purchase in any other state is reported to onFail with the OK code and is left
                // unsettled.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    payCallback.onResultPaySuccessData(purchase);
                    // Every purchase in the list is settled by the type of the most recent launch.
                    finish(purchase, BillingClient.SkuType.SUBS.equals(launchSkuType));
                } else {
                    payCallback.onFail(code, "purchase pending");
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            restore();
        } else {
            fail(result);
        }
    }

    /** Hands on every paid purchase that was never consumed or acknowledged. */
    private void restore() {
        // One-element arrays let the anonymous listeners update shared counters. answers counts
        // the two query replies (in-app and subs), and found records whether any purchase was
        // settled. For example, if in-app returns one unconsumed item and subs none, found is true
        // and onFinish is not called. If both return nothing, the second reply calls onFinish.
        final int[] answers = {0};
        final boolean[] found = {false};
        for (final String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            final boolean subscription = BillingClient.SkuType.SUBS.equals(skuType);
            billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                    // A failed query still counts as an answer, so onFinish can fire even when one
                    // of the queries errored.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            // An owned in-app item was never consumed; a subscription is done
                            // once acknowledged.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && !(subscription && purchase.isAcknowledged())) {
                                found[0] = true;
                                finish(purchase, subscription);
                            }
                        }
                    }
                    if (++answers[0] == 2 && !found[0] && payCallback != null) {
                        payCallback.onFinish();
                    }
                }
            });
        }
    }

    /** Consumes an in-app purchase or acknowledges a subscription, then reports it. */
    private void finish(final Purchase purchase, boolean subscription) {
        // After release the client is null, and the purchase is left unsettled.
        if (billingClient == null) {
            return;
        }
        if (subscription) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    finished(result, purchase);
                }
            });
        } else {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    finished(result, purchase);
                }
            });
        }
    }

    /**
     * Each settled purchase is reported on its own. A failed consume or acknowledge goes to onFail
     * with the library's code.
     */
    private void finished(BillingResult result, Purchase purchase) {
        if (payCallback == null) {
            return;
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            payCallback.onResultSuccessData(purchase);
        } else {
            fail(result);
        }
    }

    private void fail(BillingResult result) {
        Log.w(TAG, "billing failed: " + result.getResponseCode() + " " + result.getDebugMessage());
        if (payCallback != null) {
            payCallback.onFail(result.getResponseCode(), result.getDebugMessage());
        }
    }

    /**
     * After this, billingClient is null, so launchPurchase needs a fresh setActivity or
     * bindActivity first.
     */
    public void release() {
        pendingLaunch = null;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
