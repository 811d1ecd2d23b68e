/*
 * Holds one goods-video record as public string fields that Gson fills by matching JSON keys to
 * field names, with static helpers to parse a single record or a list. The two-argument forms
 * first parse the text with org.json, take the value under key, and pass that to Gson. They return
 * null or an empty list when the outer text is not valid JSON or the key is missing.
 */
package com.valtavel.wanbaowang.market.goods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsVideoBean {

    public String id;
    public String userid;
    public String goodsid;
    public String content;
    public String image;
    public String video;
    public String addtime;
    public String shopid;
    public String bossid;

    public static GoodsVideoBean objectFromData(String str) {

        return new Gson().fromJson(str, GoodsVideoBean.class);
    }

    public static GoodsVideoBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), GoodsVideoBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<GoodsVideoBean> arrayGoodsVideoBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // GoodsVideoBean items rather than maps.
        Type listType = new TypeToken<ArrayList<GoodsVideoBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<GoodsVideoBean> arrayGoodsVideoBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<GoodsVideoBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On failure this returns an empty list rather than null, so a caller can iterate the
        // result directly.
        return new ArrayList<>();
    }
}
