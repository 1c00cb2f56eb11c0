/*
 * Callback that receives a single string result through onResult.
 */
package app.sdk.device;

public interface StringCallback {
    public void onResult(String result);
}
