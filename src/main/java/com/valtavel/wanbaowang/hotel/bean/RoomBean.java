/*
 * Represents a single room record parsed from JSON by Gson, whose public field names must equal
 * the JSON keys. Static helpers read one object or an array, directly or from the value under a
 * key.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomBean {
    public static RoomBean objectFromData(String str) {
        return new Gson().fromJson(str, RoomBean.class);
    }

    /**
     * Looks up key with org.json and hands its string value to Gson; on JSONException the trace is
     * printed and null returned.
     */
    public static RoomBean objectFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), RoomBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<RoomBean> arrayRoomBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<RoomBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Same keyed lookup for an array; failure of the outer lookup returns an empty list rather
     * than null.
     */
    public static List<RoomBean> arrayRoomBeanFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            Type  listType = new TypeToken<ArrayList<RoomBean>>() {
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
    public String roomtypeid;
    public String addtime;
    public String roomname;
    public String state;
    public String isonline;
    public String orderid;
}
