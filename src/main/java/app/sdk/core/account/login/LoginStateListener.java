/*
 * Single-method callback for reacting when the login state changes.
 */
package app.sdk.core.account.login;

public interface LoginStateListener {
    void onLoginStateChanged();
}
