/*
 * Maps one nearby-person JSON record onto public string fields that Gson fills by matching key
 * names. It also offers static parsers for one record or a list, taken from either the whole text
 * or the value under a key of a JSON object. The keyed forms catch JSONException, print it, and
 * return null for one record or an empty list.
 */
package com.valtavel.wanbaowang.tabfragment.find;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPersonBean {

    public String userid;
    public String nickname;
    public String wxnickname;
    public String headimg;
    public String wxheadimgurl;
    /**
     * NearbyPersonActivity parses juli as a long and treats any non-empty isguanzhu as followed.
     */
    public String juli;
    public String isguanzhu;

    public static NearbyPersonBean objectFromData(String str) {

        return new Gson().fromJson(str, NearbyPersonBean.class);
    }

    public static NearbyPersonBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString returns the nested value as JSON text, which Gson then parses again.
            return new Gson().fromJson(jsonObject.getString(key), NearbyPersonBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<NearbyPersonBean> arrayNearbyPersonBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type, so Gson builds NearbyPersonBean
        // elements.
        Type listType = new TypeToken<ArrayList<NearbyPersonBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<NearbyPersonBean> arrayNearbyPersonBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<NearbyPersonBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }
}
