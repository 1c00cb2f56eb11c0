/*
 * Single-method callback that receives the full response text and nothing about status or errors.
 */
package sdk.core.lib.module.network;

/**
 * Receives the body of a NetRequest as text, on the main thread.
 */
public interface StringCallback {
    void onResponse(String text);
}
