/*
 * Holds one withdrawal record that Gson builds from a JSON array. Every field stays a String
 * exactly as the server sent it, and the static factory turns a whole array text into a list.
 */
package com.valtavel.wanbaowang.tabfragment.user.moneybag;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One withdrawal (Gson); fee in fen, ispay "0" while not paid out.
 */
public class TixianBean {
    private String id;
    private String addtime;
    private String fee;
    private String ispay;
    private String message;

    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<TixianBean> type at runtime, so
     * Gson builds TixianBean elements rather than plain maps.
     */
    public static List<TixianBean> arrayTixianBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<TixianBean>>() {
        }.getType());
    }

    public String getId() {
        return id;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getFee() {
        return fee;
    }

    public String getIspay() {
        return ispay;
    }

    public String getMessage() {
        return message;
    }
}
