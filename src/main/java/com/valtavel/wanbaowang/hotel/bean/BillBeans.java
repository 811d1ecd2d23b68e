/*
 * Holds one bill entry as plain string fields and builds one entry or a list of entries from JSON
 * text with Gson. The keyed variants first parse the whole text as an org.json object, then hand
 * Gson the value stored under key.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillBeans {

    public String id;
    public String money;
    public String muserid;
    public String nickname;
    public String addtime;
    public String nopay;
    public String customerid;
    public String name;

    public static BillBeans objectFromData(String str) {

        return new Gson().fromJson(str, BillBeans.class);
    }

    /**
     * Only a JSONException, from the outer parse or a missing key, is caught, and then null is
     * returned. Gson errors on the inner value still propagate.
     */
    public static BillBeans objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), BillBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<BillBeans> arrayBillBeansFromData(String str) {

        Type listType = new TypeToken<ArrayList<BillBeans>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<BillBeans> arrayBillBeansFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<BillBeans>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the caller gets an empty list instead of null.
        return new ArrayList<>();
    }
}
