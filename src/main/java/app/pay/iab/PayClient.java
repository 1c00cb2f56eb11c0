/*
 * Runs the v3 billing flow in stages. startSetup binds the service and checks support. Only then
 * may queryInventory, consumeAsync and launchPurchaseFlow be called, and handleActivityResult
 * completes a purchase that the buy screen returns. Background work is queued on one single-thread
 * executor, and results are posted back through deliver, which drops them once dispose has run.
 * The pending purchase is held in three fields between launchPurchaseFlow and
 * handleActivityResult, so only one purchase flow can be awaited at a time.
 */
package app.pay.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.pay.callback.SignatureVerifier;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's client of the store's in-app billing (v3) service: it binds the service, queries the
 * owned purchases and product details, launches the buy intent, reads its result and consumes
 * purchases. Store calls run one after another on a worker thread; every listener is called on
 * the main thread. Purchases whose signature doesn't match the public key are dropped.
 */
public class PayClient {
    /**
     * The API level passed on every service call, including the support checks.
     */
    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Codes of the store
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    // Codes of this client
    public static final int ERROR_REMOTE = -1001;
    public static final int ERROR_BAD_RESPONSE = -1002;
    public static final int ERROR_VERIFICATION_FAILED = -1003;
    public static final int ERROR_SEND_INTENT_FAILED = -1004;
    public static final int ERROR_USER_CANCELLED = -1005;
    public static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int ERROR_MISSING_TOKEN = -1007;
    public static final int ERROR_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int ERROR_INVALID_CONSUMPTION = -1010;

    public interface SetupListener {
        void onSetupFinished(PayResult result);
    }

    public interface QueryListener {
        void onQueryFinished(PayResult result, PayInventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(PurchaseResult purchase, PayResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(PayResult result, PurchaseResult purchase);
    }

    private Context context;
    private String publicKey;
    private boolean debugLog;
    /**
     * These are volatile because they cross threads. The worker writes subscriptionSupported and
     * the main thread reads it; the service callbacks set service and the worker reads it; dispose
     * sets disposed, which both threads check.
     */
    private volatile boolean subscriptionSupported;
    private volatile boolean disposed;
    private volatile IInAppBillingService service;
    private ServiceConnection connection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so store calls never overlap and run in the order they were queued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    // The purchase flow waiting for its activity result
    private int purchaseRequestCode;
    private String purchaseItemType;
    private PurchaseListener purchaseListener;

    public PayClient(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so binding and unbinding do not depend on the
        // caller's activity.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    private void log(String msg) {
        if (debugLog) {
            Log.d("PayClient", msg);
        }
    }

    /** Binds the store's billing service and checks that it sells in-app items (and subscriptions). */
    public void startSetup(final SetupListener listener) {
        if (disposed) {
            throw new IllegalStateException("PayClient was disposed");
        }
        // Once the service is bound, a repeated call reports OK without rebinding. The answer is
        // still posted rather than called inline.
        if (service != null) {
            deliver(new Runnable() {
                public void run() {
                    listener.onSetupFinished(new PayResult(RESULT_OK, "already set up"));
                }
            });
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, so no listener fires.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    deliver(new Runnable() {
                        public void run() {
                            listener.onSetupFinished(new PayResult(RESULT_BILLING_UNAVAILABLE, "no billing service"));
                        }
                    });
                    return;
                }
                // isBillingSupported is a synchronous remote call, so it runs on the worker
                // instead of in this main-thread callback.
                worker.execute(new Runnable() {
                    public void run() {
                        final PayResult result = checkBillingSupport();
                        deliver(new Runnable() {
                            public void run() {
                                listener.onSetupFinished(result);
                            }
                        });
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                log("billing service disconnected");
                // With service cleared, checkReady throws for any later store call.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            // A SecurityException from bindService is treated the same as a failed bind.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // connection is cleared so that dispose does not unbind a service that was never
            // bound.
            connection = null;
            deliver(new Runnable() {
                public void run() {
                    listener.onSetupFinished(new PayResult(RESULT_BILLING_UNAVAILABLE, "billing service unavailable on device"));
                }
            });
        }
    }

    private PayResult checkBillingSupport() {
        String packageName = context.getPackageName();
        try {
            int code = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (code != RESULT_OK) {
                return new PayResult(code, "in-app billing v3 not supported");
            }
            // Subscription support is optional. A non-OK answer only clears the flag, and setup
            // still succeeds.
            subscriptionSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == RESULT_OK;
            log("setup done, subscriptions " + (subscriptionSupported ? "" : "not ") + "supported");
            return new PayResult(RESULT_OK, "setup successful");
        } catch (RemoteException e) {
            return new PayResult(ERROR_REMOTE, "remote exception during setup");
        }
    }

    public boolean isSubscriptionSupported() {
        return subscriptionSupported;
    }

    private void checkReady() {
        // This is the precondition of every public store call: startSetup has connected and
        // dispose has not run. Breaking it throws on the caller's thread, not through the
        // listener.
        if (disposed || service == null) {
            throw new IllegalStateException("PayClient is not set up");
        }
    }

    /** Reads the owned purchases and, if asked, the details of them and of moreSkus. */
    public void queryInventory(final boolean querySkuDetails, final List<String> moreSkus, final QueryListener listener) {
        checkReady();
        worker.execute(new Runnable() {
            public void run() {
                final PayInventory inventory = new PayInventory();
                PayResult result;
                try {
                    // The steps stop at the first non-OK code, and that code becomes the result.
                    // The inventory filled so far is still delivered with it.
                    int code = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (code == RESULT_OK && subscriptionSupported) {
                        code = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    if (code == RESULT_OK && querySkuDetails) {
                        code = querySkuDetails(inventory, ITEM_TYPE_INAPP, moreSkus);
                        if (code == RESULT_OK && subscriptionSupported) {
                            code = querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSkus);
                        }
                    }
                    result = new PayResult(code, code == RESULT_OK ? "inventory refreshed" : "error refreshing inventory");
                } catch (RemoteException e) {
                    result = new PayResult(ERROR_REMOTE, "remote exception while refreshing inventory");
                } catch (JSONException e) {
                    result = new PayResult(ERROR_BAD_RESPONSE, "error parsing JSON response while refreshing inventory");
                }
                final PayResult finalResult = result;
                deliver(new Runnable() {
                    public void run() {
                        listener.onQueryFinished(finalResult, inventory);
                    }
                });
            }
        });
    }

    /**
     * Pages through the owned purchases. Each reply may carry INAPP_CONTINUATION_TOKEN, which is
     * passed back to fetch the next page until the token is null or empty. For example, a first
     * page that returns a token and a second that returns none means two calls. A non-OK code on
     * any page ends the loop with that code.
     */
    private int queryPurchases(PayInventory inventory, String itemType) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
            int code = responseCode(owned);
            if (code != RESULT_OK) {
                return code;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are matched by index, so a missing list or a length mismatch
            // rejects the whole reply.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return ERROR_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // Only purchases whose signature verifies are added. The rest are logged and
                // skipped without failing the query.
                if (verified(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new PurchaseResult(itemType, dataList.get(i), signatureList.get(i)));
                } else {
                    log("purchase with a bad signature left out: " + dataList.get(i));
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return RESULT_OK;
    }

    private int querySkuDetails(PayInventory inventory, String itemType, List<String> moreSkus) throws RemoteException, JSONException {
        // The query covers the owned skus of this type plus moreSkus, without duplicates. For
        // example, owned [a, b] and moreSkus [b, c] query [a, b, c]. moreSkus is added to both the
        // in-app and the subscription query.
        ArrayList<String> skus = new ArrayList<>(inventory.getSkusOfType(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing to ask about, no call is made and the step counts as OK.
        if (skus.isEmpty()) {
            return RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        int code = responseCode(details);
        if (code != RESULT_OK) {
            return code;
        }
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        if (detailsList == null) {
            return ERROR_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            inventory.addSkuDetails(new PayProduct(itemType, json));
        }
        return RESULT_OK;
    }

    /** Consumes an owned in-app purchase so that it can be bought again; subscriptions can't be. */
    public void consumeAsync(final PurchaseResult purchase, final ConsumeListener listener) {
        checkReady();
        worker.execute(new Runnable() {
            public void run() {
                PayResult result;
                // Type and token are checked on the worker, so even these errors reach the
                // listener posted, like every other result of this method.
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new PayResult(ERROR_INVALID_CONSUMPTION, "items of type " + purchase.getItemType() + " can't be consumed");
                } else if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
                    result = new PayResult(ERROR_MISSING_TOKEN, "no purchase token for " + purchase.getSku());
                } else {
                    try {
                        int code = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getPurchaseToken());
                        result = new PayResult(code, code == RESULT_OK ? "consumed " + purchase.getSku() : "error consuming " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new PayResult(ERROR_REMOTE, "remote exception while consuming " + purchase.getSku());
                    }
                }
                final PayResult finalResult = result;
                deliver(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        });
    }

    /**
     * Opens the store's buy screen for sku; its result comes back through the activity's
     * onActivityResult, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final PurchaseListener listener, String payload) {
        checkReady();
        // Unlike the other calls, every failure in this method calls the listener directly on the
        // caller's thread instead of through deliver.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionSupported) {
            listener.onPurchaseFinished(new PayResult(ERROR_SUBSCRIPTIONS_NOT_AVAILABLE, "subscriptions are not available"), null);
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
            int code = responseCode(buy);
            if (code != RESULT_OK) {
                listener.onPurchaseFinished(new PayResult(code, "unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            if (buyIntent == null) {
                listener.onPurchaseFinished(new PayResult(ERROR_BAD_RESPONSE, "no buy intent for " + sku), null);
                return;
            }
            // The request code, type and listener are stored only once the intent is ready, just
            // before the buy screen starts. handleActivityResult matches the result against them.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            listener.onPurchaseFinished(new PayResult(ERROR_SEND_INTENT_FAILED, "failed to send the buy intent"), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new PayResult(ERROR_REMOTE, "remote exception while starting the purchase"), null);
        }
    }

    /**
     * Reads the buy screen's result. Returns false when the result is not that of the pending
     * purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one that arrives when no flow is waiting, is left
        // for the caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // The listener is cleared before any call to it, so each flow is answered once.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new PayResult(ERROR_BAD_RESPONSE, "no data in the purchase result"), null);
            return true;
        }
        // getExtras may be null. responseCode then reads it as OK, and the outcome rests on
        // resultCode alone.
        int code = responseCode(data.getExtras());
        if (resultCode == Activity.RESULT_OK && code == RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            PurchaseResult purchase = null;
            try {
                if (purchaseData != null && signature != null) {
                    purchase = new PurchaseResult(purchaseItemType, purchaseData, signature);
                }
            } catch (JSONException e) {
                purchase = null;
            }
            if (purchase == null) {
                listener.onPurchaseFinished(new PayResult(ERROR_BAD_RESPONSE, "bad purchase data"), null);
                return true;
            }
            if (!verified(purchaseData, signature)) {
                // A failed verification still hands the parsed purchase to the listener, along
                // with the error code.
                listener.onPurchaseFinished(new PayResult(ERROR_VERIFICATION_FAILED, "signature verification failed for " + purchase.getSku()), purchase);
                return true;
            }
            listener.onPurchaseFinished(new PayResult(RESULT_OK, "purchase successful"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new PayResult(code, "problem purchasing the item"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new PayResult(ERROR_USER_CANCELLED, "user canceled"), null);
        } else {
            listener.onPurchaseFinished(new PayResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "unknown purchase response"), null);
        }
        return true;
    }

    private boolean verified(String signedData, String signature) {
        try {
            return SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (IOException e) {
            log("bad public key: " + e.getMessage());
            return false;
        }
    }

    /** The store leaves RESPONSE_CODE out when it is OK; it may send it as an int or a long. */
    private int responseCode(Bundle bundle) {
        // For example, a RESPONSE_CODE of 7 stored as a long gives 7, a String value gives
        // ERROR_BAD_RESPONSE, and a missing key gives RESULT_OK.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : ERROR_BAD_RESPONSE;
    }

    private void deliver(final Runnable callback) {
        mainHandler.post(new Runnable() {
            public void run() {
                // disposed is checked when the post runs, not when it is queued, so results
                // already queued at dispose are dropped too.
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }

    /** Unbinds the store's service; no listener is called afterwards. */
    public void dispose() {
        // disposed is set first, so a worker task still running and a connection that arrives late
        // both see it. shutdown lets queued tasks finish, but deliver drops their results.
        disposed = true;
        purchaseListener = null;
        worker.shutdown();
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                log("service was not bound");
            }
            connection = null;
        }
        service = null;
    }

    /**
     * Turns a code from either range into short text for logs or messages. An unknown code is
     * returned with its number.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case RESULT_OK: return "OK";
            case RESULT_USER_CANCELED: return "user canceled";
            case RESULT_SERVICE_UNAVAILABLE: return "network connection is down";
            case RESULT_BILLING_UNAVAILABLE: return "billing unavailable";
            case RESULT_ITEM_UNAVAILABLE: return "item unavailable";
            case RESULT_DEVELOPER_ERROR: return "developer error";
            case RESULT_ERROR: return "error";
            case RESULT_ITEM_ALREADY_OWNED: return "item already owned";
            case RESULT_ITEM_NOT_OWNED: return "item not owned";
            case ERROR_REMOTE: return "remote exception";
            case ERROR_BAD_RESPONSE: return "bad response received";
            case ERROR_VERIFICATION_FAILED: return "purchase signature verification failed";
            case ERROR_SEND_INTENT_FAILED: return "send intent failed";
            case ERROR_USER_CANCELLED: return "user cancelled";
            case ERROR_UNKNOWN_PURCHASE_RESPONSE: return "unknown purchase response";
            case ERROR_MISSING_TOKEN: return "missing token";
            case ERROR_SUBSCRIPTIONS_NOT_AVAILABLE: return "subscriptions not available";
            case ERROR_INVALID_CONSUMPTION: return "invalid consumption attempt";
            default: return "unknown response code " + code;
        }
    }
}
