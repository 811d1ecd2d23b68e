/*
 * Holds one customer record as public String fields and builds it, or a list of them, from JSON
 * text with Gson. The keyed variants first parse the outer text with org.json and read the member
 * under key as text, then hand that text to Gson. If the outer parse or the key lookup throws
 * JSONException, the single-object variant returns null and the list variant returns an empty
 * list.
 */
package com.valtavel.wanbaowang.customer.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//客户
public class CustomerBean {
    /**
     * Every field is a String, so Gson stores numeric JSON values as their text, and any member
     * absent from the JSON stays null.
     */
    public String id;
    public String muserid;
    public String shopid;
    public String headimg;
    public String name;
    public String company;
    public String mobile;
    public String sex;
    public String age;
    public String agetime;
    public String address;
    public String latitude;
    public String longitude;
    public String rank;
    public String beizhu;
    public String addtime;
    public String isdelete;

    public static CustomerBean CustomerBeanFromData(String str) {
        return new Gson().fromJson(str, CustomerBean.class);
    }

    public static CustomerBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), CustomerBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static List<CustomerBean> arrayCustomerBeanFromData(String str) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<CustomerBean> type, which
        // erasure would otherwise drop, so Gson builds CustomerBean elements.
        Type listType = new TypeToken<ArrayList<CustomerBean>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    public static List<CustomerBean> arrayCustomerBeanFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<CustomerBean>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
