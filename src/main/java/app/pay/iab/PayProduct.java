/*
 * Holds one product's raw JSON and item type, reading productId from it once when the object is
 * built.
 */
package app.pay.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one product (SKU), as its billing service returns them in JSON.
 */
public class PayProduct {
    public String itemType;
    public String json;
    public String productId;

    public PayProduct(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        // A missing productId gives "" rather than null; only text that isn't a JSON object throws
        // JSONException.
        productId = new JSONObject(json).optString("productId");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "PayProduct:" + json;
    }
}
