/*
 * Data holder for a group record mapped by Gson: every field is a public String named to match its
 * JSON key, with plain getters and setters. Four static helpers parse either a single object or a
 * list, each from the whole string or from the value under a given key of an outer JSON object.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GongGongQunBean {

    public String  id;
    public String  gname;
    public String  gheadimg;
    public String  summary;
    public String  userid;
    public String  allow;
    public String  zone;
    public String  vtime;
    public String  sixin_idid;
    public String  district;
    public String  latitude;
    public String  longitude;
    public String  visiblebynearby;
    public String  qunkey;

    /**
     * qunkey is a field but is left out of this text.
     */
    @Override
public String toString() {
        return "GongGongQunBean{" +
        "id='" + id + '\'' +
        ", gname='" + gname + '\'' +
        ", gheadimg='" + gheadimg + '\'' +
        ", summary='" + summary + '\'' +
        ", userid='" + userid + '\'' +
        ", allow='" + allow + '\'' +
        ", zone='" + zone + '\'' +
        ", vtime='" + vtime + '\'' +
        ", sixin_idid='" + sixin_idid + '\'' +
        ", district='" + district + '\'' +
        ", latitude='" + latitude + '\'' +
        ", longitude='" + longitude + '\'' +
        ", visiblebynearby='" + visiblebynearby + '\'' +
        '}';
        }

    public String getQunkey() {
        return qunkey;
    }

    public void setQunkey(String qunkey) {
        this.qunkey = qunkey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getGheadimg() {
        return gheadimg;
    }

    public void setGheadimg(String gheadimg) {
        this.gheadimg = gheadimg;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAllow() {
        return allow;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getVtime() {
        return vtime;
    }

    public void setVtime(String vtime) {
        this.vtime = vtime;
    }

    public String getSixin_idid() {
        return sixin_idid;
    }

    public void setSixin_idid(String sixin_idid) {
        this.sixin_idid = sixin_idid;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVisiblebynearby() {
        return visiblebynearby;
    }

    public void setVisiblebynearby(String visiblebynearby) {
        this.visiblebynearby = visiblebynearby;
    }


    public static GongGongQunBean objectFromData(String str) {

        return new Gson().fromJson(str, GongGongQunBean.class);
    }

    /**
     * The outer string is parsed with org.json, the value under key comes back as text and Gson
     * parses that; a bad outer string or a missing key prints the error and returns null.
     */
    public static GongGongQunBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            return new Gson().fromJson(jsonObject.getString(key), GongGongQunBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<GongGongQunBean> arrayGongGongQunBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic type, so Gson builds GongGongQunBean
        // elements instead of generic maps.
        Type listType = new TypeToken<ArrayList<GongGongQunBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Same keyed lookup as the single-object version, but a JSONException yields an empty list
     * rather than null.
     */
    public static List<GongGongQunBean> arrayGongGongQunBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<GongGongQunBean>>() {
            }.getType();

            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
