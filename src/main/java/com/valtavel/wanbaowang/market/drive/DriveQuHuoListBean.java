/*
 * Holds one pickup order as decoded by Gson, and turns JSON text into one bean or a list of them.
 * Gson fills the public fields by matching JSON keys to field names, so every field holds a string
 * value. JSON keys without a matching field are ignored. The keyed overloads first open an outer
 * object and then decode only the value stored under the given key.
 */
package com.valtavel.wanbaowang.market.drive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveQuHuoListBean {

    public String buyeruid;
    public String sendtime;
    public String shopphone;
    public String expressphone;
    public String expresssn;
    public String expressuid;
    public String isdelete;
    public String ordersn;
    public String id;
    public String selleruid;
    public String liuyan;
    public String shopname;
    public String shopheadimg;
    public String shopid;
    public String customselect;
    public String expresstruename;
    public String buyernickname;
    public String expressfee;
    public String receiveaddress;
    public String sellernickname;
    public String shopaddress;
    public String state;
    public String orderid;
    public String receivelatitude;
    public String ispay;
    public String buyerheadimg;
    public String receivetime;
    public String geshu;
    public String receivelongitude;
    public String addtime;
    public String receivephone;
    public String shoplongitude;
    public String sellerheadimg;
    public String expresstime;
    public String receivename;
    public String goodsimg;
    public String simplesn;
    public String goodsid;
    public String goodsname;
    public String shoplatitude;
    public String expressheadimg;
    public String receivezone;

    public static DriveQuHuoListBean objectFromData(String str) {

        return new Gson().fromJson(str, DriveQuHuoListBean.class);
    }

    /**
     * For example, an outer object with the key "data" and key "data" decodes the inner object.
     * Malformed outer text or a missing key raises JSONException, and the method then returns
     * null.
     */
    public static DriveQuHuoListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return  new Gson().fromJson(jsonObject.getString(key), DriveQuHuoListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<DriveQuHuoListBean> arrayDriveQuHuoListBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the ArrayList element type that erasure would
        // otherwise lose. Without it, Gson would not know to build DriveQuHuoListBean elements.
        Type listType = new TypeToken<ArrayList<DriveQuHuoListBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * On a JSONException, such as a missing key, this returns an empty list instead of null,
     * unlike the keyed single-object overload.
     */
    public static List<DriveQuHuoListBean> arrayDriveQuHuoListBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<DriveQuHuoListBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

}
