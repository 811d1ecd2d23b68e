/*
 * Holds one openable room entry, including prices, state and online flag, parsed from JSON by Gson
 * into public String fields named after the JSON keys. Static helpers parse a single object or an
 * array, from the whole text or from the value under a key.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomOpenBean {
    public static RoomOpenBean objectFromData(String str) {
        return new Gson().fromJson(str, RoomOpenBean.class);
    }

    /**
     * Any JSONException from the outer object or a missing key is printed and turns into a null
     * result.
     */
    public static RoomOpenBean objectFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), RoomOpenBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Declared as List, though the token type makes Gson build an ArrayList for it.
     */
    public static List<RoomOpenBean> arrayRoomOpenBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<RoomOpenBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Keyed array variant; a failed lookup gives an empty list, so the result is non-null unless
     * the value itself parses to null.
     */
    public static List<RoomOpenBean> arrayRoomOpenBeanFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            Type  listType = new TypeToken<ArrayList<RoomOpenBean>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public String id;
    public String shopid;
    public String isdelete;
    public String bossuid;
    public String addtime;
    public String price;
    public String premoney;
    public String roomtype;
    public String state;
    public String isonline;
    public String threehoursprice;
    public String ishourroom;
    public String roomname;
    public String roomtypeid;
}
