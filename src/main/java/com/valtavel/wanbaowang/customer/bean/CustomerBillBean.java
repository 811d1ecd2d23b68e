/*
 * Holds one ledger entry as String fields and builds it, or a list of entries, from JSON with
 * Gson. The keyed variants read the named member of an outer JSON object and return null or an
 * empty list when org.json throws.
 */
package com.valtavel.wanbaowang.customer.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//总账
public class CustomerBillBean {
    public String id, muserid, shopid, customerid, addtime;
    /**
     * The adapter parses money with Double.parseDouble and nopay with Integer.parseInt, so both
     * must hold numeric text; addtime is passed to the Utils timestamp helpers.
     */
    public String money, nopay, name, wxnickname;

    public static CustomerBillBean objectFromData(String str) {
        return new Gson().fromJson(str, CustomerBillBean.class);
    }

    public static CustomerBillBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), CustomerBillBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns ArrayList rather than the keyed variant's List, so the result can go straight to the
     * adapter constructor, which takes an ArrayList.
     */
    public static ArrayList<CustomerBillBean> arrayCustomerBillBeanFromData(String str) {
        Type listType = new TypeToken<ArrayList<CustomerBillBean>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    public static List<CustomerBillBean> arrayCustomerBillBeanFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<CustomerBillBean>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
