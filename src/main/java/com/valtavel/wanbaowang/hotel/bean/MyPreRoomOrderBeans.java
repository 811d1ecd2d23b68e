/*
 * Data holder for a room pre-order record delivered as JSON, with static Gson helpers that parse
 * one object or a list, from raw text or from the value under a key. All fields are Strings, so
 * prices, money, days and coordinates must be parsed by callers before any arithmetic.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreRoomOrderBeans {
    public static MyPreRoomOrderBeans objectFromData(String str) {
        return new Gson().fromJson(str, MyPreRoomOrderBeans.class);
    }

    /**
     * Returns null when the outer text is not a JSON object or lacks key, because the
     * JSONException is caught and only printed.
     */
    public static MyPreRoomOrderBeans objectFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), MyPreRoomOrderBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a top-level JSON array; the anonymous TypeToken subclass keeps the element type so
     * each element becomes a MyPreRoomOrderBeans.
     */
    public static ArrayList<MyPreRoomOrderBeans> arrayMyPreRoomOrderBeansFromData(String str) {

        Type listType = new TypeToken<ArrayList<MyPreRoomOrderBeans>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Unlike the single-object variant, a JSONException here yields an empty list, so in that case
     * callers can iterate the result without a null check.
     */
    public static List<MyPreRoomOrderBeans> arrayMyPreRoomOrderBeansFromData(String str, String key) {
        try {
            JSONObject   jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<MyPreRoomOrderBeans>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Field names double as JSON keys for Gson; renaming one leaves it unset after parsing, with
     * no error.
     */
    public String id;
    public String addtime;
    public String userid;
    public String shopid;
    public String roomtypeid;
    public String phone;
    public String price;
    public String money;
    public String premoney;
    public String mobile;
    public String name;
    public String days;
    public String state;
    public String toshoptime;
    public String intoshoptime;
    public String pingtime;
    public String suretime;
    public String bossuid;
    public String address;
    public String city;
    public String district;
    public String province;
    public String beizhu;
    public String isdelete;
    public String latitude;
    public String longitude;
    public String information;
    public String images;
    public String video;
    public String markprice;
    public String roominformation;
    public String roomimage;
    public String roomimages;
    public String roomtype;
    public String roomtypename;
    public String nickname;
    public String wxheadimg;
    public String headimg;
    public String pinglun;
}
