/*
 * Extends OrderPayBean with one extra field, so a parsed row carries the inherited order fields
 * and buynickname1 together.
 */
package com.valtavel.wanbaowang.market.order;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * One row of the buyer's or the seller's order list: the order fields of OrderPayBean plus the
 * buyer's nickname.
 */
public class OrderListBean extends OrderPayBean {

    public String buynickname1;

    /**
     * Gson fills the inherited fields too, by the same key names.
     */
    public static ArrayList<OrderListBean> arrayOrderListBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<OrderListBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }
}
