/*
 * Gson maps one JSON object onto these fields by name with no conversion: prices, counts and flags
 * all stay strings, so readers convert them.
 */
package com.valtavel.wanbaowang.market.goods;

import com.google.gson.Gson;

/**
 * One goods item as the goods detail, order and edit screens read it. Every field is a String
 * named after its JSON key; images is a "|"-list of site-relative paths, miaostarttime epoch
 * seconds ("0" for none).
 */
public class GoodsBean {

    public String goodsname;
    public String aloneprice;
    public String alongprice;
    public String goodscount;
    public String ischuxiaoping;
    public String miaostarttime;
    public String kuchunshu;
    public String customeroption;
    public String goodscontent;
    public String images;
    public String shopid;
    public String userid;
    public String information;
    public String iswaimai;
    public String waimai;
    public String category;

    /**
     * A key absent from the JSON leaves its field null and unknown keys are ignored; a null string
     * returns null.
     */
    public static GoodsBean objectFromData(String str) {

        return new Gson().fromJson(str, GoodsBean.class);
    }
}
