/*
 * A plain holder for a bill summary parsed from JSON by Gson, with its public fields filled by
 * matching names. Static helpers parse one object or a list, either from the whole string or from
 * the string stored under a given key of a JSON object.
 */
package com.valtavel.wanbaowang.customer.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerBillBean {

    public String moneys;
    public String muserid;
    public String time;
    public String nopay;
    public String wxnickname;


    public static ManagerBillBean objectFromData(String str) {

        return new Gson().fromJson(str, ManagerBillBean.class);
    }

    /**
     * If str is not a JSON object or the key is missing, the JSONException is printed and null is
     * returned.
     */
    public static ManagerBillBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), ManagerBillBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<ManagerBillBean> arrayManagerBillBeanFromData(String str) {

        // TypeToken captures the generic list type, which a class literal cannot express.
        Type listType = new TypeToken<ArrayList<ManagerBillBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * On a JSONException this returns an empty list instead of null, unlike the single-object
     * variant.
     */
    public static List<ManagerBillBean> arrayManagerBillBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ManagerBillBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

}
