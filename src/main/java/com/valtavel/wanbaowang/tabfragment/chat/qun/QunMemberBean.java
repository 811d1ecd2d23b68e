/*
 * Gson bean for one member tile, with id, userid, nickname and headimg as public fields that Gson
 * fills by key; arrayQunMemberBeanFromData parses a JSON array of these beans.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One tile of a member grid (Gson). Callers also add action tiles of their own ids.
 */
public class QunMemberBean {

    public String id;
    public String userid;
    public String nickname;
    public String headimg;

    /**
     * A mutable list, since callers append tiles to it.
     */
    public static List<QunMemberBean> arrayQunMemberBeanFromData(String str) {
        // The ArrayList type token makes Gson build an ArrayList, which accepts the tiles callers
        // append; a null input gives null rather than an empty list.
        Type listType = new TypeToken<ArrayList<QunMemberBean>>() {}.getType();
        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }
}
