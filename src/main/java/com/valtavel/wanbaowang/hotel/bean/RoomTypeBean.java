/*
 * Holds one room type's settings as String fields and builds it, or a list of it, from JSON text
 * with Gson, either from the whole string or from the value under a named key of a JSON object.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomTypeBean {

    public String roominformation;
    public String id;
    public String name;
    public String roomtype;
    public String roomimages;
    public String roomvideo;
    public String shopid;
    public String addtime;
    public String bossuid;
    public String isonline;
    public String isdelete;
    public String markprice;
    public String price;
    public String premoney;
    public String threehoursprice;
    public String ishourroom;
    /**
     * Every field is a String, so Gson stores JSON numbers such as prices as their text and
     * callers must parse them before doing arithmetic.
     */
    public String onlineroomshu;

    public static RoomTypeBean objectFromData(String str) {

        return new Gson().fromJson(str, RoomTypeBean.class);
    }
    public static RoomTypeBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), RoomTypeBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null here means the key was missing or the outer text was not a JSON object.
        return null;
    }

    public static ArrayList<RoomTypeBean> arrayRoomTypeBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<RoomTypeBean>>() {
        }.getType();

        // The result is an ArrayList because the TypeToken names that concrete type.
        return new Gson().fromJson(str, listType);
    }

    public static List<RoomTypeBean> arrayRoomTypeBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<RoomTypeBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
