/*
 * Holds one published post as parsed from server JSON with Gson, with one public String per JSON
 * key, including the poster's name and avatar. HisPublish reads id, content, addtime and images.
 * The static helpers parse either one object or a list, from the whole string or from the value
 * under a key of an outer object.
 */
package com.valtavel.wanbaowang.activity.userhome;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HisPulishBean {

    public String id;
    public String userid;
    public String advclass;
    public String advclassnumber;
    public String content;
    public String isonline;
    public String addtime;
    public String comment;
    public String ispay;
    public String price;
    public String city;
    public String district;
    public String zone;
    public String town;
    public String latitude;
    public String longitude;
    public String isdelete;
    public String share;
    public String favorite;
    public String zan;
    public String points;
    /**
     * The capitalised name matters, because Gson matches the JSON key to the field name exactly.
     */
    public String Refresh;
    /**
     * A "|"-separated list of image paths, or "" when there are none; HisPublish compares it with
     * "" and splits it.
     */
    public String images;
    public String video;
    public String username;
    public String headimg;
    public String nickname;
    public String mobile;
    public String province;


    public static HisPulishBean objectFromData(String str) {

        return new Gson().fromJson(str, HisPulishBean.class);
    }

    /**
     * org.json reads the value under key as JSON text for Gson; a JSONException prints its trace
     * and yields null.
     */
    public static HisPulishBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), HisPulishBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<HisPulishBean> arrayHisPulishBeanFromData(String str) {

        // The TypeToken subclass keeps the generic element type, so Gson builds HisPulishBean
        // items rather than maps.
        Type listType = new TypeToken<ArrayList<HisPulishBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * A JSONException here yields an empty list, not null.
     */
    public static List<HisPulishBean> arrayHisPulishBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<HisPulishBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
