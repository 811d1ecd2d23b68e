/*
 * Holds one customer log entry from JSON, including its text, media, coordinates, amount and nopay
 * fields. It turns JSON text into a single entry or a list, either from the whole string or from a
 * value stored under a named key.
 */
package com.valtavel.wanbaowang.customer.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLogBean {

    public String id;
    public String cid;
    public String shopid;
    public String userid;
    public String content;
    public String images;
    public String video;
    public String addtime;
    public String latitude;
    public String longitude;
    public String nickname;
    public String headimg;
    public String money;
    public String nopay;

    public static CustomerLogBean objectFromData(String str) {

        return new Gson().fromJson(str, CustomerLogBean.class);
    }

    /**
     * The key must exist in the outer object. On a JSONException the error is printed and null is
     * returned.
     */
    public static CustomerLogBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), CustomerLogBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the whole string as a JSON array of log entries using a TypeToken for the generic
     * list type.
     */
    public static ArrayList<CustomerLogBean> arrayCustomerLogBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<CustomerLogBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Reads the array found under key. A JSONException gives an empty list rather than null.
     */
    public static List<CustomerLogBean> arrayCustomerLogBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<CustomerLogBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
