/*
 * Receives the user's choice from the payment dialog: Google Pay, another method, or cancel.
 */
package app.payment.ui;

public interface PurchasingCallback {
    void onGooglePayClicked();

    void onOtherPayClicked();

    void onCancelled();
}
