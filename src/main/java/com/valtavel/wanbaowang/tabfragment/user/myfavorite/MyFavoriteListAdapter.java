/*
 * Draws one row per saved post: the author's name and avatar, a line with the post time, district
 * and distance from the device, the decoded text, and a nine-grid of images. The activity hands it
 * a parsed list, which it keeps and reads by position. Row views are recycled through a ViewHolder
 * stored in the view's tag.
 */
package com.valtavel.wanbaowang.tabfragment.user.myfavorite;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;

public class MyFavoriteListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MyFavoriteListBean> myFavoriteListBeans;

    public MyFavoriteListAdapter(Context context, ArrayList<MyFavoriteListBean> myFavoriteListBeans) {
        this.context = context;
        this.myFavoriteListBeans = myFavoriteListBeans;
    }

    @Override
    public int getCount() {
        return myFavoriteListBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertview, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertview == null) {
            viewHolder = new ViewHolder();
            convertview = View.inflate(context, R.layout.my_favorite_item, null);
            viewHolder.headimage = convertview.findViewById(R.id.headimage);
            viewHolder.title_head_name = convertview.findViewById(R.id.title_head_name);
            viewHolder.fabu_time = convertview.findViewById(R.id.fabu_time);
            viewHolder.advtxt_content = convertview.findViewById(R.id.advtxt_content);
            viewHolder.ninegridview = convertview.findViewById(R.id.ninegridview);
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }
        MyFavoriteListBean myFavoriteListBean = myFavoriteListBeans.get(i);
        // A missing nickname falls back to the placeholder 佚名.
        if (myFavoriteListBean.nickname != null) {
            viewHolder.title_head_name.setText(myFavoriteListBean.nickname);
        } else {
            viewHolder.title_head_name.setText("佚名");
        }
        // Distance comes from the longitude and latitude last cached on the device under those
        // keys, together with the post's own coordinates; the result is used only as display text.
        String myPotiontoyourPotion = Utils.GetJWDistance(
                CacheUtils.getString(context,"longitude"),
                CacheUtils.getString(context,"latitude"),
                myFavoriteListBean.longitude,
                myFavoriteListBean.latitude
        );
        viewHolder.fabu_time.setText(Utils.getFormatedDateTime2(myFavoriteListBean.addtime) + "  " + myFavoriteListBean.district + "  距我" + myPotiontoyourPotion);

        if (TextUtils.isEmpty(myFavoriteListBean.content)) {
            viewHolder.advtxt_content.setVisibility(View.GONE);
        } else {
            viewHolder.advtxt_content.setVisibility(View.VISIBLE);
            // The + to %20 step turns plus signs into spaces, because Uri.decode leaves +
            // unchanged: "a+b%21" becomes "a%20b%21" and decodes to "a b!". Before that, &#160; is
            // replaced with a plain space.
            viewHolder.advtxt_content.setText(Uri.decode(myFavoriteListBean.content.replace("&#160;", " ").replace("+", "%20")));

        }

        String aHeadimg = myFavoriteListBean.headimg;
        // Full http URLs are used as given, and other paths get the site prefix, so "upload/a.jpg"
        // loads from the host's upload/a.jpg. A null path is passed through as null.
        Glide.with(context)
                .load(aHeadimg == null ? null : (aHeadimg.startsWith("http") ? aHeadimg : "https://www.service.example/" + aHeadimg))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(viewHolder.headimage);
        // Both branches set visibility because a recycled row may still carry the grid state of a
        // different post.
        if (TextUtils.isEmpty(myFavoriteListBean.images)) {
            viewHolder.ninegridview.setVisibility(View.GONE);
        } else {
            viewHolder.ninegridview.setVisibility(View.VISIBLE);
            // "a.jpg|b.jpg" splits into two entries; the pipe is escaped because split takes a
            // regex, and each entry then gets the site prefix.
            String[] imageurls = myFavoriteListBean.images.split("\\|");
            for (int j = 0; j < imageurls.length; j++) {
                imageurls[j] = "https://www.service.example/" + imageurls[j];
                LogUtil.e(imageurls[j]);
            }

            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            if (imageurls != null) {
                for (String url : imageurls) {
                    // The same URL serves as both thumbnail and full-size image, so the preview
                    // loads the original file.
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(url);// 缩略图的 url
                    info.setBigImageUrl(url); // 大图的 url
                    imageInfo.add(info);
                }
            }
            NineGridViewClickAdapter qNineGridViewClickAdapter = new NineGridViewClickAdapter(context, imageInfo);
            viewHolder.ninegridview.setAdapter(qNineGridViewClickAdapter);
            // A ratio of 1 makes the lone image square.
            if (imageurls != null && imageurls.length == 1) {
                // 设置单张图片时的宽高比
                viewHolder.ninegridview.setSingleImageRatio(1);
            }
        }

        return convertview;
    }

    /**
     * Holds the row's child views after the first inflate, so later binds skip findViewById.
     */
    class ViewHolder {
        ImageView headimage;
        TextView title_head_name, fabu_time, advtxt_content;
        NineGridView ninegridview;
    }
}
