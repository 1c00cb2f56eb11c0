/*
 * Derives a request signature from the configured SDK parameters. The game ID's last digit picks
 * the prefix, and the parameters are then joined, rotated and hashed with MD5.
 */
package app.sdk.net;

import android.text.TextUtils;

import app.sdk.util.MD5Tool;

import com.zaldenia.sdk.common.manager.ConfigManager;

/**
 * 定义签名协议
 */

public class SignatureBuilder {

    /**
     * 签名计算
     */
    public String buildSign() {

        String gameId = ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId();
        if(TextUtils.isEmpty(gameId)){
            return null;
        }
        // The last character must be a digit; otherwise parseInt throws NumberFormatException.
        int gameIdLast = Integer.parseInt(gameId.substring(gameId.length() - 1, gameId.length()));
        String idPrefix = ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId();

        if(gameIdLast % 2 == 0){
            idPrefix = ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID();
        }

        String key = idPrefix + gameIdLast
                + ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey()
                + ConfigManager.CONFIG_MANAGER.getSdkParam().getFacebookAppID()
                + ConfigManager.CONFIG_MANAGER.getSdkParam().getAppsFlyerKey();
        // rotateLeft moves the first two characters to the end, so abcdefg becomes cdefgab.
        key = StringRotator.rotateLeft(key, 2);
        return MD5Tool.getMD5Str(key);
    }

}
