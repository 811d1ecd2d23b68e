/*
 * Holds one hotel customer record as string fields and converts JSON text into one customer or a
 * list of customers with Gson. The keyed variants read the nested value under key from an org.json
 * object before deserializing it.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBean {

    public String id;
    public String shopid;
    public String name;
    public String mobile;
    public String sex;
    public String company;
    public String cardid;
    public String rank;
    public String beizhu;
    public String age;
    public String addtime;
    public String headimg;
    public String isdelete;
    public String birthtime;
    public String muserid;
    public String address;

    /**
     * Fields absent from the JSON stay null, and a null str gives a null result.
     */
    public static CustomerBean objectHotelCustomerFromData(String str) {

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

    /**
     * Both list methods declare List, though Gson builds an ArrayList from the TypeToken.
     */
    public static List<CustomerBean> arrayCustomerBeanFromData(String str) {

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
        // Returns an empty list on a JSONException, so callers can iterate without a null check.
        return new ArrayList<>();
    }
}
