/*
 * Gson model for a red-packet sender summary: name, avatar, advert id, user id, and the totals
 * mon, ci and ge, all as strings. Four static parsers read a single object or a list, either from
 * the whole string or from the value under a key. The keyed variants parse with org.json first. On
 * JSONException they print the stack trace and return null (object) or an empty list (array).
 */
package com.valtavel.wanbaowang.advfragment.channel.hongbao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FahongbaoBean {
    public String nickname;
    public String headimg;
    public String advid;
    public String userid;
    /**
     * The activity shows these as the total amount in 元 (mon), the number of sends (ci) and the
     * number of packets (ge).
     */
    public String mon;
    public String ci;
    public String ge;

    public static FahongbaoBean objectFromData(String str) {

        return new Gson().fromJson(str, FahongbaoBean.class);
    }

    public static FahongbaoBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString returns the key's value as JSON text, which Gson then parses. A missing
            // key throws JSONException, and this method then returns null.
            return new Gson().fromJson(jsonObject.getString(key), FahongbaoBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<FahongbaoBean> arrayFahongbaoBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic type, so Gson builds FahongbaoBean
        // elements instead of plain maps.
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
        // Reached only after a JSONException, so keyed list callers get an empty list instead of
        // null.
        return new ArrayList<>();
    }
}
