/*
 * Gson-mapped model of one goods review, holding the reviewer, time, star score, text, image
 * paths, chosen spec and video. The static helpers parse either the whole string or the value
 * under one key of a JSON object, into one bean or into a list. The keyed variants catch
 * JSONException: the single form then returns null and the list form returns an empty list.
 */
package com.valtavel.wanbaowang.market.goods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PingJiaListBean {

    /**
     * All fields are strings, even the star score and time, and consumers convert them; Gson maps
     * them by field name, so renaming a field breaks parsing.
     */
    public String userid;
    public String headimg;
    public String nickname;
    public String pingtime;
    public String pingstar;
    public String pingcontent;
    public String pingimgs;
    public String customselect;
    public String pingvideo;

    public static PingJiaListBean objectFromData(String str) {

        return new Gson().fromJson(str, PingJiaListBean.class);
    }

    public static PingJiaListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString returns the keyed value as text, so a nested object is handed to Gson as a
            // string; a missing key throws JSONException, which is handled below.
            return new Gson().fromJson(jsonObject.getString(key), PingJiaListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<PingJiaListBean> arrayPingJiaListBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // PingJiaListBean elements instead of generic maps.
        Type listType = new TypeToken<ArrayList<PingJiaListBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<PingJiaListBean> arrayPingJiaListBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<PingJiaListBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
