/*
 * Holds one nearby shop's id, name, address, coordinates, phone and images as strings, filled in
 * by Gson from a JSON array.
 */
package com.valtavel.wanbaowang.advfragment.channel.firstpage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

class NearByShopsList implements Serializable {
    public String id;
    public String headimg;
    public String name;
    public String address;
    public String longitude;
    public String latitude;
    public String phone;
    public String images;
    /**
     * Parses a JSON array string into an ArrayList of these shops.
     */
    public static ArrayList<NearByShopsList> arrayNearByFriendFromData(String str) {

        Type listType = new TypeToken<ArrayList<NearByShopsList>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }
}
