/*
 * Holds one buyer entry (user id, nickname, head image path, pay time and id) as public strings
 * that Gson fills by field name. Its static helpers match GoodsVideoBean's: the plain forms pass
 * the whole text to Gson. The keyed forms first pull out the value under key with org.json, and
 * give null or an empty list when that lookup throws JSONException.
 */
package com.valtavel.wanbaowang.market.goods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeBuyUserListBean {

    public String userid;
    public String nickname;
    public String headimg;
    public String paytime;
    public String id;

    public static HeBuyUserListBean objectFromData(String str) {

        return new Gson().fromJson(str, HeBuyUserListBean.class);
    }

    public static HeBuyUserListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), HeBuyUserListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the outer text fails to parse or key is absent, so a null here means
        // the lookup failed.
        return null;
    }

    public static ArrayList<HeBuyUserListBean> arrayHeBuyUserListBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<HeBuyUserListBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<HeBuyUserListBean> arrayHeBuyUserListBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<HeBuyUserListBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning an empty list rather than null lets a caller iterate the result without a null
        // check after a JSON failure.
        return new ArrayList<>();
    }
}
