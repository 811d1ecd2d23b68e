/*
 * Carries one shop's listing fields and turns a JSON array into a list of these objects.
 */
package com.valtavel.wanbaowang.customer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

class NearByShopsList implements Serializable {

    public String id;
    public String name;
    public String headimg;
    public String phone;
    public String longitude;
    public String latitude;
    public String address;
    public String images;

    /**
     * Gson fills each element by matching JSON keys to field names. The TypeToken subclass keeps
     * the ArrayList element type that erasure would otherwise drop.
     */
    public static ArrayList<NearByShopsList> arrayNearByFriendFromData(String str) {

        Type listType = new TypeToken<ArrayList<NearByShopsList>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }
}
