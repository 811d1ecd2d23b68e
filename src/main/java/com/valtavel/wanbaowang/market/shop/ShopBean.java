/*
 * Holds one shop record as read by Gson, with every field a String. The static factories parse
 * either a single object or a list, taken from the whole string or from the value under a named
 * key of a JSON object.
 */
package com.valtavel.wanbaowang.market.shop;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBean {

    public String id;
    public String userid;
    public String name;
    public String address;
    public String phone;
    public String worktime;
    public String headimg;
    public String information;
    public String zone;
    public String latitude;
    public String longitude;
    public String rate;
    public String images;
    public String video;
    public String haswaimai;
    public String firstkm;
    public String afterkm;
    public String addtime;
    public String isnavigation;

    /**
     * Parses the whole string as one shop object; keys with no matching field are ignored and
     * missing keys leave fields null.
     */
    public static ShopBean objectFromData(String str) {

        return new Gson().fromJson(str, ShopBean.class);
    }

    /**
     * Reads the value under key and parses it as a shop; invalid JSON or a missing key is caught
     * and gives null.
     */
    public static ShopBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), ShopBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<ShopBean> arrayShopBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic type, so Gson builds ShopBean
        // elements instead of plain maps.
        Type listType = new TypeToken<ArrayList<ShopBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Same as the single-object keyed version but for an array; on invalid JSON or a missing key
     * it returns an empty list instead of null.
     */
    public static List<ShopBean> arrayShopBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ShopBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<ShopBean>();
    }
}
