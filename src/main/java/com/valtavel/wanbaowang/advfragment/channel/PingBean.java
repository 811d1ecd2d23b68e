/*
 * Gson-mapped comment record whose getters give a list row its texts; a whole list comes from one
 * JSON array string through arrayPingBeanFromData.
 */
package com.valtavel.wanbaowang.advfragment.channel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * One comment on a post (Gson). muid is the userid of the post's author.
 */
public class PingBean {

    public String id;
    public String userid;
    public String muid;
    public String nickname;
    public String username;
    public String pingci;
    public String zan;
    public String addtime;
    public String content;
    public String headimg;
    public String images;

    /**
     * The anonymous TypeToken subclass keeps the element type at run time, so Gson builds PingBean
     * objects rather than maps; a null string gives null, and keys missing from an item leave its
     * fields null.
     */
    public static ArrayList<PingBean> arrayPingBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<PingBean>>() {}.getType());
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getPingci() {
        return pingci;
    }

    public String getZan() {
        return zan;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getImages() {
        return images;
    }
}
