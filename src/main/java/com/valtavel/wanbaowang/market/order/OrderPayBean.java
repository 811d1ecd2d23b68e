/*
 * Holds one order as public String fields that Gson fills by matching JSON keys to field names. It
 * parses either a single order or an array of orders, from the whole text or from the value under
 * a named key of a wrapping JSON object. The keyed variants catch JSONException from a malformed
 * wrapper or a missing key: the object form then returns null and the list form an empty list. The
 * unkeyed variants do not catch the exceptions Gson throws.
 */
package com.valtavel.wanbaowang.market.order;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, and Gson fills a String field from either a JSON string or a JSON
 * number, so numeric values stay as text.
 */
public class OrderPayBean {

    public String id;
    public String shopid;
    public String name;
    public String phone;
    public String address;
    public String saddress;
    public String kuaidiname;
    public String kuaidicomid;
    public String kuaididanhao;
    public String kuaididanlabel;
    public String kuaididanlabel2;
    public String sendtime;
    public String receivetime;
    public String goodsid;
    public String geshu;
    public String customselect;
    public String gkuchunshu;
    public String paymoney;
    public String price;
    public String yunfee;
    public String youhui;
    public String addtime;
    public String ispay;
    public String paytime;
    public String state;
    public String suid;
    public String sid;
    public String latitude;
    public String longitude;
    public String zone;
    public String ordersn;
    public String isdelete;
    public String ishe;
    public String keycode;
    public String goodsname;
    public String gimages;
    public String stype;
    public String userid;
    public String headimg1;
    public String userid1;
    public String headimg2;
    public String userid2;
    public String sheadimg;
    public String gisdelete;
    public String gissell;
    public String sname;
    public String sphone;
    public String shopuid;
    public String heuserid;
    public String liuyan;
    public String dispute;
    public String errorci;
    public String pingstar;
    public String pingcontent;
    public String pingimgs;
    public String pingvideo;
    public String pingtime;

    public static OrderPayBean objectFromData(String str) {

        return new Gson().fromJson(str, OrderPayBean.class);
    }

    public static OrderPayBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString throws JSONException when the key is missing, which falls through to the
            // null return below. The value's text is then parsed by Gson.
            return new Gson().fromJson(jsonObject.getString(key), OrderPayBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<OrderPayBean> arrayOrderPayBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic type ArrayList<OrderPayBean>, which
        // erasure would otherwise lose. Gson needs it to build beans instead of maps.
        Type listType = new TypeToken<ArrayList<OrderPayBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<OrderPayBean> arrayOrderPayBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<OrderPayBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On failure the list variant returns an empty list, unlike the object variant above,
        // which returns null.
        return new ArrayList();
    }
}
