package com.valtavel.wanbaowang.advfragment.channel;

import com.valtavel.wanbaowang.advfragment.channel.firstpage.FirstRecycleViewBean;

/**
 * One post as the detail screen reads it (Gson): the fields of a list row, plus proxyzone, the zone
 * the signed-in user is agent of when it is the post's zone.
 */
public class ContentBean extends FirstRecycleViewBean {

    public String proxyzone;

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

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getImages() {
        return images;
    }

    public String getVideo() {
        return video;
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
