/*
 * Shows customer log entries in a RecyclerView in stored order. Each row has the author's avatar
 * and name, decoded text, a formatted time, an image grid with an optional video button and an
 * optional location link. Taps open other activities with ids passed as intent extras. These are
 * the customer page from the row area, the manager log page from the avatar, and a map from the
 * location row. Media paths in the data are relative and get a fixed host prefixed before loading.
 */
package com.valtavel.wanbaowang.customer.bean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.customer.CustomerActivity;
import com.valtavel.wanbaowang.customer.ManagerLogActivity;
import com.valtavel.wanbaowang.customer.ShowLocationMapActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;

public class CustomerLogRecyclerAdapter extends RecyclerView.Adapter<CustomerLogRecyclerAdapter.MyViewHolder> {
    private ArrayList<CustomerLogBean> datas;
    private Context context;
    /**
     * Passed unchanged to each activity started from a row.
     */
    private String shopid;

    public CustomerLogRecyclerAdapter(Context context,ArrayList<CustomerLogBean> datas,String shopid) {
        this.context = context;
        this.datas = datas;
        this.shopid = shopid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.customerdetail_log_item, viewGroup,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // Rows map one to one onto datas, with no reordering.
        final CustomerLogBean logBean = datas.get(i);
        myViewHolder.tv_username_manager.setText(logBean.nickname);
        // Opens the customer page for this entry's cid.
        myViewHolder.ll_pingzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomerActivity.class);
                intent.putExtra("cid",logBean.cid);
                intent.putExtra("shopid",shopid);
                context.startActivity(intent);
            }
        });
        // Opens the log page of the user who wrote the entry, sent under the extra name "muserid".
        myViewHolder.userheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ManagerLogActivity.class);
                intent.putExtra("muserid",logBean.userid);
                intent.putExtra("shopid",shopid);
                context.startActivity(intent);
            }
        });
        if (TextUtils.isEmpty(logBean.content)){
            myViewHolder.tv_advcontent_manager.setVisibility(View.GONE);
        }else {
            myViewHolder.tv_advcontent_manager.setVisibility(View.VISIBLE);
            // "+" becomes "%20" before Uri.decode, which does not read "+" as a space. Doing it
            // before decoding keeps an encoded "%2B" as a literal plus. "&#160;" becomes a plain
            // space.
            myViewHolder.tv_advcontent_manager.setText(Uri.decode(logBean.content.replace("&#160;"," ").replace("+","%20")));
        }
        myViewHolder.tv_fabulogtime_manager.setText(Utils.getFormatedDateTime2(logBean.addtime));
        // The avatar URL is the host prefix plus headimg, cropped to a circle.
        Glide.with(context).load("https://www.media-host.example/" + logBean.headimg).apply(RequestOptions.circleCropTransform()).into(myViewHolder.userheadimg);
        // Sets up the image grid and the play button from the "|"-separated images string and the
        // video path.
        bindImagesIntoGridView(logBean.images,myViewHolder.gridview_manager,myViewHolder.content_video_play_key,logBean.video);
        // The location row is hidden when either coordinate is empty.
        if (TextUtils.isEmpty(logBean.latitude) || TextUtils.isEmpty(logBean.longitude)){
            myViewHolder.ll_infor_location.setVisibility(View.GONE);
        }else {
            myViewHolder.ll_infor_location.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the row is hidden. Coordinates are parsed only at tap
        // time, and an empty headimg falls back to a default avatar URL.
        myViewHolder.ll_infor_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowLocationMapActivity.class);
                intent.putExtra("lat",Double.parseDouble(logBean.latitude));
                intent.putExtra("lng",Double.parseDouble(logBean.longitude));
                if (TextUtils.isEmpty(logBean.headimg)){
                    intent.putExtra("headimg","https://www.media-host.example/android/user/himg.jpg");
                }else {
                    intent.putExtra("headimg","https://www.media-host.example/" + logBean.headimg);
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the item layout's views so that binds need no lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView userheadimg;
        TextView tv_username_manager,tv_fabulogtime_manager,tv_advcontent_manager;
        NineGridView gridview_manager;
        ImageView content_video_play_key;
        LinearLayout ll_infor_location,ll_pingzone;
        public MyViewHolder(View itemView) {
            super(itemView);
            userheadimg = (ImageView) itemView.findViewById(R.id.userheadimg);
            tv_username_manager = (TextView) itemView.findViewById(R.id.tv_username_manager);
            tv_fabulogtime_manager = (TextView) itemView.findViewById(R.id.tv_fabulogtime_manager);
            tv_advcontent_manager = (TextView) itemView.findViewById(R.id.tv_advcontent_manager);
            gridview_manager = (NineGridView) itemView.findViewById(R.id.gridview_manager);
            content_video_play_key = (ImageView) itemView.findViewById(R.id.content_video_play_key);
            ll_infor_location = (LinearLayout) itemView.findViewById(R.id.ll_infor_location);
            ll_pingzone =(LinearLayout) itemView.findViewById(R.id.ll_pingzone);
        }
    }
    /**
     * Each "|"-separated path becomes one absolute URL used for both the thumbnail and the full
     * image. Example: "a.jpg|b.jpg" gives two grid cells and no play button.
     */
    private void bindImagesIntoGridView(String images, NineGridView gridview, ImageView playview, final String video){
        // Hidden first so that a recycled holder does not keep a play button from an earlier row.
        playview.setVisibility(View.GONE);
        // A null or empty images hides the grid and returns with the play button hidden.
        if(images==null||images.length()==0){
            gridview.setVisibility(View.GONE);
            return;
        }else{
            gridview.setVisibility(View.VISIBLE);
        }
        // The bar is escaped because split takes a regex, where a bare "|" means alternation.
        String[] split = images.split("\\|");
        ArrayList<String> imgs = new ArrayList<>();
        for(int j=0;j<split.length;j++){
            split[j] = "https://www.media-host.example/" + split[j];
            imgs.add(split[j]);
            LogUtil.e(split[j]);
        }
        ArrayList<String> imageUrls = imgs;
        gridview.setVisibility(View.VISIBLE);
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        for (String url : imageUrls) {
            ImageInfo info = new ImageInfo();
            info.setThumbnailUrl(url);
            info.setBigImageUrl(url);

            imageInfo.add(info);
        }

        gridview.setAdapter(new NineGridViewClickAdapter(context, imageInfo));
        // A single image is drawn square. Only in this case can a non-empty video show the play
        // button over it.
        if(imageUrls.size() == 1){
            gridview.setSingleImageRatio(1.0f);
            //视频缩略图
            if(!TextUtils.isEmpty(video)){
                playview.setVisibility(View.VISIBLE);
                playview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MediaPlayActivity.class);
                        // The video path is made absolute with the same host prefix as the images.
                        intent.putExtra("resource","https://www.media-host.example/"+video);
                        context.startActivity(intent);
                    }
                });
            }else{
                playview.setVisibility(View.GONE);
            }
        }
    }
}
