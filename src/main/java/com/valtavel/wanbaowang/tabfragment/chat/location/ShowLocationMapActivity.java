package com.valtavel.wanbaowang.tabfragment.chat.location;

/**
 * The place map the hotel and market screens open; it is customer.ShowLocationMapActivity, which
 * reads the same extras (shopid, lat, lng, headimg).
 */
public class ShowLocationMapActivity extends com.valtavel.wanbaowang.customer.ShowLocationMapActivity {
}
