package com.valtavel.wanbaowang.tabfragment.chat.location;

/**
 * The map of a chat location message; it is customer.ShowLocationMapActivity, which reads the
 * same extras (lat, lng, headimg).
 */
public class ShowLocationMapActivity2 extends com.valtavel.wanbaowang.customer.ShowLocationMapActivity {
}
