/*
 * Holds one record as public String fields and builds it from JSON with Gson, either from the
 * whole text or from the member under a named key of an outer JSON object. The keyed forms read
 * that member with org.json's getString before Gson parses it, and the list forms use a TypeToken
 * so Gson builds an ArrayList of this type.
 */
package com.valtavel.wanbaowang.tabfragment.user.myproxy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YearFeeBeans {

    /**
     * Field names double as JSON keys for Gson, so renaming a field stops it from being filled.
     */
    public String id;
    public String userid;
    public String empower;
    public String level;
    public String addtime;
    public String starttime;
    public String endtime;
    public String paytime;
    public String ispay;
    public String fee;
    public String nickname;
    public String wxnickname;
    public String wxheadimgurl;
    public String headimg;


    public static YearFeeBeans objectFromData(String str) {

        return new Gson().fromJson(str, YearFeeBeans.class);
    }

    /**
     * A missing key or a non-object input raises JSONException, which is printed and yields null.
     */
    public static YearFeeBeans objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), YearFeeBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<YearFeeBeans> arrayYearFeeBeansFromData(String str) {

        Type listType = new TypeToken<ArrayList<YearFeeBeans>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<YearFeeBeans> arrayYearFeeBeansFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // Captures the full generic list type for Gson.
            Type listType = new TypeToken<ArrayList<YearFeeBeans>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failure gives an empty list rather than null.
        return new ArrayList();
    }

}
