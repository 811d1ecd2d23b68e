/*
 * One JSON object becomes the packet and its qianglist array becomes QianglistBean entries, one
 * per grab; most fields are public and read directly, with getters for only two.
 */
package com.valtavel.wanbaowang.tabfragment.chat.hongbao;

import com.google.gson.Gson;

import java.util.List;

/**
 * A red packet with who sent it and who grabbed how much (Gson).
 */
public class HongbaoBean {
    public String wxheadimgurl;
    public String userid;
    public String nickname;
    public String wxnickname;
    public String message;
    public String amount;
    public String money;
    /**
     * A missing qianglist key leaves this list null, not empty.
     */
    public List<QianglistBean> qianglist;

    public static HongbaoBean objectFromData(String str) {
        return new Gson().fromJson(str, HongbaoBean.class);
    }

    public String getUserid() {
        return userid;
    }

    public List<QianglistBean> getQianglist() {
        return qianglist;
    }

    public static class QianglistBean {
        public String wxheadimgurl;
        public String wxnickname;
        public String qiangtime;
        public String money;
        public String userid;
    }
}
