/*
 * Gson fills the private code and message by reflection, and data stays null when the reply
 * carries none.
 */
package com.zaldenia.sdk.common.http;

/**
 * The server's reply envelope: {"code": int, "message": String, "data": T}. Success is code 200.
 */
public class Bean<T> {

    private int code;

    private String message;

    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
