/*
 * Maps JSON to a record of one user's state on a goods item, with public String fields that Gson
 * fills by matching key names. The static parsers read either the whole string or the value under
 * one key of a JSON object, as one record or a list. When the key lookup fails, the keyed forms
 * print the JSONException and return null or an empty list.
 */
package com.valtavel.wanbaowang.market.goods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyingStateBean {

    public String id;
    public String userid;
    public String goodsid;
    public String nickname;
    public String headimg;
    public String state;
    public String addtime;

    public static BuyingStateBean objectFromData(String str) {

        return new Gson().fromJson(str, BuyingStateBean.class);
    }

    public static BuyingStateBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString hands back the nested object as JSON text for Gson; a missing key throws
            // JSONException and yields null.
            return new Gson().fromJson(jsonObject.getString(key), BuyingStateBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the keyed overload, this one is declared to return ArrayList.
     */
    public static ArrayList<BuyingStateBean> arrayBuyingStateBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<BuyingStateBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<BuyingStateBean> arrayBuyingStateBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<BuyingStateBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
