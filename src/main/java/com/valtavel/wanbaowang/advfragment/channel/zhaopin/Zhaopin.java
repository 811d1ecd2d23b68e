/*
 * Outer holder of the row type; its only content is the static nested ItemEntity, which Gson fills
 * by field name and callers read through getters.
 */
package com.valtavel.wanbaowang.advfragment.channel.zhaopin;

import java.util.ArrayList;

/**
 * The recruitment channel's row: the post fields, with the images already as a list of URLs.
 */
public class Zhaopin {

    /**
     * Static nesting lets Gson create instances without an enclosing Zhaopin object.
     */
    public static class ItemEntity {
        public String nickname;
        public String username;
        /**
         * Counts such as share, comment and zan are strings, so a caller converts them itself
         * before any arithmetic.
         */
        public String share;
        public String comment;
        public String zan;
        public String longitude;
        public String latitude;
        public String zone;
        public String addtime;
        public String content;
        public String headimg;
        /**
         * Gson reads a JSON array of strings straight into this list; a missing key leaves it
         * null, not empty.
         */
        public ArrayList<String> images;

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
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

        public String getContent() {
            return content;
        }

        public String getHeadimg() {
            return headimg;
        }

        public ArrayList<String> getImages() {
            return images;
        }
    }
}
