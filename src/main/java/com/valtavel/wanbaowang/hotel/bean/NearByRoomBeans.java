/*
 * Holds one nearby-room listing parsed from JSON by Gson, with static helpers for a single object
 * or an array, given either as the whole text or as the value under a key of an outer object.
 * Values are stored exactly as text and interpreted by callers.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearByRoomBeans {
    public static NearByRoomBeans objectFromData(String str) {
        return new Gson().fromJson(str, NearByRoomBeans.class);
    }

    /**
     * Wraps the keyed lookup in org.json first; a JSONException from bad outer text or a missing
     * key is printed and null is returned.
     */
    public static NearByRoomBeans objectFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), NearByRoomBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty input string makes Gson return null here rather than an empty list.
     */
    public static ArrayList<NearByRoomBeans> arrayNearByRoomBeansFromData(String str) {

        Type listType = new TypeToken<ArrayList<NearByRoomBeans>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Keyed array variant; JSONException falls back to an empty ArrayList, but Gson parse errors
     * inside the value are not caught.
     */
    public static List<NearByRoomBeans> arrayNearByRoomBeansFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            Type  listType = new TypeToken<ArrayList<NearByRoomBeans>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Prices, flags such as ishourroom and isonline, and counts such as onlineroomshu all arrive
     * as text; Gson leaves a field null when its key is absent.
     */
    public String id;
    public String shopid;
    public String isdelete;
    public String address;
    public String latitude;
    public String longitude;
    public String worktime;
    public String information;
    public String images;
    public String video;
    public String threehoursprice;
    public String ishourroom;
    public String province;
    public String city;
    public String district;
    public String markprice;
    public String addtime;
    public String roomtype;
    public String premoney;
    public String price;
    public String isonline;
    public String roominformation;
    public String bossuid;
    public String roomvideo;
    public String roomimages;
    public String onlineroomshu;
    public String zone;
    public String name;
    public String phone;
    public String headimg;
}
