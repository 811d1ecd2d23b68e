/*
 * Gson bean for a nearby group, parsed from a JSON array by arrayNearByQunListBeanFromData. gm and
 * juli stay strings exactly as sent, so callers that need numbers must parse them.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun.part;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavel.wanbaowang.tabfragment.chat.qun.GongGongQunBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A nearby group (Gson): the GongGongQunBean fields plus gm (member count) and juli (metres away).
 */
public class NearByQunListBean extends GongGongQunBean {

    public String gm;
    public String juli;

    public static List<NearByQunListBean> arrayNearByQunListBeanFromData(String str) {
        // The list is built as an ArrayList but returned typed as List; a null input gives null.
        return new Gson().fromJson(str, new TypeToken<ArrayList<NearByQunListBean>>() {}.getType());
    }

    public String getGm() {
        return gm;
    }

    public String getJuli() {
        return juli;
    }
}
