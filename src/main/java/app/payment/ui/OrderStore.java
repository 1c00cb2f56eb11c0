/*
 * Keeps purchase state in one preferences file: single string values for the goods id, a key and
 * an order id, plus a list of order records stored as one JSON string of the form
 * {"jsonOrder":[...]}. saveOrder and removeOrder each read that whole string, change the parsed
 * array and write the whole string back. Methods without a Context parameter take the application
 * context from the SDK singleton, so the SDK must be set up before they are called.
 */
package app.payment.ui;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.util.SpPrefs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.util.Iterator;
import java.util.Map;

public class OrderStore {
    /**
     * Preferences file used by every read and write in this class; the key fields below name
     * entries inside it.
     */
    public String prefsFile = "gp_file";
    public String gpKeyKey = "gp_key";

    public String goodsIdKey = "goods_id";

    /**
     * Only read here, through getOrderId; no method in this class writes this key.
     */
    public String orderIdKey = "sdk_orderId";

    public String amountKey = "sdk_amount";

    /**
     * Entry holding the serialized order list, shared by getOrderDetails, saveOrder and
     * removeOrder.
     */
    public String detailKey = "sdk_detail";

    public void saveGoodsId(Context mContext, String goodsId) {
        SpPrefs.getInstance().putValue(prefsFile, goodsIdKey, goodsId, mContext);
    }

    public void saveGpKey(Context mContext, String gpKey) {
        SpPrefs.getInstance().putValue(prefsFile, gpKeyKey, gpKey, mContext);
    }



    public String getOrderId(Context mContext) {
        return SpPrefs.getInstance().getString(prefsFile, orderIdKey, mContext);
    }

    /**
     * Same lookup as getGoodsIdFor, but with the application context, so no Activity is needed.
     */
    public String getGoodsId() {
        return SpPrefs.getInstance().getString(prefsFile, goodsIdKey, SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
    }

    public String getGoodsIdFor(Context mContext) {
        return SpPrefs.getInstance().getString(prefsFile, goodsIdKey, mContext);
    }



    public String getGpKey(Context mContext) {
        return SpPrefs.getInstance().getString(prefsFile, gpKeyKey, mContext);
    }

    /**
     * 读取保存的 {"jsonOrder":[...]} 中的订单数组
     */
    public JsonArray getOrderDetails() {
        String jsonOrder = SpPrefs.getInstance().getString(prefsFile, detailKey, SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        // With nothing saved yet, the result is null rather than an empty array, so callers must
        // check for null.
        if (TextUtils.isEmpty(jsonOrder)) {
            return null;
        }
        JsonObject jsonObject = HttpConfig.HttpConfig.getGson().fromJson(jsonOrder, JsonObject.class);
        if (jsonObject == null) {
            return null;
        }
        JsonArray jsonOrderArr = jsonObject.getAsJsonArray("jsonOrder");
        if (jsonOrderArr == null) {
            return null;
        }
        return jsonOrderArr;
    }

    /**
     * Appends one order record: the map goes through a Gson round trip to become a JsonObject,
     * then gains orderTime in epoch milliseconds and uid from getUserUuid.
     */
    public void saveOrder(Map<String, Object> orderDetail) {
        String sOrderDetail = HttpConfig.HttpConfig.getGson().toJson(orderDetail);
        JsonObject jsOrderDetail = HttpConfig.HttpConfig.getGson().fromJson(sOrderDetail, JsonObject.class);
        jsOrderDetail.addProperty("orderTime", System.currentTimeMillis());
        jsOrderDetail.addProperty("uid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        String orderDetailStr = SpPrefs.getInstance().getString(prefsFile, detailKey, SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        // First order ever: builds {"jsonOrder":[record]} from scratch.
        if (TextUtils.isEmpty(orderDetailStr)) {
            JsonObject jsonObject = new JsonObject();
            JsonArray orderDetails = new JsonArray();
            orderDetails.add(jsOrderDetail);
            jsonObject.add("jsonOrder", orderDetails);
            SpPrefs.getInstance().putValue(prefsFile, detailKey, jsonObject.toString(), SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        } else {
            // Otherwise the record goes at the end of the existing array, so records keep save
            // order and repeated orders are not merged.
            JsonObject jsonObject = HttpConfig.HttpConfig.getGson().fromJson(orderDetailStr, JsonObject.class);
            JsonArray jsonArray = jsonObject.getAsJsonArray("jsonOrder");
            jsonArray.add(jsOrderDetail);
            jsonObject.add("jsonOrder", jsonArray);
            SpPrefs.getInstance().putValue(prefsFile, detailKey, jsonObject.toString(), SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        }
    }

    /**
     * 根据订单ID删除关联订单
     */
    public void removeOrder(String orderId) {
        String orderDetailStr = SpPrefs.getInstance().getString(prefsFile, detailKey, SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        if (TextUtils.isEmpty(orderDetailStr)) {
            return;
        }
        JsonObject jsonObject = HttpConfig.HttpConfig.getGson().fromJson(orderDetailStr, JsonObject.class);
        if (jsonObject == null) {
            return;
        }
        JsonArray jsonArray = jsonObject.getAsJsonArray("jsonOrder");
        if (jsonArray == null) {
            return;
        }
        // Rebuilds the array from every record whose flow_order_id differs from orderId, so all
        // matches are dropped, not only the first.
        JsonArray reset = new JsonArray();
        Iterator iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            JsonObject order = ((JsonElement) iterator.next()).getAsJsonObject();
            String flowOrderId = order.get("flow_order_id").getAsString();
            if (TextUtils.equals(flowOrderId, orderId)) {

            } else {
                reset.add(order);
            }
        }
        // The rebuilt array is always written back: an unknown id rewrites the same list, and
        // removing the last record leaves an empty jsonOrder array rather than no entry.
        jsonObject.add("jsonOrder", reset);
        SpPrefs.getInstance().putValue(prefsFile, detailKey, jsonObject.toString(), SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
    }

}
