/*
 * Adds a list parser and read-only getters over the post fields inherited from
 * FirstRecycleViewBean; the class declares no fields of its own, so Gson fills the inherited ones
 * by their JSON keys.
 */
package com.valtavel.wanbaowang.advfragment.channel.ershoufang;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.FirstRecycleViewBean;

import java.util.ArrayList;

/**
 * A post row of the channel and shop lists (Gson); the fields are those of FirstRecycleViewBean.
 */
public class ItemEntity extends FirstRecycleViewBean {

    /**
     * Parsing through a TypeToken of ArrayList<ItemEntity> makes every element an ItemEntity, so
     * the getters work on each row; a JSON key with no matching inherited field is ignored, and a
     * missing one leaves null.
     */
    public static ArrayList<ItemEntity> arrayItemEntityFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<ItemEntity>>() {}.getType());
    }

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getContent() {
        return content;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getZone() {
        return zone;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getShare() {
        return share;
    }

    public String getComment() {
        return comment;
    }

    public String getZan() {
        return zan;
    }

    public String getImages() {
        return images;
    }

    public String getVideo() {
        return video;
    }
}
