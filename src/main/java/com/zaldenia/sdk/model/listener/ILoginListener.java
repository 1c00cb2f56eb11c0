/*
 * Callbacks for login outcomes: close, failure, success with user id and token, logout, and email
 * binding results.
 */
package com.zaldenia.sdk.model.listener;

public interface ILoginListener {

    void loginClose();

    void loginFail();

    void loginSuccess(String userId, String token);

    void logOut();

    void resultBindEmailSuccess();

    void resultBindEmailFail();

}
