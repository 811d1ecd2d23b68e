/*
 * Private fields with getters only: Gson sets them by reflection from keys of the same names, and
 * the class offers no way to change them afterwards.
 */
package com.valtavel.wanbaowang.tabfragment.chat;

/**
 * One message polled from a group (Gson).
 */
public class ReceiveMsgBean {
    private String ctype;
    private String sendid;
    private String sendtime;
    private String content;
    private String nickname;
    private String username;
    private String headimg;
    /**
     * Numeric values such as recordinglength, latitude and longitude arrive as strings; a reader
     * converts them itself, and a key absent from a message leaves null.
     */
    private String recordinglength;
    private String latitude;
    private String longitude;

    public String getCtype() {
        return ctype;
    }

    public String getSendid() {
        return sendid;
    }

    public String getSendtime() {
        return sendtime;
    }

    public String getContent() {
        return content;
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

    public String getRecordinglength() {
        return recordinglength;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
