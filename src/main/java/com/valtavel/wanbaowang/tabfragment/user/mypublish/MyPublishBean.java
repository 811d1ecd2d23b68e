/*
 * Holds one published post as returned by the server and builds it from JSON text with Gson. Gson
 * fills the public fields by matching JSON keys to field names exactly, including the capitalised
 * Refresh. Since every field is a String, callers compare flags such as isonline with text like
 * "1". The keyed variants first read the value stored under key in an outer object and parse that
 * instead.
 */
package com.valtavel.wanbaowang.tabfragment.user.mypublish;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishBean {

    public String id;
    public String userid;
    public String advclassnumber;
    public String addtime;
    public String advclass;
    public String favorite;
    public String comment;
    public String share;
    public String points;
    public String isdelete;
    public String price;
    public String ispay;
    public String Refresh;
    public String isonline;
    public String zone;
    public String username;
    public String mobile;
    public String nickname;
    public String headimg;
    public String province;
    public String city;
    public String district;
    public String video;
    public String content;
    public String images;
    public String zan;
    public String latitude;
    public String longitude;
    public String town;
    public static MyPublishBean objectFromData(String str) {

        return new Gson().fromJson(str, MyPublishBean.class);
    }

    public static MyPublishBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), MyPublishBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<MyPublishBean> arrayMyPublishBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic ArrayList<MyPublishBean> type, which
        // a plain class literal would lose to erasure.
        Type listType = new TypeToken<ArrayList<MyPublishBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<MyPublishBean> arrayMyPublishBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<MyPublishBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();


    }

}
