/*
 * Plain holder for one chat row: ten string fields, each with a getter and a setter, so a row can
 * be filled from a server reply, a robot answer or a stored record and then read back by the
 * views. Every value is kept as text, including the time, the duration and the coordinates, and
 * nothing here parses or checks them.
 */
package com.valtavel.wanbaowang.tabfragment.chat.textchat;

/**
 * One chat row, as shown and as kept in the chatmsg table.
 */
public class ChatMessage {
    private String id;
    private String userid;
    private String name;
    private String headimg;
    private String content;
    /**
     * ChatWithownthink sets "1" here for its robot answers.
     */
    private String ctype;
    /**
     * ChatWithownthink writes Unix time in seconds here, as a decimal string.
     */
    private String sendtime;
    private String duration;
    /**
     * Like longitude, this is kept as text; converting it to a number is left to the reader.
     */
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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
}
