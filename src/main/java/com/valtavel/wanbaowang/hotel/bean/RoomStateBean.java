/*
 * Describes one room type together with the state of each room belonging to it, read from JSON
 * through Gson. The outer object carries the type id, name and price, and Gson fills its roomdata
 * list from a JSON array of per-room objects into the nested RoomdataBean type. Both types offer
 * the same four readers: whole-string or keyed parsing, for one object or a list; keyed forms open
 * the text as a JSONObject and parse only the value under the key.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomStateBean {

    public String roomtypeid;
    public String roomtype;
    public String price;
    /**
     * Null when the JSON has no roomdata key; Gson fills it directly while parsing the outer
     * object, without calling the nested readers below.
     */
    public ArrayList<RoomdataBean> roomdata;

    public static RoomStateBean objectFromData(String str) {

        return new Gson().fromJson(str, RoomStateBean.class);
    }
    public static RoomStateBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), RoomStateBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the outer text is not a JSON object or the key is absent.
        return null;
    }

    public static ArrayList<RoomStateBean> arrayRoomStateBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<RoomStateBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<RoomStateBean> arrayRoomStateBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<RoomStateBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Static, so Gson can create instances without an enclosing RoomStateBean, whether as roomdata
     * elements or through its own readers.
     */
    public static class RoomdataBean {

        public String id;
        public String bossuid;
        public String shopid;
        public String orderid;
        public String roomtypeid;
        public String premoney;
        public String state;
        public String addtime;
        public String isonline;
        public String isdelete;
        public String roomname;
        public String roomtype;
        public String price;
        public static RoomdataBean objectFromData(String str) {

            return new Gson().fromJson(str, RoomdataBean.class);
        }
        public static RoomdataBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                return new Gson().fromJson(jsonObject.getString(key), RoomdataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static ArrayList<RoomdataBean> arrayRoomdataBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<RoomdataBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public static List<RoomdataBean> arrayRoomdataBeanFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<RoomdataBean>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same empty-list fallback as the outer reader, so callers can iterate the result
            // without a null check.
            return new ArrayList<>();
        }
    }
}
