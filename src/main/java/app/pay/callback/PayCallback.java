/*
 * Declares the outcome events of both purchase paths. Each path reports through its own pair of
 * success methods and shares onFail and onFinish.
 */
package app.pay.callback;

import app.pay.iab.PurchaseResult;

import com.android.billingclient.api.Purchase;

/**
 * Receives the results of both Google Play paths: GooglePayManager (in-app billing v3, with
 * PurchaseResult) and BillingClientUtils (Play Billing Library, with Purchase).
 */
public interface PayCallback {
    /** v3: a purchase was paid and verified, before it is consumed. */
    void onPaySuccess(PurchaseResult purchaseResult);

    /** v3: a purchase was consumed and is ready to be reported to the server. */
    void onResultOldSuccessData(PurchaseResult purchaseResult);

    /** Play Billing: a purchase was paid, before it is consumed or acknowledged. */
    void onResultPaySuccessData(Purchase purchase);

    /** Play Billing: a purchase was consumed or acknowledged and is ready to be reported. */
    void onResultSuccessData(Purchase purchase);

    void onSuccess(int code, String purchaseToken);

    /**
     * code is the billing library's or the client's response code; message is a short readable
     * reason.
     */
    void onFail(int code, String message);

    /** Nothing was left to consume. */
    void onFinish();
}
