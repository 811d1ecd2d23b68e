/*
 * Adapts two parallel arrays to a grid: position i pairs texts[i] with drawableIds[i], inflating
 * navbar_gridview_item once per cell and reusing it afterwards.
 */
package com.valtavel.wanbaowang.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;

/**
 * Grid of shortcut tiles: texts[i] under the image drawableIds[i].
 */
public class NavBarGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final String[] texts;
    private final int[] drawableIds;

    public NavBarGridViewAdapter(Context context, String[] texts, int[] drawableIds) {
        this.context = context;
        this.texts = texts;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        // The count comes from texts alone, so drawableIds must hold at least as many entries; a
        // shorter array throws ArrayIndexOutOfBoundsException at the first missing index.
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false gives the cell the grid's layout params without attaching
            // it, since the grid attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.navbar_gridview_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.navbar_icon);
        TextView title = (TextView) convertView.findViewById(R.id.navbar_title);
        icon.setImageResource(drawableIds[position]);
        title.setText(texts[position]);
        return convertView;
    }
}
