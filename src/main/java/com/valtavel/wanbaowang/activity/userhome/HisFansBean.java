/*
 * Holds one follower record and turns JSON text into one record or a list with Gson, which fills
 * the public fields by matching their names to JSON keys. The keyed overloads first use org.json
 * to read the string stored under the key, then parse that string. On a JSONException the single
 * form returns null and the list form returns an empty list.
 */
package com.valtavel.wanbaowang.activity.userhome;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HisFansBean {

    public String userid;
    public String headimg;
    public String nickname;
    public String wxheadimgurl;
    public String wxnickname;
    public String addtime;
    public String isguanzhu;

    public static HisFansBean objectFromData(String str) {

        return new Gson().fromJson(str, HisFansBean.class);
    }

    public static HisFansBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), HisFansBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<HisFansBean> arrayHisFansBeanFromData(String str) {

        // An anonymous TypeToken subclass keeps the ArrayList<HisFansBean> element type, which
        // generics would otherwise erase, so Gson builds real HisFansBean elements.
        Type listType = new TypeToken<ArrayList<HisFansBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<HisFansBean> arrayHisFansBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<HisFansBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
