/*
 * Reads JSON text into DailiBean records with Gson, either from the whole string or from the
 * string stored under a named key of an outer JSON object. Gson fills the public String fields by
 * matching JSON member names.
 */
package com.valtavel.wanbaowang.tabfragment.user.zonedaili;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailiBean {

    public String id;
    public String muserid;
    public String userid;
    public String answer;
    public String sheng;
    public String shi;
    public String quxian;
    public String addtime;
    public String content;
    public String state;
    public String starttime;
    public String endtime;
    public String isdelete;

    public static DailiBean objectFromData(String str) {

        return new Gson().fromJson(str, DailiBean.class);
    }

    /**
     * Two-step parse: org.json reads the outer object and getString takes the value at key, which
     * Gson then parses. A missing key or malformed outer JSON throws JSONException, which is
     * printed and yields null.
     */
    public static DailiBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), DailiBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<DailiBean> arrayDailiBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<DailiBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Same two-step parse as the keyed single reader, but a JSONException yields an empty list
     * instead of null, so callers can iterate the result directly.
     */
    public static List<DailiBean> arrayDailiBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<DailiBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
