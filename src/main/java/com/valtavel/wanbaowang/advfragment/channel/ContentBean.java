/*
 * Gson target for a post's detail. All list fields come from ItemEntity; this class adds proxyzone
 * plus getters for the inherited points, favorite and isguanzhu.
 */
package com.valtavel.wanbaowang.advfragment.channel;

import com.valtavel.wanbaowang.advfragment.channel.ershoufang.ItemEntity;

/**
 * One post as the detail screen reads it (Gson): a list row, plus proxyzone, the zone
 * the signed-in user is agent of when it is the post's zone.
 */
public class ContentBean extends ItemEntity {

    public String proxyzone;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getFavorite() {
        return favorite;
    }

    public String getProxyzone() {
        return proxyzone;
    }

    public String getIsguanzhu() {
        return isguanzhu;
    }
}
