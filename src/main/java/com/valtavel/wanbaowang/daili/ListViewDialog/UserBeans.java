/*
 * Converts JSON user records into beans with public string fields using Gson. Input can be a whole
 * string or the value under one key of a JSON object, and output can be a single bean or a list.
 * The keyed variants catch JSONException, print it and fall back to null for a bean or an empty
 * list.
 */
package com.valtavel.wanbaowang.daili.ListViewDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发给列表用户的json对象转换javabeans
 */
public class UserBeans {
    public String headimg;
    public String nickname;
    public String userid;
    public String juli;
    public String wxnickname;
    public String wxheadimgurl;




    public static UserBeans objectFromData(String str) {

        return new Gson().fromJson(str, UserBeans.class);
    }

    /**
     * The value under key is taken as a string and parsed a second time. A nested object is read
     * through its text form, and a missing key throws JSONException, giving null.
     */
    public static UserBeans objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), UserBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<UserBeans> arrayUserBeansFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // UserBeans items instead of generic maps.
        Type listType = new TypeToken<ArrayList<UserBeans>>() {}.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<UserBeans> arrayUserBeansFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<UserBeans>>() {}.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON or a missing key yields an empty list rather than null, so callers can
        // iterate the result directly.
        return new ArrayList<>();
    }

}
