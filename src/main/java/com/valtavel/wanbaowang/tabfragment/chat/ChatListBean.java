/*
 * Gson fills these fields by key name, with ctype and many read as int and time as long; a missing
 * key leaves 0 or null.
 */
package com.valtavel.wanbaowang.tabfragment.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the chat tab (Gson): a group the user is in, its last message and unread count.
 */
public class ChatListBean {
    public String gid;
    public String name;
    public String msg;
    public String headimg;
    public int ctype;
    public int many;
    public long time;
    public String lid;

    /**
     * The result is an ArrayList behind the List type, so callers may add to or sort it; a null
     * string gives null.
     */
    public static List<ChatListBean> arrayChatListBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<ChatListBean>>() {
        }.getType());
    }

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

    public String getHeadimg() {
        return headimg;
    }

    public int getCtype() {
        return ctype;
    }

    public int getMany() {
        return many;
    }

    public long getTime() {
        return time;
    }

    public String getLid() {
        return lid;
    }
}
