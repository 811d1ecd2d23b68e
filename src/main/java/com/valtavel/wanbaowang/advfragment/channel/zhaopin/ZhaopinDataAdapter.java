/*
 * Shows a list of Zhaopin.ItemEntity posts, one row per item, built from the zhaopin_item_list
 * layout. Each row shows the poster's name, the text, zone and distance, post time,
 * share/comment/like counters, the avatar and a grid of up to three image columns. Rows are
 * recycled through a ViewHolder kept as the row's tag. Taps on the avatar, time, name and the
 * three counters all come to this adapter's onClick, which passes them to the listener given to
 * setOnInnerItemOnClickListener; each of those views carries its row position as its tag. That
 * listener has to be set before any of those views can be tapped, because onClick passes taps
 * straight to it. Taps on a grid image open ImagePagerActivity through imageBrower.
 */
package com.valtavel.wanbaowang.advfragment.channel.zhaopin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ZhaopinDataAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private final ArrayList<Zhaopin.ItemEntity> itemEntities;
    /**
     * Receives every inner tap that comes through onClick; it is set from outside and not in the
     * constructor.
     */
    private       InnerItemOnclickListener      mListener;
    /**
     * One value shared by all rows; getView sets it again for each row that has images, before it
     * is applied to that row's grid.
     */
    private       int                           columns = 3;
    /**
     * Avatar loading shows the logo drawable when loading fails and may use the memory cache.
     */
    private final ImageOptions                  options;

    public ZhaopinDataAdapter(Context context, ArrayList<Zhaopin.ItemEntity> data) {
        this.context = context;
        this.itemEntities = data;

        options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.logo)
                .setUseMemCache(true)
                .setCircular(false)
                .build();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list, not as an error.
        return itemEntities == null ? 0 : itemEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return itemEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is no recycled view; otherwise the holder stored in
        // the view's tag gives the child views without any more lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.zhaopin_item_list, null);
            holder.headimg = convertView.findViewById(R.id.iv_avatar);
            holder.nickname = convertView.findViewById(R.id.tv_username);
            holder.content = convertView.findViewById(R.id.tv_advcontent);
            holder.gridview = convertView.findViewById(R.id.gridview);
            holder.tv_infor_location = convertView.findViewById(R.id.tv_infor_location);
            holder.tv_infor_fabutime = convertView.findViewById(R.id.tv_infor_fabutime);
            holder.zhuangfa = convertView.findViewById(R.id.zhuangfa);
            holder.ping = convertView.findViewById(R.id.ping);
            holder.zan = convertView.findViewById(R.id.zan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Zhaopin.ItemEntity info = itemEntities.get(position);
        // A null or empty nickname falls back to the username.
        if (info.getNickname() != null && !info.getNickname().equals("")) {
            holder.nickname.setText(info.getNickname());
        } else {
            holder.nickname.setText(info.getUsername());
        }

        // A count of "0" shows the action's label (share, comment, like) in its place; any other
        // value, such as "12", is shown as it is.
        holder.zhuangfa.setText("0".equals(info.getShare()) ? "转发" : info.getShare());
        holder.ping.setText("0".equals(info.getComment()) ? "评论" : info.getComment());
        holder.zan.setText("0".equals(info.getZan()) ? "点赞" : info.getZan());

        holder.headimg.setOnClickListener(this);
        holder.tv_infor_fabutime.setOnClickListener(this);
        holder.nickname.setOnClickListener(this);
        holder.zhuangfa.setOnClickListener(this);
        holder.ping.setOnClickListener(this);
        holder.zan.setOnClickListener(this);
        // The position tags are set again on every bind, because a recycled view still holds the
        // previous row's position.
        holder.headimg.setTag(position);
        holder.tv_infor_fabutime.setTag(position);
        holder.nickname.setTag(position);
        holder.zhuangfa.setTag(position);
        holder.ping.setTag(position);
        holder.zan.setTag(position);
        // The user's own position is read from the "longitude" and "latitude" cache keys, and the
        // text Utils.GetJWDistance returns for that position and the item's position is appended
        // after the zone.
        String longitude = CacheUtils.getString(context, "longitude");
        String latitude = CacheUtils.getString(context, "latitude");
        String xtoy = Utils.GetJWDistance(longitude, latitude, info.getLongitude(), info.getLatitude());
        holder.tv_infor_location.setText(info.getZone() + " 与我相距" + xtoy);
        holder.tv_infor_fabutime.setText(Utils.convertTimeToFormat(info.getAddtime()));

        if (info.getContent() != null && !info.getContent().equals("")) {
            holder.content.setVisibility(View.VISIBLE);
            // The "&#160;" entity is changed to a space before Uri.decode removes
            // percent-encoding, so "a%20b&#160;c" shows as "a b c".
            holder.content.setText(Uri.decode(info.getContent().replace("&#160;", " ")));
        } else {
            holder.content.setVisibility(View.GONE);
        }
        LogUtil.e(info.getHeadimg());
        // An empty avatar path shows the logo at once; otherwise the path is appended to the
        // server's image base and loaded with the options above.
        if (TextUtils.isEmpty(info.getHeadimg())) {
            holder.headimg.setImageResource(R.drawable.logo);
        }
        else {
            x.image().bind(holder.headimg, "https://www.shop-app.example/adv3/" + info.getHeadimg(), options);
        }

        final ArrayList<String> imageUrls = info.getImages();
        // Column count: one or two images use 2 columns, three or more use 3.
        if (imageUrls != null && imageUrls.size() != 0 && !imageUrls.isEmpty()) {
            holder.gridview.setVisibility(View.VISIBLE);
            if (imageUrls.size() == 1) {
                columns = 2;
            } else if (imageUrls.size() == 2) {
                columns = 2;
            } else if (imageUrls.size() > 2) {
                columns = 3;
            }
            holder.gridview.setNumColumns(columns);
            holder.gridview.setVisibility(View.VISIBLE);
            // Each bind makes a new grid adapter, and the click listener captures this row's final
            // imageUrls, so a recycled row opens its own images; the position inside onItemClick
            // is the grid cell, not the list row.
            GridAdapter mgridadapter = new GridAdapter(context, imageUrls);
            holder.gridview.setAdapter(mgridadapter);
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, imageUrls);
                }
            });
        } else {
            holder.gridview.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Opens the pager with the full list under "image_urls" and the tapped cell index under
     * "image_index" as the starting image.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    public class ViewHolder {
        ImageView headimg;
        TextView  nickname;
        TextView  content;
        TextView  tv_infor_location;
        TextView  tv_infor_fabutime;
        GridView  gridview;
        TextView  zhuangfa;
        TextView  ping;
        TextView  zan;
    }

    //自定义接口,用于回调按钮点击事件
    interface InnerItemOnclickListener {
        /**
         * Receives the tapped view, whose tag is the Integer position of its row.
         */
        void itemClick(View v);
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mListener.itemClick(v);
    }
}
