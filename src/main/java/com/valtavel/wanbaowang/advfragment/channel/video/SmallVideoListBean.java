/*
 * Holds one short-video record as parsed by Gson from server JSON. Every field is a string,
 * including numeric ones such as points and zan. The static helpers parse either the whole string
 * or the value stored under a given top-level key, producing a single object or a list.
 */
package com.valtavel.wanbaowang.advfragment.channel.video;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallVideoListBean {
    
    public String id;// 视频id
    public String isdelete;
    public String video;// 视频地址
    public String price;// 价格
    public String longitude;// 经度
    public String mobile;// 手机
    public String ispay;
    public String zone;
    public String isonline;
    public String content; //标题
    public String username;// 联系人
    public String advclassnumber;
    public String advclass;
    public String latitude;// 纬度
    public String zan;// 点赞数
    public String addtime;// 添加时间
    public String nickname; // 用户名
    /**
     * Because Refresh is capitalised, Gson fills it only from a JSON member named exactly
     * "Refresh".
     */
    public String Refresh;
    public String headimg;// 用户头像
    public String district;
    public String images;// 图片地址
    public String share;
    public String city;// 地市
    public String comment;
    public String favorite;
    public String province;
    public String userid;// 用户id
    public String points; // 播放次数

    public static SmallVideoListBean objectFromData(String str) {

        // Gson returns null for empty input and throws on malformed JSON.
        return new Gson().fromJson(str, SmallVideoListBean.class);
    }

    public static SmallVideoListBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // getString throws JSONException when the key is absent; it is caught below and the
            // method returns null.
            return new Gson().fromJson(jsonObject.getString(key), SmallVideoListBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static  ArrayList<SmallVideoListBean> arraySmallVideoListBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SmallVideoListBean entries rather than maps.
        Type listType = new TypeToken<ArrayList<SmallVideoListBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public static List<SmallVideoListBean> arraySmallVideoListBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            Type listType = new TypeToken<ArrayList<SmallVideoListBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the single-object overload, this one returns an empty list rather than null on a
        // JSON error.
        return new ArrayList();
    }

}
