/*
 * Plain data holder for one log record, filled by Gson from JSON through helpers that parse a
 * single object or a list, either at the top level or under a key of a wrapping object. Gson
 * matches JSON keys to the public field names, and every field is kept as text.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelLogBeans {
    public static HotelLogBeans objectFromData(String str) {
        return new Gson().fromJson(str, HotelLogBeans.class);
    }

    /**
     * Reads the value stored under key and parses it; a missing key or invalid outer JSON prints
     * the stack trace and returns null.
     */
    public static HotelLogBeans objectFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), HotelLogBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The anonymous TypeToken subclass carries the element type that erasure would otherwise drop,
     * so Gson builds HotelLogBeans objects rather than maps.
     */
    public static ArrayList<HotelLogBeans> arrayHotelLogBeansFromData(String str) {

        Type listType = new TypeToken<ArrayList<HotelLogBeans>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Keyed list variant: on JSONException it returns an empty list instead of null, while
     * malformed content under the key still throws Gson's JsonSyntaxException.
     */
    public static List<HotelLogBeans> arrayHotelLogBeansFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<HotelLogBeans>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public String addtime;
    public String bossuid;
    public String id;
    public String isdelete;
    public String muserid;
    public String shopid;
    public String content;
    public String images;
    public String video;
    public String roomid;
    public String customerid;
    public String money;
    public String nopay;
    public String roomtypeid;
    public String nickname;
    public String headimg;


}
