/*
 * Gson mapping for a video entry with video and id fields. The helpers parse either raw JSON text
 * or the value stored under a key of a JSON object.
 */
package com.valtavel.wanbaowang.activity.videoplay;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoBeans {
    public String video;
    public String id;
    public static VideoBeans objectFromData(String str) {

        return new Gson().fromJson(str, VideoBeans.class);
    }

    /**
     * JSONObject.getString returns a nested object or array as its JSON text, which Gson then
     * parses. Malformed input or a missing key prints the trace and returns null.
     */
    public static VideoBeans objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), VideoBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<VideoBeans> arrayVideoBeansFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic ArrayList element type, which Gson
        // needs to build VideoBeans items.
        Type listType = new TypeToken<ArrayList<VideoBeans>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<VideoBeans> arrayVideoBeansFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<VideoBeans>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the single-object variant, a JSON error here yields an empty list.
        return new ArrayList<>();
    }
}
