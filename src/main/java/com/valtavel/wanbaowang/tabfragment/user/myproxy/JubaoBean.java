/*
 * Holds one record as public String fields and builds it from JSON text with Gson, either from the
 * whole text or from the value stored under a named key of an outer JSON object. The keyed forms
 * first parse the outer text with org.json, then read that member with getString and pass that
 * text to Gson. The list forms pass a TypeToken so Gson builds an ArrayList of this type instead
 * of generic maps.
 */
package com.valtavel.wanbaowang.tabfragment.user.myproxy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JubaoBean {

    /**
     * Gson binds fields by name, so each field name must match its JSON key exactly; every value
     * is held as a String.
     */
    public String id;
    public String username;
    public String userid;
    public String mobile;
    public String isdelete;
    public String addtime;
    public String video;
    public String longitude;
    public String latitude;
    public String content;
    public String price;
    public String comment;
    public String zan;
    public String favorite;
    public String share;
    public String points;
    public String advclass;
    public String ispay;
    public String isonline;
    /**
     * Keeps its capital letter, so it binds only to a JSON key spelled with a capital R.
     */
    public String Refresh;
    public String province;
    public String city;
    public String zone;
    public String town;
    public String district;
    public String nickname;
    public String headimg;
    public String advclassnumber;
    public String images;

    public static JubaoBean objectFromData(String str) {

        return new Gson().fromJson(str, JubaoBean.class);
    }

    /**
     * If str is not a JSON object or has no entry for key, getString throws JSONException, which
     * is printed and turned into a null result.
     */
    public static JubaoBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), JubaoBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<JubaoBean> arrayJubaoBeanFromData(String str) {

        // The anonymous subclass keeps the element type, which a plain ArrayList.class would lose.
        Type listType = new TypeToken<ArrayList<JubaoBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<JubaoBean> arrayJubaoBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<JubaoBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a parse failure the caller gets an empty list, not null, unlike the single-object
        // form.
        return new ArrayList();
    }

}
