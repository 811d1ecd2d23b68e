/*
 * Parses a JSON array of friend rows into an ArrayList of MyfriendBean through Gson, which fills
 * the inherited fields by key name; malformed JSON makes fromJson throw rather than return an
 * empty list.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun.part;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavel.wanbaowang.daili.ListViewDialog.UserBeans;

import java.util.ArrayList;

/**
 * A friend row (Gson); the fields are those of UserBeans.
 */
public class MyfriendBean extends UserBeans {

    public static ArrayList<MyfriendBean> arrayMyfriendBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<MyfriendBean>>() {}.getType());
    }
}
