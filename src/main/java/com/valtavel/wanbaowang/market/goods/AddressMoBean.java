/*
 * Maps JSON to an address record whose public String fields Gson fills by matching key names. Four
 * static parsers read either the whole string or the value under one key of a JSON object, as a
 * single record or as a list. When the key lookup fails, the keyed forms print the JSONException
 * and return null for a record or an empty list.
 */
package com.valtavel.wanbaowang.market.goods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressMoBean {

    public String id;
    public String userid;
    public String area;
    public String name;
    public String mobile;
    public String address;
    public String status;
    public String addtime;

    public static AddressMoBean addressMoBeanFromData(String str) {

        return new Gson().fromJson(str, AddressMoBean.class);
    }

    public static AddressMoBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString returns a nested object as its JSON text, which Gson then parses; a
            // missing key throws JSONException, giving null here.
            return new Gson().fromJson(jsonObject.getString(key), AddressMoBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<AddressMoBean> arrayAddressMoBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<AddressMoBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<AddressMoBean> arrayAddressMoBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<AddressMoBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
