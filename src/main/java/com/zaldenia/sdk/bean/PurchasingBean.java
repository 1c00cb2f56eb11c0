/*
 * Holds the data returned before a purchase, with plain accessors: a goods list as a Gson
 * JsonObject, a payment type, an order id, a product id, an outside link and a passthrough key.
 */
package com.zaldenia.sdk.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 预支付返回数据封装对象
 */

public class PurchasingBean implements Serializable {


    /**
     * goods_list : {}
     * pay_type : 1  //1表示谷歌支付
     * sdk_order_id : 2222
     * skuType: 谷歌型号参数 android.test.purchased    productID
     */

    public JsonObject goods_list;
    /**
     * A String, so a check for the sample value 1 must compare against the text "1", not the
     * number.
     */
    public String pay_type;
    public String sdk_order_id;
    public String skuType;
    public String third_party_link;
    /**
     * key:游戏内商品ID
     * 三方字符串方, 透传 (实际上是订单号)
     */
    public String key;


    /**
     * Returns the stored JsonObject itself, so any change made through the returned object shows
     * up in this bean.
     */
    public JsonObject getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(JsonObject goods_list) {
        this.goods_list = goods_list;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getSdk_order_id() {
        return sdk_order_id;
    }

    public void setSdk_order_id(String sdk_order_id) {
        this.sdk_order_id = sdk_order_id;
    }

    public String getSkuType() {
        return skuType;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public String getThird_party_link() {
        return third_party_link;
    }

    public void setThird_party_link(String third_party_link) {
        this.third_party_link = third_party_link;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
