/*
 * Holds one saved-post record and builds it from JSON text with Gson. The public field names must
 * match the JSON keys, since Gson maps them by name. The unkeyed list parser is the one
 * MyFavoriteActivity uses for the whole server reply.
 */
package com.valtavel.wanbaowang.tabfragment.user.myfavorite;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteListBean {

    public String id;
    public String userid;
    public String latitude;
    public String city;
    public String addtime;
    public String zan;
    public String share;
    public String favorite;
    public String comment;
    public String Refresh;
    public String images;
    public String content;
    public String zone;
    public String advclass;
    public String advclassnumber;
    public String video;
    public String ispay;
    public String longitude;
    public String points;
    public String price;
    public String isdelete;
    public String isonline;
    public String headimg;
    public String nickname;
    public String district;
    public String mobile;
    public String province;
    public String town;
    public String username;

    public static MyFavoriteListBean objectFromData(String str) {

        return new Gson().fromJson(str, MyFavoriteListBean.class);
    }

    /**
     * Reads the value stored under key as text and parses that. It returns null if the outer text
     * is not a JSON object or the key is absent, because getString then throws JSONException.
     */
    public static MyFavoriteListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), MyFavoriteListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<MyFavoriteListBean> arrayMyFavoriteListBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // MyFavoriteListBean objects rather than maps.
        Type listType = new TypeToken<ArrayList<MyFavoriteListBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Unlike the single-object version, a JSONException here yields an empty list instead of null.
     */
    public static List<MyFavoriteListBean> arrayMyFavoriteListBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<MyFavoriteListBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
