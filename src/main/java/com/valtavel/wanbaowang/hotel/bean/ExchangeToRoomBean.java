/*
 * Holds one room choice with its name, type, type id and price as strings. It deserializes one
 * choice, or a list of them, from JSON text with Gson, optionally from the value under a key of an
 * org.json object.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeToRoomBean {

    public String id;
    public String roomname;
    public String roomtype;
    public String roomtypeid;
    public String price;

    public static ExchangeToRoomBean objectFromData(String str) {

        return new Gson().fromJson(str, ExchangeToRoomBean.class);
    }

    public static ExchangeToRoomBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString throws JSONException when key is absent, and the catch turns that into a
            // null return.
            return new Gson().fromJson(jsonObject.getString(key), ExchangeToRoomBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<ExchangeToRoomBean> arrayExchangeToRoomBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<ExchangeToRoomBean>>() {
        }.getType();

        // Without the TypeToken, Gson would fill the list with generic maps instead of
        // ExchangeToRoomBean objects.
        return new Gson().fromJson(str, listType);
    }

    public static List<ExchangeToRoomBean> arrayExchangeToRoomBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ExchangeToRoomBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
