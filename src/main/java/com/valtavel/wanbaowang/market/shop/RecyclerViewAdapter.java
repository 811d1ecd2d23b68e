package com.valtavel.wanbaowang.market.shop;

import android.support.v7.widget.RecyclerView;

/**
 * The type of ShopTabBarGoods's own adapter field, which it declares but never sets: each tab uses
 * the adapter of the list it shows.
 */
abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
