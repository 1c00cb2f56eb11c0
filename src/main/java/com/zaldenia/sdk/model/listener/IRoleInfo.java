/*
 * A success callback and a failure callback with no arguments, so any error detail is not passed
 * on.
 */
package com.zaldenia.sdk.model.listener;

/**
 * Result of reporting the game role to the server.
 */
public interface IRoleInfo {

    void roleInfoSuccessResult();

    void roleinfoFailResult();
}
