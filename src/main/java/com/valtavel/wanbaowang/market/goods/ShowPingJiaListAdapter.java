/*
 * Renders each review as a card with a round avatar, nickname, formatted time, a star rating bar
 * with a text score, optional review text, an optional chosen-spec line and an image grid. Each
 * optional part is shown or hidden on every bind, because recycled holders keep the previous row's
 * visibility. Image paths are expanded to full addresses and wrapped as ImageInfo entries for
 * NineGridView, whose click adapter handles taps on the images. The adapter reads the list passed
 * by ShowPingJiaListActivity and does not copy it.
 */
package com.valtavel.wanbaowang.market.goods;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class ShowPingJiaListAdapter extends RecyclerView.Adapter<ShowPingJiaListAdapter.MyViewHolder>{
    private Context context;
    private ArrayList<PingJiaListBean> pingJiaListBeans ;
    public ShowPingJiaListAdapter(Context context, ArrayList<PingJiaListBean> pingJiaListBeans) {
        this.context = context;
        this.pingJiaListBeans=pingJiaListBeans;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.pingjia_list_recycler_item, viewGroup, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        PingJiaListBean comment = pingJiaListBeans.get(i);
        if (!TextUtils.isEmpty(comment.headimg)) {
            // The avatar path is relative, so the base address is prefixed, and CircleCrop makes
            // the picture round.
            Glide.with(context).load("https://www.market.example/" + comment.headimg)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.headimg);
        }
        holder.nickname.setText(comment.nickname);
        holder.pingtime.setText(Utils.getFormatedDateTime2(comment.pingtime));
        // The star text is parsed as a float; for example, "4" gives 4.0 on the bar and the label
        // shows "4" followed by the star character.
        holder.ratingBar1.setRating(Float.parseFloat(comment.pingstar));
        holder.scorestars.setText(comment.pingstar + "星");
        if (!TextUtils.isEmpty(comment.pingcontent)) {
            holder.pingjiatxtcontent.setVisibility(View.VISIBLE);
            holder.pingjiatxtcontent.setText(comment.pingcontent);
        } else {
            holder.pingjiatxtcontent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(comment.customselect)) {
            holder.buygoodscustomselect.setVisibility(View.VISIBLE);
            // A label prefix goes in front of the spec text the buyer selected.
            holder.buygoodscustomselect.setText("选择:" + comment.customselect);
        } else {
            holder.buygoodscustomselect.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(comment.pingimgs)) {
            // Image paths are separated by '|' and relative to the site root
            String[] split = comment.pingimgs.split("\\|");
            // The entries are rewritten in place; for example, "a.jpg|b.jpg" becomes two full
            // addresses, and each one is logged.
            for (int j = 0; j < split.length; j++) {
                split[j]="https://www.market.example/" + split[j];
                LogUtil.e(split[j]);
            }
            // Arrays.asList gives a fixed-size view, which is copied into a resizable ArrayList.
            ArrayList<String> imageUrls = new ArrayList<String>(Arrays.asList(split));
            if(imageUrls.size() == 0||imageUrls.isEmpty()){
                holder.gridview.setVisibility(View.GONE);
            }else {
                holder.gridview.setVisibility(View.VISIBLE);
                ArrayList<ImageInfo> imageInfo = new ArrayList<>();
                for (String url : imageUrls) {
                    ImageInfo info = new ImageInfo();
                    // The same address serves as both thumbnail and large image, so the preview
                    // shows the same file the grid loads.
                    info.setThumbnailUrl(url);
                    info.setBigImageUrl(url);
                    imageInfo.add(info);
                }
                // A new grid adapter is set on every bind, so the grid always shows this row's
                // images and not a recycled row's.
                holder.gridview.setAdapter(new NineGridViewClickAdapter(context,imageInfo));
                // A ratio of 1 displays a lone image as a square; with two or more images the grid
                // lays them out in cells.
                if(imageUrls.size()==1){
                    holder.gridview.setSingleImageRatio(1f);
                }
            }
        } else {
            holder.gridview.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The item count is logged each time RecyclerView asks for it.
        LogUtil.e(""+pingJiaListBeans.size());
        return pingJiaListBeans.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView headimg;
        ImageView video_play_key;
        TextView nickname;
        TextView pingtime;
        TextView scorestars;
        TextView pingjiatxtcontent;
        TextView buygoodscustomselect;
        RatingBar ratingBar1;
        NineGridView gridview;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            headimg = itemView.findViewById(R.id.headimg);
            video_play_key = itemView.findViewById(R.id.video_play_key);
            nickname = itemView.findViewById(R.id.nickname);
            pingtime = itemView.findViewById(R.id.pingtime);
            scorestars = itemView.findViewById(R.id.scorestars);
            pingjiatxtcontent = itemView.findViewById(R.id.pingjiatxtcontent);
            buygoodscustomselect = itemView.findViewById(R.id.buygoodscustomselect);
            ratingBar1 = itemView.findViewById(R.id.ratingBar1);
            gridview = itemView.findViewById(R.id.gridview);
        }
    }
}
