/*
 * Holds one rider order record parsed from server JSON. Every field is a String named exactly like
 * its JSON key, because Gson maps by field name. The static helpers parse either a single record
 * or a list, taken from the whole text or from the value under a given key of a JSON object.
 */
package com.valtavel.wanbaowang.market.drive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveOrderListBean {

    public String id;
    public String orderid;
    public String goodsid;
    public String addtime;
    public String ispay;
    public String shopid;
    public String selleruid;
    public String state;
    public String goodsname;
    public String goodsimg;
    public String geshu;
    public String buyeruid;
    public String buyerheadimg;
    public String buyernickname;
    public String liuyan;
    public String customselect;
    public String isdelete;
    public String sellernickname;
    public String sellerheadimg;
    public String receivename;
    public String receivephone;
    public String receivetime;
    public String sendtime;
    public String receiveaddress;
    public String receivezone;
    public String shopname;
    public String shopphone;
    public String shopaddress;
    public String shopheadimg;
    public String shoplatitude;
    public String shoplongitude;
    public String receivelatitude;
    public String receivelongitude;
    public String expresssn;
    public String expresstime;
    public String expressheadimg;
    public String expressuid;
    public String expressphone;
    public String expresstruename;
    public String ordersn;
    public String expressfee;
    public String simplesn;

    public static DriveOrderListBean objectFromData(String str) {

        return new Gson().fromJson(str, DriveOrderListBean.class);
    }

    /**
     * str is first parsed as a JSON object, and the value under key is read as text. getString
     * also turns a nested object into its JSON text, so Gson can read it. On JSONException, for
     * example a missing key or a str that is not an object, it prints the trace and returns null,
     * so callers must check for null.
     */
    public static DriveOrderListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), DriveOrderListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<DriveOrderListBean> arrayDriveOrderListBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the ArrayList<DriveOrderListBean> element type at
        // runtime. Without it, Gson would produce generic maps instead of beans.
        Type listType = new TypeToken<ArrayList<DriveOrderListBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<DriveOrderListBean> arrayDriveOrderListBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<DriveOrderListBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the single-object variant, a failed parse here yields an empty ArrayList rather
        // than null.
        return new ArrayList();
    }
}
