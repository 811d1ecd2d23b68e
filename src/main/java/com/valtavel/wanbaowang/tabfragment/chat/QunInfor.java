/*
 * Models one qun's id, qname, qheadimg and issi, with Gson factories that build it from JSON. The
 * one-argument factories parse the whole string. The two-argument ones first read the value stored
 * under key in a JSON object and parse that. On a JSONException, the keyed object factory returns
 * null and the keyed list factory returns an empty list.
 */
package com.valtavel.wanbaowang.tabfragment.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群的信息
 */

public class QunInfor {

    public String id;
    public String qname;
    public String qheadimg;

    public String issi;

    public String getIssi() {
        return issi;
    }

    public void setIssi(String issi) {
        this.issi = issi;
    }

    @Override
    public String toString() {
        return "QunInfor{" +
                "id='" + id + '\'' +
                ", qname='" + qname + '\'' +
                ", qheadimg='" + qheadimg + '\'' +
                ", issi='" + issi + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQname() {
        return qname;
    }

    public void setQname(String qname) {
        this.qname = qname;
    }

    public String getQheadimg() {
        return qheadimg;
    }

    public void setQheadimg(String qheadimg) {
        this.qheadimg = qheadimg;
    }

    public static QunInfor objectFromData(String str) {

        return new Gson().fromJson(str, QunInfor.class);
    }

    /**
     * getString turns a nested object under key into its JSON text, which Gson then parses; a
     * missing key or a body that is not a JSON object throws JSONException, so the method returns
     * null.
     */
    public static QunInfor objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), QunInfor.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<QunInfor> arrayQunInforFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic type ArrayList<QunInfor> at runtime,
        // so Gson builds QunInfor elements rather than plain maps.
        Type listType = new TypeToken<ArrayList<QunInfor>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<QunInfor> arrayQunInforFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<QunInfor>>() {
            }.getType();

            // Here the value under key must hold a JSON array, for example {"list":[{"id":"1"}]}
            // with key "list".
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
