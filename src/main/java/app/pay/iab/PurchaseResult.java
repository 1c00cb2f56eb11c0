/*
 * Parses a purchase's signed JSON once, in the constructor, into public fields, and keeps the raw
 * JSON and signature alongside them. Every getter reads those fields. The server-named getters
 * forward to the store-named ones, so both always return the same value.
 */
package app.pay.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store's billing service reports it: the signed purchase JSON, its
 * signature, and the fields read from the JSON. The server side names some fields otherwise, so
 * each of those has a second getter: flow order id = orderId, sdk order id = developerPayload,
 * token = purchaseToken, product id = sku.
 */
public class PurchaseResult {
    public String itemType;
    public String originalJson;
    public String signature;
    public String orderId;
    public String sku;
    public String developerPayload;
    public String purchaseToken;

    public PurchaseResult(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        // Parsing happens only here, so assigning originalJson later leaves orderId, sku and the
        // other fields as they were.
        JSONObject json = new JSONObject(originalJson);
        // optString returns "" for an absent key, so these fields are non-null right after
        // construction.
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
        // A "token" key wins; without it the value of "purchaseToken" is used, and "" when neither
        // is present. For example, {"purchaseToken":"abc"} gives "abc".
        purchaseToken = json.optString("token", json.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getFlowOrderId() {
        return getOrderId();
    }

    public String getSdkOrderId() {
        return getDeveloperPayload();
    }

    public String getToken() {
        return getPurchaseToken();
    }

    public String getProductId() {
        return getSku();
    }

    @Override
    public String toString() {
        return "PurchaseResult(type:" + itemType + "):" + originalJson;
    }
}
