/*
 * Feeds a grid view from a list of member beans: getCount and getItem read the list held by
 * reference, and getView inflates or reuses a tile, sets the nickname and has Glide load the head
 * image. An empty head image falls back to a default site path, and any value not starting with
 * "http" gets the portal's base address put in front, so "android/user/himg.jpg" becomes a full
 * https URL.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valtavel.wanbaowang.R;

import java.util.List;

/**
 * Member grid: each tile shows the head image (a site path or a full URL) over the nickname.
 */
public class MemberGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied, so tiles a caller appends to this list appear only once the
     * grid is refreshed.
     */
    private final List<QunMemberBean> members;

    public MemberGridAdapter(Context context, List<QunMemberBean> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused when the grid offers one; the findViewById lookups below run
        // on every call either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.member_grid_item, parent, false);
        }
        ImageView headimg = (ImageView) convertView.findViewById(R.id.member_headimg);
        TextView nickname = (TextView) convertView.findViewById(R.id.member_nickname);
        QunMemberBean member = members.get(position);
        nickname.setText(member.nickname);
        String img = member.headimg;
        // A null and an empty head image both fall back to the default image.
        if (TextUtils.isEmpty(img)) {
            img = "android/user/himg.jpg";
        }
        if (!img.startsWith("http")) {
            img = "https://www.portal.example/" + img;
        }
        // When the load fails, the logo drawable is shown instead.
        Glide.with(context).load(img)
                .apply(new RequestOptions().centerCrop().error(R.drawable.logo))
                .into(headimg);
        return convertView;
    }
}
