/*
 * Binds a list of customer log entries to RecyclerView rows, showing the author's name and avatar,
 * decoded text, formatted time, an image grid with an optional video play icon, and a location
 * link. Entries flagged unpaid with an amount other than "0.00" get a highlighted background and a
 * collect button. After a confirmation dialog, that button posts the entry id and cached
 * coordinates to the server, and an "ok" reply marks the entry paid in the shared list and redraws
 * the list. Taps on the avatar, the location and the play icon open other activities, with extras
 * built from the entry and the shop id given to the constructor.
 */
package com.valtavel.wanbaowang.customer.bean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.customer.ManagerLogActivity;
import com.valtavel.wanbaowang.customer.ShowLocationMapActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class CustomerLogRecyclerforCAInforAdapter extends RecyclerView.Adapter<CustomerLogRecyclerforCAInforAdapter.MyViewHolder> {
    private Context context;
    /**
     * The caller's list is kept by reference: every bind reads it, and the payment callback writes
     * nopay and content back into it, so the caller sees those changes.
     */
    private ArrayList<CustomerLogBean> datas;
    /**
     * Used only as the "shopid" extra when an avatar is tapped.
     */
    private String shopid;

    public CustomerLogRecyclerforCAInforAdapter(Context context, ArrayList<CustomerLogBean> datas, String shopid) {
        this.context = context;
        this.datas = datas;
        this.shopid = shopid;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params of the row are resolved.
        View view = LayoutInflater.from(context).inflate( R.layout.customerdetail_log_item, parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Captured by the click listeners below, so each listener acts on the entry that was bound
        // at this moment.
        final CustomerLogBean logBean = datas.get(position);

        holder.tv_username_manager.setText(logBean.nickname);//显示内容
        //未收账且金额不为0时,显示收账按钮
        if ("1".equals(logBean.nopay) && !"0.00".equals(logBean.money)) {
            // The light-cyan background marks unpaid rows. Because views are recycled, it is set
            // back to white in the else branch and after a successful payment.
            holder.ll_pingzone.setBackgroundColor(Color.parseColor("#BBFFFF"));
            holder.nopay_payact.setVisibility(View.VISIBLE);
            holder.nopay_payact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确定此单已收账");
                    normalDialog.setMessage("此单应收金额为:"+logBean.money+"元,"+"确定此单已收账后,将不可删除更新或撤回等操作,确认收账吗?");
                    normalDialog.setPositiveButton("收账",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the entry id and the coordinates cached under
                                    // "longitude" and "latitude". Only a body of exactly "ok"
                                    // counts as success; any other body leaves the row and the
                                    // data unchanged.
                                    OkGo.<String>post("https://www.app-server.example/android/customer/payactnopaybill.php?action=payactnopaybill")
                                            .params("id", logBean.id)
                                            .params("longitude", CacheUtils.getString(context, "longitude"))
                                            .params("latitude", CacheUtils.getString(context, "latitude"))
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    String result = response.body();
                                                    LogUtil.e(result);
                                                    if ("ok".equals(result)) {
                                                        // Writes into datas at the position captured at bind
                                                        // time, so a later rebind reads nopay "0" and takes
                                                        // the white branch.
                                                        datas.get(position).nopay ="0";
                                                        // Appends a paid note to the stored text, which
                                                        // appears once the list is redrawn.
                                                        datas.get(position).content += "\n[此订单已收款]";
                                                        Toast.makeText(context,"确定此单已收账成功",Toast.LENGTH_SHORT).show();
                                                        holder.ll_pingzone.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                                        holder.nopay_payact.setVisibility(View.GONE);
                                                        // Redraws every row so the appended note and the
                                                        // cleared flag are shown.
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                }
                            });
                    // The cancel button only closes the dialog.
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    normalDialog.show();
                }
            });
        } else {
            holder.ll_pingzone.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.nopay_payact.setVisibility(View.GONE);
        }
        // Opens ManagerLogActivity with the entry author's id as "muserid" together with this
        // adapter's shop id.
        holder.userheadimg.setOnClickListener(new View.OnClickListener() {//对用户头像点击
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ManagerLogActivity.class);

                intent.putExtra("muserid", logBean.userid);
                intent.putExtra("shopid", shopid);
                context.startActivity(intent);
            }
        });

        //如果内容为空,则隐藏内容
        if(TextUtils.isEmpty(logBean.content)){
            holder.tv_advcontent_manager.setVisibility(View.GONE);
        } else {
            holder.tv_advcontent_manager.setVisibility(View.VISIBLE);
            // "+" is turned into "%20" before decoding, so a plus becomes a space, and "&#160;"
            // becomes a plain space. For example "a+b%2C" is shown as "a b,".
            holder.tv_advcontent_manager.setText(Uri.decode(logBean.content.replace("&#160;", " ").replace("+", "%20")));
        }

        // addtime is passed unchanged to the shared date formatter.
        holder.tv_fabulogtime_manager.setText(Utils.getFormatedDateTime2(logBean.addtime));
        // headimg is a path relative to the server root and is cropped into a circle.
        Glide.with(context)
                .load("https://www.app-server.example/" + logBean.headimg)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.userheadimg);

        // Passes this row's grid and play icon views, because the helper has to reset them on
        // every bind.
        bindImagesIntoGridView(logBean.images,holder.gridview_manager,holder.content_video_play_key,logBean.video);

        //如果经纬度有一个为空,则隐藏定位布局
        if(TextUtils.isEmpty(logBean.latitude) || TextUtils.isEmpty(logBean.longitude)){
            holder.ll_infor_location.setVisibility(View.GONE);
        } else {
            holder.ll_infor_location.setVisibility(View.VISIBLE);
        }
        //点击跳转定位地图
        holder.ll_infor_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowLocationMapActivity.class);
                intent.putExtra("lat", Double.parseDouble(logBean.latitude));
                intent.putExtra("lng", Double.parseDouble(logBean.longitude));
                // An empty headimg falls back to a default avatar image on the server.
                if(TextUtils.isEmpty(logBean.headimg)) {
                    intent.putExtra("headimg","https://www.app-server.example/android/user/himg.jpg");
                } else {
                    intent.putExtra("headimg","https://www.app-server.example/"+ logBean.headimg);
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows datas directly, so a caller that changes the list must notify the
        // adapter.
        return datas.size();
    }

    /**
     * Shows the images of an entry. images holds "|"-separated paths relative to the server root;
     * null or empty hides the grid. The play icon is only shown when there is exactly one image and a video.
     */
    private void bindImagesIntoGridView(String images, NineGridView gridview, ImageView playview, final String video){
        // Hidden at the start of every bind, so a recycled row from a video entry does not keep
        // showing the icon.
        playview.setVisibility(View.GONE);
        if(images == null || images.length() == 0)
        {
            //如果图片为空,则隐藏图片区
            gridview.setVisibility(View.GONE);
        } else {
            gridview.setVisibility(View.VISIBLE);

            //图片地址以|分隔
            String[] photos = images.split("\\|");
            List<String> imageUrls = new ArrayList<String>();
            for(int j=0; j<photos.length; j++){
                photos[j] = "https://www.app-server.example/"+photos[j];
                imageUrls.add(photos[j]);
                LogUtil.e(photos[j]);
            }

            gridview.setVisibility(View.VISIBLE);

            // Each URL serves as both the thumbnail and the full-size image.
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            for (String url : imageUrls) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                imageInfo.add(info);
            }
            //设置适配器
            gridview.setAdapter(new NineGridViewClickAdapter(context, imageInfo));

            // Only a single image gets a 1:1 ratio and can carry the play icon; with two or more
            // images the icon stays hidden from the first step, even if a video is set.
            if(imageUrls.size() == 1) {
                gridview.setSingleImageRatio(1f);
                if(!TextUtils.isEmpty(video)) {
                    playview.setVisibility(View.VISIBLE);
                    playview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MediaPlayActivity.class);
                            // video is a path relative to the server root, like the images.
                            intent.putExtra("resource", "https://www.app-server.example/" + video);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    playview.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById
     * calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView userheadimg;
        TextView tv_username_manager;
        TextView tv_fabulogtime_manager;
        TextView tv_advcontent_manager;
        NineGridView gridview_manager;
        ImageView content_video_play_key;
        LinearLayout ll_infor_location;
        LinearLayout ll_pingzone;
        LinearLayout nopay_payact;
        RelativeLayout rl_customeritem_log;
        public MyViewHolder(View itemView) {
            super(itemView);
            userheadimg = itemView.findViewById(R.id.userheadimg);
            tv_username_manager = itemView.findViewById(R.id.tv_username_manager);
            tv_fabulogtime_manager = itemView.findViewById(R.id.tv_fabulogtime_manager);
            tv_advcontent_manager = itemView.findViewById(R.id.tv_advcontent_manager);
            gridview_manager = itemView.findViewById(R.id.gridview_manager);
            content_video_play_key = itemView.findViewById(R.id.content_video_play_key);
            ll_infor_location = itemView.findViewById(R.id.ll_infor_location);
            ll_pingzone = itemView.findViewById(R.id.ll_pingzone);
            nopay_payact = itemView.findViewById(R.id.nopay_payact);
            rl_customeritem_log = itemView.findViewById(R.id.rl_customeritem_log);
        }
    }
}
