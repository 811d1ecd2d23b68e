/*
 * Shows a list of goods videos as rows, each with a cover image and an optional caption, backed by
 * a list the caller owns and this adapter may shrink. Tapping a cover builds a wrap-around
 * playlist of every item and opens a list player with it. The owner of a video also sees a delete
 * control: it asks for confirmation, posts the item's id to the server and, on an "ok" reply,
 * removes the item and redraws. onCreateViewHolder inflates a row and caches its views in
 * MyViewHolder, and onBindViewHolder fills them and attaches the click handlers.
 */
package com.valtavel.wanbaowang.market.goods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.activity.gsyvideoplayer.ListVideoPlayerActivity;
import com.valtavel.wanbaowang.activity.gsyvideoplayer.Video_Bean;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

class GoodsVideoAdapter extends RecyclerView.Adapter<GoodsVideoAdapter.MyViewHolder> {

    private Context             context;
    /**
     * This is the same list object the caller passed in, not a copy, so a successful delete here
     * also changes the caller's list; getItemCount reads its size.
     */
    private ArrayList<GoodsVideoBean> datas;
    private LayoutInflater      layoutInflater;
    private IjkMediaPlayer mPlayer;

    public GoodsVideoAdapter(Context context, ArrayList<GoodsVideoBean> datas) {
        this.context = context;
        this.datas = datas;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public GoodsVideoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.goodsvideoplayer, parent, false);
        GoodsVideoAdapter.MyViewHolder goodsvideoHolder = new GoodsVideoAdapter.MyViewHolder(view);
        return goodsvideoHolder;
    }

    @Override
    public void onBindViewHolder(final GoodsVideoAdapter.MyViewHolder holder, final int position) {
        final GoodsVideoBean goodsVideoBean = datas.get(position);
        // The bean's image is a path relative to the server root, and Glide loads the joined URL
        // into the cover.
        Glide.with(context).load("https://www.videomarket.example/" +goodsVideoBean.image).into(holder.face_img);
        holder.face_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean single = false;
                if(single){

                    Intent intent = new Intent(context, MediaPlayActivity.class);
                    intent.putExtra("resource", "https://www.videomarket.example/" + goodsVideoBean.video);
                    context.startActivity(intent);
                }else {
                    // Playlist starts at the tapped video and wraps around to the earlier ones
                    List<Video_Bean> list = new ArrayList<>();

                    // Example: with 5 items and position 3, the order is 3, 4, then 0, 1, 2, so
                    // the player starts on the tapped video and still holds all 5.
                    for(int i = position; i < datas.size(); i++) {

                        Video_Bean video_bean = new Video_Bean();
                        video_bean.setUrl("https://www.videomarket.example/" + datas.get(i).video);
                        String content = datas.get(i).content;
                        // Uri.decode leaves '+' as it is, so form-style pluses become %20 first to
                        // decode as spaces. The &#160; entity also becomes a plain space. Every
                        // item's content must be non-null here.
                        String contents = content.replace("&#160;", " ").replace("+", "%20");
                        contents = Uri.decode(contents);
                        video_bean.setTitle(contents);
                        list.add(video_bean);
                    }
                    // Adds the items before the tapped one; when position is 0 this loop does not
                    // run.
                    for(int i = 0; i < position; i++) {

                        Video_Bean video_bean = new Video_Bean();
                        video_bean.setUrl("https://www.videomarket.example/" + datas.get(i).video);
                        String content = datas.get(i).content;
                        String contents = content.replace("&#160;", " ").replace("+", "%20");
                        contents = Uri.decode(contents);
                        video_bean.setTitle(contents);
                        list.add(video_bean);
                    }



                    Intent intent = new Intent(context, ListVideoPlayerActivity.class);
                    // The whole playlist travels as one extra under "resource", and the cast
                    // relies on ArrayList being Serializable.
                    intent.putExtra("resource", (Serializable) list);
                    // NEW_TASK lets startActivity work when context is not an Activity, such as an
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        // isEmpty covers both null and "", and GONE takes the caption out of the layout. Both
        // branches set visibility because a recycled holder may still carry the state of an
        // earlier row.
        if (TextUtils.isEmpty(goodsVideoBean.content)) {
            holder.goodsvideocontent.setVisibility(View.GONE);
        } else {
            holder.goodsvideocontent.setVisibility(View.VISIBLE);
            // Only percent-escapes are decoded here. '+' and '&#160;' stay as they are, unlike the
            // playlist titles.
            holder.goodsvideocontent.setText(Uri.decode(goodsVideoBean.content));
        }

        // The delete control shows only when the video's bossid matches the user id cached under
        // "userid". bossid must not be null, or equals throws. The else branch hides the control
        // again on a recycled row.
        if(goodsVideoBean.bossid.equals(CacheUtils.getString(context,"userid"))){
            holder.shopbossdeletevideo.setVisibility(View.VISIBLE);
            holder.shopbossdeletevideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认删除此视频?");
                    normalDialog.setMessage("删除后此视频将不可恢复!");
                    // Nothing is sent until the user confirms. The negative button does nothing,
                    // so the dialog simply closes.
                    normalDialog.setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Sends the video's id as vid; the row changes only after the
                                    // reply comes back.
                                    OkGo.<String>post("https://www.videomarket.example/android/market/deletegoodsvideo.php?action=deletegoodsvideo")
                                            .params("vid", goodsVideoBean.id)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {

                                                    String result = response.body();
                                                    LogUtil.e(result);
                                                    // Only a body of exactly "ok" counts. Any other
                                                    // reply is only logged, and the row stays.
                                                    if ("ok".equals(result)) {
                                                        Toast.makeText(context,"此视频已删除成功",Toast.LENGTH_SHORT).show();
                                                        // Removes by object rather than by the captured
                                                        // position, which may be stale if rows were removed
                                                        // after this bind. GoodsVideoBean keeps Object's
                                                        // equals, so only this exact instance matches.
                                                        // notifyDataSetChanged then rebinds every row with a
                                                        // fresh position.
                                                        datas.remove(goodsVideoBean);
                                                        notifyDataSetChanged();
                                                    }

                                                }
                                            });
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    normalDialog.show();

                }
            });
        }else{
            holder.shopbossdeletevideo.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the row's three views once, when the row is inflated, so binding does not search
     * the view tree each time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView goodsvideocontent;
        ImageView face_img;
        ImageView shopbossdeletevideo;

        public MyViewHolder(View itemView) {
            super(itemView);
            goodsvideocontent = (TextView) itemView.findViewById(R.id.goodsvideocontent);
            face_img = (ImageView) itemView.findViewById(R.id.face_img);
            shopbossdeletevideo = (ImageView) itemView.findViewById(R.id.shopbossdeletevideo);
        }
    }
}
