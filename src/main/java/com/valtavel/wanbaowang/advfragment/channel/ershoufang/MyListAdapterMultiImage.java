/*
 * Binds a list of ItemEntity records to rows inflated from zhaopin_item_list_multi_image, reusing
 * a ViewHolder stored in each view's tag. getView fills the name, share/comment/zan counts,
 * distance, time, decoded body text and avatar, then hands the item's image urls to a
 * MultiImageView. Click handlers open the poster's UserHomeActivity, POST a zan request and update
 * the zan view from the response, or open ImagePagerActivity through imageBrower at the tapped
 * index. No zan result is kept between binds: each bind resets the zan text and icon from the item
 * alone.
 */
package com.valtavel.wanbaowang.advfragment.channel.ershoufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.MultiImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyListAdapterMultiImage extends BaseAdapter {

    public final Context context;
    public final ArrayList<ItemEntity> itemEntities;
    public final ImageOptions options;
    /**
     * Prefix joined to each pipe-separated image name to form the urls given to the
     * MultiImageView.
     */
    public String BaseUrl1 = "https://www.listings.example/";
    public int columns = 3;
    /**
     * One ImageOptions is built here and shared by all avatar loads: the logo drawable on failure,
     * memory cache on, no circular crop.
     */
    public MyListAdapterMultiImage(Context context, ArrayList<ItemEntity> itemEntities) {
        this.context = context;
        this.itemEntities = itemEntities;
        options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.logo)
                .setUseMemCache(true)
                .setCircular(false)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return itemEntities == null ? 0 : itemEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return itemEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id shifts when earlier items change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A view is inflated only when no recycled one is offered; the holder caches its child
        // views in the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.zhaopin_item_list_multi_image, null);
            holder.headimg = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_username);
            holder.content = (TextView) convertView.findViewById(R.id.tv_advcontent);
            holder.gridview = (MultiImageView) convertView.findViewById(R.id.gridview);
            holder.tv_infor_location = (TextView) convertView.findViewById(R.id.tv_infor_location);
            holder.tv_infor_fabutime = (TextView) convertView.findViewById(R.id.tv_infor_fabutime);
            holder.zhuangfa = (TextView) convertView.findViewById(R.id.zhuangfa);
            holder.ping = (TextView) convertView.findViewById(R.id.ping);
            holder.zan = (TextView) convertView.findViewById(R.id.zan);
            // The layout's zan icons are captured once, so each bind can restore them over any
            // zaningbig icon a previous response set on this recycled view.
            holder.zanDrawables = holder.zan.getCompoundDrawables();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ItemEntity itemEntity = itemEntities.get(position);
        // A null or empty nickname falls back to the username.
        if (itemEntity.getNickname() != null && !itemEntity.getNickname().equals("")){
            holder.nickname.setText(itemEntity.getNickname());
        }else {
            holder.nickname.setText(itemEntity.getUsername());
        }
        String zhuangfa_count = itemEntity.getShare();
        // Only the exact string "0" is swapped for a label; other values are shown as given.
        holder.zhuangfa.setText("0".equals(zhuangfa_count) ? "转发" : zhuangfa_count);
        String ping_count = itemEntity.getComment();
        holder.ping.setText("0".equals(ping_count) ? "评论" : ping_count);
        String zan_count = itemEntity.getZan();
        holder.zan.setText("0".equals(zan_count) ? "点赞" : zan_count);
        // Restoring the icons on every bind keeps a recycled row from carrying another item's zan
        // icon.
        holder.zan.setCompoundDrawables(holder.zanDrawables[0], holder.zanDrawables[1], holder.zanDrawables[2], holder.zanDrawables[3]);

        final ViewHolder holderRef = holder;

        holder.zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item id goes both in the query string and as a form parameter, with the
                // cached wxunionid and userid.
                OkGo.<String>post("https://www.listings.example/android/dianzan.php?id=" + itemEntity.getId())
                        .tag(this)
                        .params("id", itemEntity.getId())
                        .params("wxunionid", CacheUtils.getString(context, "wxunionid"))
                        .params("userid", CacheUtils.getString(context, "userid"))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // The response body becomes the zan text, and the left icon
                                // becomes zaningbig at its intrinsic size.
                                holderRef.zan.setText(response.body());
                                Drawable nav_up = context.getResources().getDrawable(R.drawable.zaningbig);
                                holderRef.zan.setCompoundDrawablesWithIntrinsicBounds(nav_up, null, null, null);
                                holderRef.zan.setText(response.body());
                            }
                        });
            }
        });

        holder.headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // The poster id is turned into a string by concatenation before it is put in the
                // extra.
                intent.putExtra("userid", ""+itemEntity.getUserid());
                LogUtil.e(itemEntity.getUserid()+"               ~~~~~~~~~~~~~~~~~~~~~~~~~");
                context.startActivity(intent);
            }
        });
        // The cached user longitude and latitude go with the item's coordinates to
        // Utils.GetJWDistance, and the result is appended after the zone.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), itemEntity.getLongitude(), itemEntity.getLatitude());
        holder.tv_infor_location.setText(itemEntity.getZone() + " 与我相距" + xtoy);
        holder.tv_infor_fabutime.setText(Utils.convertTimeToFormat(itemEntity.getAddtime()));
        //正文的显示
        if (itemEntity.getContent() != null && !itemEntity.getContent().equals("")){
            holder.content.setVisibility(View.VISIBLE);
            // The literal "&#160;" is turned into a plain space before percent-decoding.
            holder.content.setText(Uri.decode(itemEntity.getContent().replace("&#160;", " ")));
        }else {
            // With no body text the content view is removed from layout, leaving no gap.
            holder.content.setVisibility(View.GONE);
        }
        LogUtil.e(itemEntity.getHeadimg());
        // A null or empty avatar path shows the logo. A value starting with "http" is used as is;
        // otherwise the site prefix is joined, so "u/1.png" becomes prefix + "u/1.png".
        if(TextUtils.isEmpty(itemEntity.getHeadimg())){
            holder.headimg.setImageResource(R.drawable.logo);
        }else{
            String headimgurl;
            if (itemEntity.getHeadimg().startsWith("http")){
                headimgurl = itemEntity.getHeadimg();
            }else {
                headimgurl = "https://www.listings.example/" + itemEntity.getHeadimg();
            }
            x.image().bind(holder.headimg, headimgurl, options);
        }

        String images_string = itemEntity.getImages();
        // an item without images yields no urls
        String[] str = TextUtils.isEmpty(images_string) ? new String[0] : images_string.split("\\|");
        for (int i = 0; i < str.length; i++) {
            // Each piece is made absolute. For example, "a.jpg|b.jpg" gives BaseUrl1 + "a.jpg" and
            // BaseUrl1 + "b.jpg".
            str[i] = BaseUrl1 + str[i];
            LogUtil.e(str[i]);
        }
        final ArrayList<String> imageUrls = new ArrayList<String>(Arrays.asList(str));
        // With no urls the image view is hidden. Otherwise the list and a fresh click listener are
        // set on every bind, replacing whatever a previous item left on the recycled view.
        if(imageUrls.size() == 0 || imageUrls.isEmpty()){
            holder.gridview.setVisibility(View.GONE);
        } else {
            holder.gridview.setVisibility(View.VISIBLE);
            holder.gridview.setList(imageUrls);
            holder.gridview.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position from MultiImageView indexes imageUrls, so the pager opens on
                    // the tapped image.
                    imageBrower(position, imageUrls);
                }
            });
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView headimg;
        TextView nickname;
        TextView content;
        MultiImageView gridview;
        TextView tv_infor_location;
        TextView tv_infor_fabutime;
        TextView zhuangfa;
        TextView ping;
        TextView zan;
        Drawable[] zanDrawables;
    }

    /**
     * Starts ImagePagerActivity with the whole url list as extra image_urls and the starting index
     * as image_index.
     */
    public void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);

    }
}
