/*
 * Gson data holder for one shop, with every field a string filled by matching JSON names. Static
 * parsers turn a JSON object or array into ShopBeans, either from the whole text or from the value
 * under a key of an outer object. The keyed forms catch JSONException, returning null for a single
 * object and an empty list for a list.
 */
package com.valtavel.wanbaowang.advfragment.channel.firstpage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBeans {

    public  String id;
    public  String phone;
    public  String userid;
    public  String zone;
    public  String images;
    public  String video;
    public  String name;
    public  String headimg;
    public  String rate;
    public  String firstkm;
    public  String afterkm;
    public  String proxyid;
    public  String addtime;
    public  String haswaimai;
    public  String isnavigation;
    public  String information;
    public  String address;
    public  String longitude;
    public  String latitude;
    public  String province;
    public  String city;
    public  String district;
    public  String rshu;
    public  String cshu;
    public  String clshu;
    public  String gshu;
    public  String worktime;

    public  static ShopBeans objectFromData(String str) {

        return new Gson().fromJson(str, ShopBeans.class);
    }

    public  static ShopBeans objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString coerces the nested object to its JSON text, which Gson then parses a
            // second time.
            return new Gson().fromJson(jsonObject.getString(key), ShopBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public  static ArrayList<ShopBeans> arrayShopBeansFromData(String str) {

        // The TypeToken keeps the element type at runtime, so Gson builds ShopBeans elements
        // instead of generic maps.
        Type listType = new TypeToken<ArrayList<ShopBeans>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public  static List<ShopBeans> arrayShopBeansFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ShopBeans>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning an empty list rather than null lets callers iterate without a null check.
        return new ArrayList();
    }
}
