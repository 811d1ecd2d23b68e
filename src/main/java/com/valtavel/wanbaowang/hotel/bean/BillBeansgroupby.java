/*
 * Holds one grouped bill record, with an aggregated moneys field and a time field, and
 * deserializes it from JSON text with Gson. It can read the text directly or take the value under
 * a key of an org.json object.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillBeansgroupby {

    public String id;
    public String moneys;
    public String time;
    public String muserid;
    public String nickname;
    public String nopay;
    public String customerid;
    public String name;

    public static BillBeansgroupby objectFromData(String str) {

        return new Gson().fromJson(str, BillBeansgroupby.class);
    }

    public static BillBeansgroupby objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // A missing key or unparseable outer text ends in the catch below and a null result.
            return new Gson().fromJson(jsonObject.getString(key), BillBeansgroupby.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<BillBeansgroupby> arrayBillBeansgbFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type at runtime. Gson needs
        // it to build BillBeansgroupby objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<BillBeansgroupby>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<BillBeansgroupby> arrayBillBeansFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<BillBeansgroupby>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failure here yields an empty list, unlike the single-object variant's null.
        return new ArrayList<>();
    }
}
