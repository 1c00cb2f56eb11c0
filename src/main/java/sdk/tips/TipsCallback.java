/*
 * Single dismissal hook, passed in through each builder's withCallback.
 */
package sdk.tips;

/**
 * Callback for the tips views.
 */
public interface TipsCallback {

    void onDismiss();
}
