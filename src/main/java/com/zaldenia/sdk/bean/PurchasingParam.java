/*
 * Gathers the inputs of an in-app purchase request: amount, passthrough extension, game order id,
 * role id, level and name, goods id and name, server id and name, and the user's uuid. Every field
 * is a String with a plain getter and setter. None is checked, trimmed or defaulted, so a caller
 * gets back exactly what was set, or null.
 */
package com.zaldenia.sdk.bean;

import java.io.Serializable;

/**
 * 内购接口参数
 */

public class PurchasingParam implements Serializable {

    /**
     *  amount : 99
     *  extension : CP回调时透传的参数
     *  game_order_id : 游戏方的订单id
     *  game_role_id : 角色ID
     *  game_role_level : 角色等级
     *  game_role_name : 角色名称
     *  goods_id : 商品id
     *  goods_name : 商品名称
     *  server_id : 伺服器id
     *  server_name : 伺服器名称
     *  uuid : 用戶的uuid
     */
    public String amount;
    /**
     * Stored as given for the passthrough described above. No length or format is enforced.
     */
    public String extension;
    public String game_order_id;
    public String game_role_id;
    /**
     * A String like the other fields, so levels compare as text: "10" sorts before "9" unless they
     * are parsed first.
     */
    public String game_role_level;
    public String game_role_name;
    public String goods_id;
    public String goods_name;
    public String server_id;
    public String server_name;
    /**
     * A separate value with nothing here tying it to LoginBean.uuid. It is null until set.
     */
    public String uuid;

    /**
     * Kept as text such as "99" and neither parsed nor checked here. A value like "abc" goes
     * through unchanged, so any numeric use has to parse it.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getGame_order_id() {
        return game_order_id;
    }

    public void setGame_order_id(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public String getGame_role_id() {
        return game_role_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public String getGame_role_level() {
        return game_role_level;
    }

    public void setGame_role_level(String game_role_level) {
        this.game_role_level = game_role_level;
    }

    public String getGame_role_name() {
        return game_role_name;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
