/*
 * Turns a parameter map into a Gson JsonObject and adds "sign". buildPurchaseBody reuses build and
 * then attaches a second map as a nested object.
 */
package app.sdk.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.util.Map;

/**
 * Builds the JSON bodies the APIs post: the caller's parameters plus the app signature "sign".
 */
public class RequestBuilder2 {

    public static JsonObject build(Map<String, Object> params) {
        JsonElement tree = HttpConfig.HttpConfig.getGson().toJsonTree(params);
        // A null map serializes to JSON null rather than an object, so an empty object is used and
        // the body still carries sign.
        JsonObject body = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        // sign is added after the params, so it replaces any "sign" key they contain.
        body.addProperty("sign", SPGameSdk.GAME_SDK.getParamsEncryptionUtils().buildSign());
        return body;
    }

    /**
     * A purchase body: the order parameters, with the store receipt (mOriginalJson, mSignature;
     * empty when none was kept) nested under "receipt".
     */
    public static JsonObject buildPurchaseBody(Map<String, Object> params, Map<String, Object> payload) {
        JsonObject body = build(params);
        body.add("receipt", HttpConfig.HttpConfig.getGson().toJsonTree(payload));
        return body;
    }
}
