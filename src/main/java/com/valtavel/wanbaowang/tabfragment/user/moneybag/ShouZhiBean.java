/*
 * Gson bean for one wallet statement line: arrayShouZhiBeanFromData maps a JSON array onto private
 * fields by key, and read-only getters expose them. Amounts and times stay strings as sent, so any
 * arithmetic or formatting is left to the caller.
 */
package com.valtavel.wanbaowang.tabfragment.user.moneybag;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of the wallet statement with the running totals (Gson).
 */
public class ShouZhiBean {
    /**
     * There are no setters: the values come only from Gson, which sets private fields by
     * reflection.
     */
    private String summary;
    private String donetime;
    private String income;
    private String pay;
    private String allincomemoney;
    private String allpaymoney;
    private String money;

    public static List<ShouZhiBean> arrayShouZhiBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<ShouZhiBean>>() {
        }.getType());
    }

    public String getSummary() {
        return summary;
    }

    public String getDonetime() {
        return donetime;
    }

    public String getIncome() {
        return income;
    }

    public String getPay() {
        return pay;
    }

    public String getAllincomemoney() {
        return allincomemoney;
    }

    public String getAllpaymoney() {
        return allpaymoney;
    }

    public String getMoney() {
        return money;
    }
}
