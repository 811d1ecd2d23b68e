/*
 * Holds the string fields of a goods tile, filled by Gson from their same-named JSON keys, and
 * parses a whole array at once.
 */
package com.valtavel.wanbaowang.market.goods;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * One goods tile of a list (Gson); images are "|"-separated site-relative paths.
 */
public class GoodsListBean {
    public String id;
    public String images;
    public String goodsname;
    public String alongprice;
    public String goodscount;
    public String kuchunshu;
    public String ischuxiaoping;
    public String miaostarttime;
    public String issell;

    /**
     * Every element becomes a GoodsListBean; missing keys stay null.
     */
    public static ArrayList<GoodsListBean> arrayGoodsListBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<GoodsListBean>>() {
        }.getType());
    }
}
