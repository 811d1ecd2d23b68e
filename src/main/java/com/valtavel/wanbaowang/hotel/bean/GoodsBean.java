/*
 * Holds plain string fields that Gson fills by their JSON key names, parsed as a list from one
 * JSON array.
 */
package com.valtavel.wanbaowang.hotel.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A goods or service item of a hotel (Gson). saleshu is the count in the client-side cart of
 * AddConsumeActivity, never sent by the server.
 */
public class GoodsBean {
    public String id;
    public String goodsname;
    public String goodsprice;
    public String goodsimage;
    public String saleshu;

    /**
     * The TypeToken keeps ArrayList<GoodsBean> as the target type, so each element becomes a
     * GoodsBean.
     */
    public static ArrayList<GoodsBean> arrayGoodsBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<GoodsBean>>() {}.getType());
    }
}
