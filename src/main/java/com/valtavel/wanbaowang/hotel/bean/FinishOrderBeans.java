/*
 * Holds one finished room order as string fields, covering the room, its type and prices, payment
 * state, amounts and timing. It builds one order or a list of orders from JSON text with Gson. The
 * keyed variants parse the text as an org.json object first and deserialize only the value under
 * key.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishOrderBeans {
    /**
     * Every field is a String, so numeric values such as price, days or allmoney must be parsed by
     * the caller. Gson fills each field whose JSON name matches and leaves the rest null.
     */
    public String id;
    public String customerid;
    public String roomid;
    public String state;
    public String days;
    public String ispay;
    public String addtime;
    public String shopid;
    public String roomname;
    public String price;
    public String lefttime;
    public String paytype;
    public String beizhu;
    public String paytime;
    public String allmoney;
    public String canhourroom;
    public String ishourroom;
    public String isdelete;
    public String roomtypeid;
    public String roomtypename;
    public String money;
    public String threehoursprice;
    public String roomprice;
    public String premoney;
    public String muserid;
    public String nopay;
    public String fromwhere;
    public String consumemoney;
    public String trueroomfee;
    public String roomimage;

    public static FinishOrderBeans objectFromData(String str) {

        return new Gson().fromJson(str, FinishOrderBeans.class);
    }

    public static FinishOrderBeans objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // A JSONException from either step is printed and answered with null.
            return new Gson().fromJson(jsonObject.getString(key), FinishOrderBeans.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<FinishOrderBeans> arrayFinishOrderBeansFromData(String str) {

        Type listType = new TypeToken<ArrayList<FinishOrderBeans>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<FinishOrderBeans> arrayFinishOrderBeansFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<FinishOrderBeans>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list variant answers the same failure with an empty list instead.
        return new ArrayList<>();
    }
}
