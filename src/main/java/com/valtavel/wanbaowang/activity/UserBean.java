/*
 * Plain data holder that Gson fills by field name from the profile answer. It has no setters, and
 * every value, counts included, arrives as a String, so callers parse numbers themselves.
 */
package com.valtavel.wanbaowang.activity;

/**
 * A user's profile as userinfor.php answers it (Gson). address1..4 and address hold the counts
 * of posts, fans, follows, clients and invited users.
 */
public class UserBean {

    /**
     * Each field name must match its JSON key exactly; a key absent from the answer leaves its
     * field null.
     */
    private String userid;
    private String nickname;
    private String wxnickname;
    private String headimg;
    private String wxheadimgurl;
    private String credit;
    private String city;
    private String district;
    private String address;
    private String address1;
    private String address2;
    private String address3;
    private String address4;
    private String isguanzhu;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getWxnickname() {
        return wxnickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getWxheadimgurl() {
        return wxheadimgurl;
    }

    public String getCredit() {
        return credit;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getIsguanzhu() {
        return isguanzhu;
    }
}
