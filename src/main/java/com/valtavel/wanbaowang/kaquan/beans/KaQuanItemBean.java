/*
 * Holds one issued coupon entry, with its serial, owner, state, shop and address details, and
 * turns JSON text into one entry or a list with Gson by matching keys to field names. The keyed
 * methods read the string under the given key with org.json before Gson parses it. A JSONException
 * is printed and yields null for a single entry or an empty list for lists. Unlike KaQuanBean, the
 * unkeyed single-entry parser is named objectFromDataitem.
 */
package com.valtavel.wanbaowang.kaquan.beans;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KaQuanItemBean {

    /**
     * id : 1
     * kaid : 2
     * userid : 2
     * kaquansn : 8bad2a51-0d38-4c1c-9a54-4d904dbf422f
     * kaquanname : 卡券1号
     * headimg : uploads/images/user.png
     * money : 0.10
     * minmoney : 20.00
     * starttime : 1546080000
     * endtime : 1546773000
     * goodstype : 火锅类
     * kano :
     * state : 0
     * beizhu : null
     * addtime : 1546093976
     * shopid : 1
     * background : uploads/images/hong.png
     * amount : 11
     * remainder : 11
     * isover :
     * isdelete : 0
     * proxyid :
     * zhuanfatime :
     * touserid :
     * isfabu:1
     * shoptitle :
     * address : 北京
     * phone :
     * district : 朝阳区
     */

    public String id;
    public String kaid;
    public String userid;
    public String kaquansn;
    public String kaquanname;
    public String headimg;
    public String money;
    public String minmoney;
    public String starttime;
    public String endtime;
    public String goodstype;
    public String kano;
    /**
     * State, like every field here, is kept as text ("0" in the sample), so checks against it must
     * compare strings, not numbers.
     */
    public String state;
    public String beizhu;
    public String addtime;
    public String shopid;
    public String background;
    public String amount;
    public String remainder;
    public String isover;
    public String isdelete;
    public String proxyid;
    public String zhuanfatime;
    public String touserid;
    public String shoptitle;
    public String address;
    public String phone;
    public String district;
    public String isfabu;



    public static KaQuanItemBean objectFromDataitem(String str) {

        return new Gson().fromJson(str, KaQuanItemBean.class);
    }

    public static KaQuanItemBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), KaQuanItemBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<KaQuanItemBean> arrayKaQuanItemBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<KaQuanItemBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<KaQuanItemBean> arrayKaQuanItemBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // The TypeToken subclass carries ArrayList<KaQuanItemBean> to Gson at runtime; without
            // it Gson would not know which element type to build.
            Type listType = new TypeToken<ArrayList<KaQuanItemBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning an empty list here means callers need no null check when the key is missing or
        // the text is not a JSON object, both of which make org.json throw JSONException.
        return new ArrayList();
    }


}
