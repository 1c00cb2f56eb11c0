/*
 * Methods page script may call to report payment success, failure, or open Google Pay.
 */
package app.payment.ui;

import android.webkit.JavascriptInterface;

public interface PaymentJsBridge {

    @JavascriptInterface
    void onSuccess(String orderId);

    @JavascriptInterface
    void openGooglePay();

    @JavascriptInterface
    void onFail(String erroInfo);

}
