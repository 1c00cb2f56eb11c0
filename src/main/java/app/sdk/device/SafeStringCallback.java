/*
 * Callback that receives one string; its onValue may throw UnsatisfiedLinkError or
 * SecurityException.
 */
package app.sdk.device;

public interface SafeStringCallback {
    public void onValue(String result) throws UnsatisfiedLinkError,SecurityException;
}
