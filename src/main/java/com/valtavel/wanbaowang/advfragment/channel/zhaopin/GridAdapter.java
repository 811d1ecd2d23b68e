/*
 * Backs a GridView with one ImageView per URL string; each cell is built in code with no layout
 * file, and Glide fetches the picture for each bound position.
 */
package com.valtavel.wanbaowang.advfragment.channel.zhaopin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valtavel.wanbaowang.utils.DensityUtil;

import java.util.ArrayList;

/**
 * The images of a post row in a GridView, one square-cropped cell per URL.
 */
public class GridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> urls;

    public GridAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because getView only ever hands out ImageViews, so a recycled cell is
        // always one.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Width fills the column and height comes from DensityUtil.dip2px(context, 100), the
            // same for every cell.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 100)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Glide drops any request still pending on a reused view, so a fast scroll does not leave
        // an old picture in a cell.
        Glide.with(context).load(urls.get(position)).into(imageView);
        return imageView;
    }
}
