/*
 * Converts beans to and from JSON text through the one Gson instance HttpConfig shares, so stored
 * text uses the same field names as request bodies.
 */
package app.sdk.util;

import com.zaldenia.sdk.common.http.HttpConfig;

/**
 * JSON text of the SDK's beans, for keeping them in preferences.
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return HttpConfig.HttpConfig.getGson().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return HttpConfig.HttpConfig.getGson().fromJson(json, type);
    }
}
