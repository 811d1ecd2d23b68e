/*
 * Feeds a ListView with one row per UserBeans entry, showing the user's nickname and a
 * circle-cropped avatar loaded with Glide from a path under the site root. The context comes in
 * through the constructor and the data through setList. Until a list is set, getCount reports
 * zero, so no rows are built. Inflated rows keep a ViewHolder in their tag, so a recycled row
 * reuses its child views instead of looking them up again.
 */
package com.valtavel.wanbaowang.daili.ListViewDialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * 转发给列表用户的适配器
 */
public class SelectUserAdapter extends BaseAdapter {
    private ArrayList<UserBeans> list;
    private Context context;
    private int temp;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public void setList(ArrayList<UserBeans> arrayList) {
        this.list = arrayList;
    }

    public ArrayList<UserBeans> getList() {
        return this.list;
    }

    /** 定义适配器的构造方法 */
    public SelectUserAdapter(Context context) {
        setContext(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no views before setList has
        // been called.
        return getList() == null ? 0 : getList().size();
    }

    @Override
    public Object getItem(int position) {
        return getList() == null ? null : getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id keeps pointing to the same user only while the
        // list is not reordered.
        return position;
    }

    /** 这里就是进行item的布局控制 */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh view is inflated and searched with findViewById; a recycled convertView
        // already carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.zhuanfa_kaquan_towho_item, null);
            holder.userNameTextView = (TextView) convertView.findViewById(R.id.tv_shortcut_text);
            holder.img_user_headimg = (ImageView) convertView.findViewById(R.id.img_user_headimg);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserBeans userBean = list.get(position);
        if (list != null) {
            holder.userNameTextView.setText(userBean.nickname);
        } else {
            holder.userNameTextView.setText("佚名");
        }
        // headimg is appended to the site root, so "up/a.jpg" loads the root URL followed by
        // "up/a.jpg"; CircleCrop turns the bitmap into a round avatar.
        Glide.with(context).load("https://www.app-host.example/"+userBean.headimg)
        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.img_user_headimg);
        return convertView;
    }

    /**
     * Caches a row's child views so each inflated row looks them up only once.
     */
    class ViewHolder {
        TextView userNameTextView;
        RadioButton radio_btn;
        ImageView img_user_headimg;
    }

}
