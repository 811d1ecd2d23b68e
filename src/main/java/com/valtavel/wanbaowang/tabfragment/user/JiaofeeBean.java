/*
 * Gson bean for the fee record: objectFromData maps a JSON object's nowlevel and jiaofeelist keys
 * onto public fields, and each list entry becomes a JiaofeelistBean whose paytime, fee, level,
 * starttime and endtime stay strings as sent.
 */
package com.valtavel.wanbaowang.tabfragment.user;

import com.google.gson.Gson;

import java.util.List;

/**
 * The user's membership level and the annual fees he paid (Gson).
 */
public class JiaofeeBean {
    public String nowlevel;
    public List<JiaofeelistBean> jiaofeelist;

    public static JiaofeeBean objectFromData(String str) {
        return new Gson().fromJson(str, JiaofeeBean.class);
    }

    public static class JiaofeelistBean {
        public String paytime;
        public String fee;
        public String level;
        public String starttime;
        public String endtime;
    }
}
