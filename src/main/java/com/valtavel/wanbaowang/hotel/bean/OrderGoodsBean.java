/*
 * Describes one goods line of an order, mapped by Gson from JSON onto public String fields of the
 * same names. Static helpers parse one object or a list, either from the full text or from the
 * value under a given key.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGoodsBean {
    public static OrderGoodsBean objectFromData(String str) {
        return new Gson().fromJson(str, OrderGoodsBean.class);
    }

    /**
     * A missing key or invalid outer JSON is reported by printing the stack trace and yields null.
     */
    public static OrderGoodsBean objectFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), OrderGoodsBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<OrderGoodsBean> arrayOrderGoodsBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<OrderGoodsBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Returns an empty list on JSONException, so only Gson syntax errors in the nested value
     * escape as exceptions.
     */
    public static List<OrderGoodsBean> arrayOrderGoodsBeanFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            Type  listType = new TypeToken<ArrayList<OrderGoodsBean>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public String id;
    public String shopid;
    public String addtime;
    public String goodsid;
    public String muserid;
    public String customerid;
    /**
     * Quantity and amounts stay text; callers must parse goodsshu, price and money before
     * computing with them.
     */
    public String goodsshu;
    public String nopay;
    public String isdelete;
    public String price;
    public String money;
    public String orderid;
    public String goodsname;
    public String goodsimg;
}
