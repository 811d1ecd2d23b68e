/*
 * Describes one red-packet order row and builds it, or a list of them, from JSON with Gson,
 * optionally taking the value under a key of an outer object. HongbaoAdvsubmitActivity uses the
 * keyless list form on its order-list response and shows addtime, money, amount, tm and yushu in
 * each row.
 */
package com.valtavel.wanbaowang.tabfragment.user.mypublish;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FahongbaoBean {

    public String id;
    public String addtime;
    public String amount;
    public String money;
    /**
     * tm and yushu may be absent from a row and stay null; the list adapter shows them as 0.
     */
    public String over;
    public String tm;
    public String yushu;

    public static FahongbaoBean objectFromData(String str) {

        return new Gson().fromJson(str, FahongbaoBean.class);
    }

    /**
     * A bad outer object or missing key is printed and yields null.
     */
    public static FahongbaoBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), FahongbaoBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<FahongbaoBean> arrayFahongbaoBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<FahongbaoBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<FahongbaoBean> arrayFahongbaoBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<FahongbaoBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Parse failure returns an empty list instead of null.
        return new ArrayList();
    }

}
