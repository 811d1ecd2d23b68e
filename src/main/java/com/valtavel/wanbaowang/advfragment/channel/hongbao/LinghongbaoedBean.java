/*
 * Gson model for one claim of a red packet: the claimer's own and WeChat avatar and nickname, user
 * id, amount, and claim time as strings. It has the same four static parsers as FahongbaoBean. The
 * activity parses each page of its list with arrayLinghongbaoedBeanFromData(String).
 */
package com.valtavel.wanbaowang.advfragment.channel.hongbao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinghongbaoedBean {
    /**
     * headimg and wxheadimgurl, and nickname and wxnickname, are pairs. The activity prefers the
     * first of each pair when it is non-empty.
     */
    public String headimg;
    public String wxheadimgurl;
    public String nickname;
    public String wxnickname;
    public String userid;
    /**
     * Shown with a "元" suffix. qiangtime is passed unchanged to Utils.getFormatedDateTime2.
     */
    public String money;
    public String qiangtime;

    public static LinghongbaoedBean objectFromData(String str) {

        return new Gson().fromJson(str, LinghongbaoedBean.class);
    }

    public static LinghongbaoedBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // The key's value is read as JSON text and parsed by Gson. A missing key or malformed
            // JSON leads to null.
            return new Gson().fromJson(jsonObject.getString(key), LinghongbaoedBean.class);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return null;
    }

    public static List<LinghongbaoedBean> arrayLinghongbaoedBeanFromData(String str) {

        // The TypeToken keeps the element type so the list holds LinghongbaoedBean objects.
        Type listType = new TypeToken<ArrayList<LinghongbaoedBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<LinghongbaoedBean> arrayLinghongbaoedBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<LinghongbaoedBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // Fallback after a JSONException, giving callers a list they can iterate instead of null.
        return new ArrayList<>();
    }
}
