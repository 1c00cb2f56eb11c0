/*
 * Logging helpers that write to Android's log under one tag. Every method first reads the log_on
 * flag from SPGameSdk.GAME_SDK's init bean on each call and writes nothing unless it equals "1".
 * The methods differ only in message layout and log level.
 */
package app.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaldenia.sdk.SPGameSdk;

import java.util.Map;

public class SpLog {
    public static final String TAG = "ZaldeNia";

    /**
     * Each argument is followed by a space, and a null argument prints as "null"; an empty
     * argument list logs a fixed placeholder.
     */
    public static final void logArgs(@NonNull Object... args) {
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1")) {
            if (args != null && args.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (Object obj : args) {
                    builder.append(obj).append(" ");
                }
                Log.i(TAG, builder.toString());
            } else {
                Log.i(TAG, "args is empty");
            }
        }
    }

    /**
     * Formats and logs exactly as logArgs does.
     */
    public static final void logObjects(@NonNull Object... objects) {
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1")) {
            if (objects != null && objects.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (Object obj : objects) {
                    builder.append(obj).append(" ");
                }
                Log.i(TAG, builder.toString());
            } else {
                Log.i(TAG, "args is empty");
            }
        }
    }

    /**
     * Logs a request name and its raw result at info level.
     */
    public static void logResponse(String call, String result) {
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1")) {
            Log.i(TAG, "===>请求结果（" + call + "）:  " + result);
        }

    }

    public static void logDebug(String tag, String msg) {
        if (!TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1")) {
            return;
        }
        // The tag gets the TAG prefix unless it already equals TAG, e.g. "Net" logs under
        // "ZaldeNiaNet".
        Log.d(TAG.equals(tag) ? tag : TAG + tag, "===>" + msg);
    }

    public static void logH5Call(String call, String params) {
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1")) {
            Log.i(TAG, "===>H5调用Android（" + call + "） 参数:  " + params);
        }
    }

    /**
     * Builds "method:  message?k1=v1&k2=v2" at error level; the counter puts "&" only between
     * entries, and their order follows the map's iteration order.
     */
    public static void logError(String method, String message, Map<String, String> params) {
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1")) {
            StringBuilder sb = new StringBuilder();
            sb.append(method).append(":  ").append(message);
            if (params != null && params.size() > 0) {
                sb.append("?");
                int i = 0;
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue();
                    sb.append(entry.getKey()).append("=").append(value);
                    if (i < params.size() - 1)
                        sb.append("&");
                    i++;
                }
            }
            Log.e(TAG, "===>" + sb.toString());
        }
    }

    /**
     * Joins the status code and message with a hyphen after the request name.
     */
    public static void logFailure(String call, int statusCode, String message) {
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1")) {
            Log.i(TAG, "===>请求结果（" + call + "）:  失败码" + statusCode + "-" + message);
        }
    }

    /**
     * Prefixes the message with "===>" and logs it at info level.
     */
    public static void logMessage(String message) {
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1")) {
            Log.i(TAG, "===>" + message);
        }
    }

}
