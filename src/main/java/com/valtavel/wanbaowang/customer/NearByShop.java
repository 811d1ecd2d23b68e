/*
 * Serializable holder for one shop's identifiers, contact details, image fields and coordinates,
 * all stored as strings.
 */
package com.valtavel.wanbaowang.customer;

import java.io.Serializable;

class NearByShop implements Serializable {

    public String id;
    public String shopid;
    public String cid;
    public String headimg;
    public String name;
    public String address;
    public String phone;
    public String longitude;
    public String latitude;
    public String images;
}
