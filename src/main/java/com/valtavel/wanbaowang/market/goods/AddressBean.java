/*
 * Adds only a list parser; all fields come from AddressMoBean.
 */
package com.valtavel.wanbaowang.market.goods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A saved shipping address in a list: the fields of AddressMoBean, status "1" marking the default.
 */
public class AddressBean extends AddressMoBean {

    /**
     * The TypeToken keeps the generic type, so each element is an AddressBean rather than a map.
     */
    public static ArrayList<AddressBean> arrayAddressBeanFromData(String str) {

        Type listType = new TypeToken<ArrayList<AddressBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }
}
