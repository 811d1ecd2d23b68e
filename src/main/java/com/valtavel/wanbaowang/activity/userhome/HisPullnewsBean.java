/*
 * Gson model for one invitee: user id, two nickname and two head-image variants, and the invite
 * time string. Static parsers read a single object or an array, either from the whole JSON text or
 * from a named key of a top-level JSON object.
 */
package com.valtavel.wanbaowang.activity.userhome;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HisPullnewsBean {

    public String userid;
    public String nickname;
    public String wxnickname;
    public String wxheadimgurl;
    public String headimg;
    public String pullnewtime;

    public static HisPullnewsBean objectFromData(String str) {

        return new Gson().fromJson(str, HisPullnewsBean.class);
    }

    /**
     * Returns null when the text is not a JSON object or lacks the key.
     */
    public static HisPullnewsBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), HisPullnewsBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<HisPullnewsBean> arrayHisPullnewsBeanFromData(String str) {


        // The anonymous TypeToken subclass keeps the generic ArrayList<HisPullnewsBean> type,
        // which a plain class literal would erase.
        Type listType = new TypeToken<ArrayList<HisPullnewsBean>>() {
        }.getType();
        return (ArrayList<HisPullnewsBean>) new Gson().fromJson(str, listType);

    }

    /**
     * On a JSONException it returns an empty list rather than null, unlike the keyed single-object
     * parser.
     */
    public static List<HisPullnewsBean> arrayHisPullnewsBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<HisPullnewsBean>>() {
            }.getType();
            return (List<HisPullnewsBean>) new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

    }
}
