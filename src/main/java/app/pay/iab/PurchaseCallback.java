/*
 * Callbacks for a purchase result, a failure, and a trade state.
 */
package app.pay.iab;

public interface PurchaseCallback {
    void onPurchased(PurchaseResult purchaseResult);

    void onFail(int errorCode, String errorMsg);

    void onSuccess(int tradeState, String errorMsg);
}
