/*
 * Describes one record of an ad's time and price terms and builds it, or a list of them, from JSON
 * with Gson. The keyed forms first take the member under a given key of an outer JSON object via
 * org.json. The list forms use a TypeToken to get an ArrayList of this type.
 */
package com.valtavel.wanbaowang.tabfragment.user.mypublish;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JingJia {

    /**
     * Gson fills fields by matching names to JSON keys; all values are kept as Strings.
     */
    public String userid;
    public String advid;
    public String starttime;
    public String endtime;
    public String money;
    public String dayprice;
    public String timelong;
    public String addtime;
    public String pricetype;

    public static JingJia objectFromData(String str) {

        return new Gson().fromJson(str, JingJia.class);
    }

    /**
     * A non-object input or a missing key is printed and turns into null.
     */
    public static JingJia objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), JingJia.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<JingJia> arrayJingJiaFromData(String str) {

        Type listType = new TypeToken<ArrayList<JingJia>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Wraps the member lookup and list parse; any JSONException gives an empty list, so callers
     * never get null from the lookup failing.
     */
    public static List<JingJia> arrayJingJiaFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<JingJia>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
