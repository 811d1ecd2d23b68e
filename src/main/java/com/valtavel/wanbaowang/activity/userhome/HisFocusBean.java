/*
 * Holds one followed user's data as parsed from server JSON with Gson, whose public fields take
 * the JSON keys of the same names. Four static helpers parse either a single object or a list,
 * from the whole string or from the value under a key of an outer JSON object.
 */
package com.valtavel.wanbaowang.activity.userhome;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HisFocusBean {

    public String userid;
    public String addtime;
    public String isguanzhu;
    public String wxnickname;
    public String wxheadimgurl;
    public String nickname;
    public String headimg;


    /**
     * Gson maps JSON keys onto fields by name; keys with no matching field are ignored, and
     * missing keys leave the field null.
     */
    public static HisFocusBean objectFromData(String str) {

        return new Gson().fromJson(str, HisFocusBean.class);
    }

    /**
     * The outer string is parsed with org.json and the value under key is read back as JSON text
     * for Gson. Bad JSON or a missing key prints the stack trace and returns null.
     */
    public static HisFocusBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), HisFocusBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<HisFocusBean> arrayHisFocusBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds HisFocusBean objects rather than maps.
        Type listType = new TypeToken<ArrayList<HisFocusBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * On a JSONException this overload returns an empty list rather than null.
     */
    public static List<HisFocusBean> arrayHisFocusBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<HisFocusBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
