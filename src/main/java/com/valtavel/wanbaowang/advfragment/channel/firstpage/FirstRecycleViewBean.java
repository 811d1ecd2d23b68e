/*
 * Maps one feed item's JSON to public String fields, and offers Gson helpers that parse either a
 * single item or a list, taken from the whole string or from the value under a named key of a JSON
 * object. The keyed variants catch JSONException and then return null or an empty list.
 */
package com.valtavel.wanbaowang.advfragment.channel.firstpage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstRecycleViewBean {

    public String id;
    public String video;
    public String nickname;
    public String userid;
    public String headimg;
    public String isguanzhu;
    public String zone;
    public String town;
    public String district;
    public String city;
    public String province;
    public String zan;
    public String comment;
    public String favorite;
    public String share;
    public String images;
    public String username;
    public String mobile;
    public String content;
    public String isonline;
    public String isdelete;
    /**
     * Gson matches field names exactly, so this field reads the JSON key "Refresh" with a capital
     * R.
     */
    public String Refresh;
    public String addtime;
    public String longitude;
    public String latitude;
    public String points;
    public String price;
    public String advclass;
    public String advclassnumber;
    public String ispay;

    public static FirstRecycleViewBean objectFromData(String str) {

        return new Gson().fromJson(str, FirstRecycleViewBean.class);
    }

    public static FirstRecycleViewBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString returns the value under key as text, so a nested object is turned back
            // into a string and then parsed again by Gson.
            return new Gson().fromJson(jsonObject.getString(key), FirstRecycleViewBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<FirstRecycleViewBean> arrayFirstRecycleViewBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic type ArrayList<FirstRecycleViewBean>,
        // so Gson builds beans instead of untyped maps.
        Type listType = new TypeToken<ArrayList<FirstRecycleViewBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<FirstRecycleViewBean> arrayFirstRecycleViewBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<FirstRecycleViewBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned when str is not a JSON object or has no value under key.
        return new ArrayList();
    }

}
