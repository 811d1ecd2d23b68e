/*
 * Combines a shop's location and contact fields with one room type's pricing and media fields in a
 * single String-only record parsed from JSON with Gson. Readers parse either the whole string or
 * the text under a key of a JSON object, for one bean or a list; keyed forms return null or an
 * empty list when the key is missing.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopRoomBean {

    public String province;
    public String city;
    public String zone;
    public String district;
    public String address;
    public String latitude;
    public String longitude;
    public String name;
    public String phone;
    public String images;
    public String userid;
    public String headimg;
    public String video;
    public String information;
    public String id;
    public String shopid;
    public String price;
    public String premoney;
    public String threehoursprice;
    public String ishourroom;
    public String isnavigation;
    public String isonline;
    public String addtime;
    public String isdelete;
    public String onlineroomshu;
    public String roomvideo;
    public String roomtype;
    public String roomimages;
    public String markprice;
    public String roominformation;
    public String bossuid;
    /**
     * Fields absent from the JSON stay null, since Gson only sets the keys it finds by name.
     */
    public String worktime;

    public static ShopRoomBean objectFromData(String str) {

        return new Gson().fromJson(str, ShopRoomBean.class);
    }
    public static ShopRoomBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), ShopRoomBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<ShopRoomBean> arrayShopRoomBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<ShopRoomBean>>() {
        }.getType();

        // Declared as List but built as an ArrayList through the TypeToken; null or empty input
        // gives null.
        return new Gson().fromJson(str, listType);
    }

    public static List<ShopRoomBean> arrayShopRoomBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ShopRoomBean>>() {
            }.getType();

            // JSONException from a missing key is caught and logged by printStackTrace; a
            // malformed nested value raises an unchecked Gson exception that passes to the caller.
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
