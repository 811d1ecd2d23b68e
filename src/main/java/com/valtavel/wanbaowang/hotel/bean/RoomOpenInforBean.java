/*
 * Holds one room-opening record as plain String fields and builds it, or lists of it, from JSON
 * text with Gson. The single-object and list readers each come in two forms: one parses the whole
 * string, the other first opens it as a JSONObject and parses only the text stored under a given
 * key. Gson fills the fields whose names match JSON keys and leaves the rest null, so numbers such
 * as money arrive as text.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomOpenInforBean {

    public String id;
    public String muserid;
    public String orderid;
    public String bossuid;
    public String shopid;
    public String roomtypeid;
    public String roomtypename;
    public String roomname;
    public String isonline;
    public String isdelete;
    public String shoptitle;
    public String shopaddress;
    public String shopphone;
    public String days;
    public String fromwhere;
    public String money;
    public String paytype;
    public String cardid;

    public String addtime;
    public String day;
    public String state;
    public String premoney;
    public String rank;
    public String prelefttime;

    public String customerid;
    public String nickname;
    public String sex;
    public String headimg;
    public String name;
    public String mobile;
    public String company;
    public String birthtime;
    public String yu;

    public String intime;

    public String price;
    public String threehoursprice;
    public String ishourroom;
    public String canhourroom;
    public String address;
    public String beizhu;
    public String roomimage;
    public String roomprice;
    public static RoomOpenInforBean RoomOpenInforBeanFromData(String str) {


        // Gson returns null for null or empty input rather than throwing.
        return new Gson().fromJson(str, RoomOpenInforBean.class);
    }
    public static RoomOpenInforBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // A missing key makes getString throw JSONException, which is caught below so the
            // caller gets null; a Gson parse error in the nested text is unchecked and is not
            // caught here.
            return new Gson().fromJson(jsonObject.getString(key), RoomOpenInforBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<RoomOpenInforBean> arrayRoomOpenInforBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // RoomOpenInforBean elements instead of generic maps.
        Type listType = new TypeToken<ArrayList<RoomOpenInforBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<RoomOpenInforBean> arrayRoomOpenInforBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<RoomOpenInforBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the key is missing or the outer text is not a JSON object, the caller gets an empty
        // list rather than null.
        return new ArrayList<>();
    }
}
