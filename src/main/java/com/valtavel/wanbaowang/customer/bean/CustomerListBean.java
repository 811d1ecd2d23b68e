/*
 * Holds one customer record from JSON and turns JSON text into a single record or a list, either
 * from the whole string or from a value stored under a named key.
 */
package com.valtavel.wanbaowang.customer.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListBean {

    public String id;
    public String shopid;
    public String company;
    public String name;
    public String rank;
    public String address;
    public String beizhu;
    public String mobile;
    public String sex;
    public String age;
    public String agetime;
    public String addtime;
    public String isdelete;
    public String headimg;
    public String muserid;

    public static CustomerListBean objectFromData(String str) {

        return new Gson().fromJson(str, CustomerListBean.class);
    }

    /**
     * The key must exist in the outer object. On a JSONException the error is printed and null is
     * returned.
     */
    public static CustomerListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), CustomerListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the whole string as a JSON array of customer records using a TypeToken for the
     * generic list type.
     */
    public static ArrayList<CustomerListBean> arrayCustomerBeansFromData(String str) {

        Type listType = new TypeToken<ArrayList<CustomerListBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Reads the array found under key. A JSONException gives an empty list rather than null.
     */
    public static List<CustomerListBean> arrayCustomerBeansFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<CustomerListBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
