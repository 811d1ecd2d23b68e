/*
 * Holds one coupon record as sent by the server and turns JSON text into one record or a list with
 * Gson, matching JSON keys to the public field names. The keyed variants first parse the text with
 * org.json and take the string stored under the key, then hand that to Gson. On a JSONException
 * they print the trace and return null for a single record or an empty list for lists.
 */
package com.valtavel.wanbaowang.kaquan.beans;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KaQuanBean {

    /**
     * id : 4
     * shoptitle : null
     * shopid : 1
     * kaquanname : 红包红包红包
     * userid : 1
     * goodstype : 火锅
     * money : 4.00
     * minmoney : 21.00
     * starttime : 1546319724
     * endtime : 1547356524
     * beizhu : 这里是备注
     * amount : 100
     * addtime : 1546264477
     * isover :
     * isdelete : 0
     * isfabu: 1
     * background : uploads/images/hong.png
     */

    public String id;
    /**
     * Every field is a String, so values such as money "4.00" and the sample's starttime
     * "1546319724" arrive as text, and callers compare or format them themselves.
     */
    public String shoptitle;
    public String shopid;
    public String kaquanname;
    public String userid;
    public String money;
    public String minmoney;
    public String starttime;
    public String endtime;
    public String beizhu;
    public String amount;
    public String addtime;
    public String isover;
    public String isdelete;
    public String isfabu;
    public String background;

    public String goodstype;

    public static KaQuanBean objectFromData(String str) {

        return new Gson().fromJson(str, KaQuanBean.class);
    }

    public static KaQuanBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), KaQuanBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<KaQuanBean> arrayKaQuanBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds KaQuanBean objects for each array element.
        Type listType = new TypeToken<ArrayList<KaQuanBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<KaQuanBean> arrayKaQuanBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<KaQuanBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }


}
