/*
 * Stand-in for the host platform layer's static bridge (com.galrodex.platform.PlatformInterface),
 * which is part of the game, not of this SDK. Messages to the game go to Unity through
 * DodBaseContext.UnitySendMessage (recorded by its stand-in); the role and area values are those
 * the game has handed the platform layer through setGameData; the configuration is read from the
 * application's manifest meta-data.
 */
package com.galrodex.platform;

import android.os.Bundle;

import com.galrodex.utilities.DodBaseContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformInterface {
    /** The Unity object that receives the platform layer's messages. */
    public static final String GAME_OBJECT = "DodPlatform";

    private static final Map<String, String> GAME_DATA = new ConcurrentHashMap<>();

    /** Kept by the platform layer when the game reports its role (keys: roleID, roleName, ...). */
    public static void setGameData(String key, String value) {
        if (value == null) {
            GAME_DATA.remove(key);
        } else {
            GAME_DATA.put(key, value);
        }
    }

    /** A meta-data value as a string (numbers and booleans too), or null if absent. */
    public static String readMetaString(Bundle metaData, String key) {
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        return String.valueOf(metaData.get(key));
    }

    public static String GetDodSdkCfg(String key) {
        return readMetaString(PlatformConfig.GetMetaData(), key);
    }

    public static void sendU3dMessage(String method, JSONObject message) {
        DodBaseContext.UnitySendMessage(GAME_OBJECT, method, message.toString());
    }

    public static void PlatformToGameLogout() {
        sendU3dMessage("PlatformToGameLogout", new JSONObject());
    }

    public static void onLoginCancel(JSONObject message) {
        sendU3dMessage("onLoginCancel", message);
    }

    public static void onLoginSuccess(JSONObject message) {
        sendU3dMessage("onLoginSuccess", message);
    }

    public static void onPaySuccess(JSONObject message) {
        sendU3dMessage("onPaySuccess", message);
    }

    public static void onPayCancel(int code) {
        sendU3dMessage("onPayCancel", put(new JSONObject(), "code", code));
    }

    public static void OnPlatformExit(boolean exit) {
        sendU3dMessage("OnPlatformExit", put(new JSONObject(), "exit", exit));
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static String getRoleID() {
        return GAME_DATA.get("roleID");
    }

    public static String getRoleName() {
        return GAME_DATA.get("roleName");
    }

    public static String getLevel() {
        return GAME_DATA.get("level");
    }

    public static String getAreaID() {
        return GAME_DATA.get("areaID");
    }

    public static String getAreaName() {
        return GAME_DATA.get("areaName");
    }

    public static String getRoleCreateTime() {
        return GAME_DATA.get("roleCreateTime");
    }

    public static String getVipLv() {
        return GAME_DATA.get("vipLv");
    }

    public static String getRMBVal() {
        return GAME_DATA.get("rmbVal");
    }

    public static String getGameUnionName() {
        return GAME_DATA.get("gameUnionName");
    }
}
