/*
 * Holds a push payload as Gson fills it: top-level msg_id and display_type, a nested body with
 * display and sound settings, and an extra that carries the item id. Each static factory builds a
 * fresh Gson and maps a JSON string onto its own class; fields absent from the JSON stay null.
 */
package com.valtavel.wanbaowang.push.umeng;

import com.google.gson.Gson;

public class PushBeanBody {

    public BodyBean body;
    public String msg_id;
    public String display_type;
    public ExtraBean extra;

    public static PushBeanBody PushBeanBodyobjectFromData(String str) {

        return new Gson().fromJson(str, PushBeanBody.class);
    }



    public static class BodyBean {

        public String ticker;
        public String title;
        public String text;
        public String activity;
        public String play_vibrate;
        public String play_lights;
        public String play_sound;
        public String after_open;
        public String expand_image;
        public static BodyBean objectFromData(String str) {

            return new Gson().fromJson(str, BodyBean.class);
        }

    }

    public static class ExtraBean {

        public String id;
        public static ExtraBean objectFromData(String str) {

            return new Gson().fromJson(str, ExtraBean.class);
        }
    }
}
