/*
 * Parses a JSON array of member rows into an ArrayList of QuitQunBean through Gson, filling the
 * inherited fields by JSON key; the class adds no fields or behaviour of its own.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun.part;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavel.wanbaowang.daili.ListViewDialog.UserBeans;

import java.util.ArrayList;

/**
 * A member row of a group, staff or manager list (Gson); the fields are those of UserBeans.
 */
public class QuitQunBean extends UserBeans {

    public static ArrayList<QuitQunBean> arrayQuitQunBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<QuitQunBean>>() {}.getType());
    }
}
