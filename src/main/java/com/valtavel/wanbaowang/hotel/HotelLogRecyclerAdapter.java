/*
 * Binds hotel log entries into RecyclerView rows, each showing the poster's avatar and name, a
 * time, decoded text, and an image grid with an optional video play icon. A date header shows on a
 * row only when its date differs from the entry above, so entries from one day share one header.
 * An entry flagged unpaid with a nonzero amount gets a tinted background and a button. After
 * confirmation in a dialog, that button posts the entry id and shop id to the server, and an "ok"
 * reply edits the shared list in place and redraws. Tapping the avatar opens the staff log for
 * that entry's user.
 */
package com.valtavel.wanbaowang.hotel;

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
import com.valtavel.wanbaowang.hotel.bean.HotelLogBeans;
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

/**
 * Reads and writes the caller's list directly: rows are bound by index, and a payment confirmation
 * edits the entry at that index.
 */
public class HotelLogRecyclerAdapter extends RecyclerView.Adapter<HotelLogRecyclerAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<HotelLogBeans> datas;
    private String shopid;

    /**
     * Stores the list reference as given, so edits made here are visible through the caller's list
     * and the caller's changes show after notifyDataSetChanged.
     */
    public HotelLogRecyclerAdapter(Context context, ArrayList<HotelLogBeans> datas, String shopid) {
        this.context = context;
        this.datas = datas;
        this.shopid = shopid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for layout params but does not attach, since RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.customerdetail_log_item, parent, false);
        final MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    /**
     * Scratch fields for the date parts of the entry above the one being bound; they only mean
     * something within a single onBindViewHolder call.
     */
    private String previousday;
    private String previousmonth;
    private String previousyear;

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
        final HotelLogBeans logBean = datas.get(position);
        myViewHolder.tv_username_manager.setText(logBean.nickname);
        myViewHolder.everyday_tv.setText(Utils.getFormatedDateTime3(logBean.addtime));

        // The header decision compares day, month and year strings separately, and all three must
        // match for two rows to count as the same date.
        String thisday = Utils.timeStampToDay(logBean.addtime);
        String thismonth = Utils.timeStampToMonth(logBean.addtime);
        String thisyear = Utils.timeStampToYear(logBean.addtime);

         // Both branches set visibility explicitly so a recycled row never keeps a stale header.
         // Example: entries at 09:00 and 15:00 on one day, then one on the next day, show headers
         // on rows 0 and 2 while row 1's is GONE.
         if (position == 0) {
            myViewHolder.everyday_tv.setVisibility(View.VISIBLE);
        } else {
            previousday = Utils.timeStampToDay(datas.get(position-1).addtime);
            previousmonth = Utils.timeStampToMonth(datas.get(position-1).addtime);
            previousyear = Utils.timeStampToYear(datas.get(position-1).addtime);
            if(thisday.equals(previousday)&&thismonth.equals(previousmonth)&&thisyear.equals(previousyear)){
                myViewHolder.everyday_tv.setVisibility(View.GONE);
            }else{
                myViewHolder.everyday_tv.setVisibility(View.VISIBLE);
            }
        }

        // A string comparison: money must read exactly "0.00" to suppress the button, and nopay
        // must be exactly "1" to show it.
        if ("1".equals(logBean.nopay) && !"0.00".equals(logBean.money)) {
            myViewHolder.ll_pingzone.setBackgroundColor(Color.parseColor("#BBFFFF"));
            myViewHolder.nopay_payact.setVisibility(View.VISIBLE);
            myViewHolder.nopay_payact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确定此单已收账");
                    normalDialog.setMessage("此单应收金额为:"+logBean.money+"元,确定此单已收账后,将不可删除更新或撤回等操作,确认收账吗?");
                    normalDialog.setPositiveButton("收账",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends shopid and the entry id; the row changes only when the reply
                            // body is exactly "ok", and any other body leaves it as it was.
                            OkGo.<String>post("https://www.hotel-service.example/android/hotel/payactnopaybill.php?action=payactnopaybill")
                                    .params("shopid",shopid)
                                    .params("id",logBean.id)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            String body = response.body();
                                            LogUtil.e(body);
                                            if ("ok".equals(body)) {
                                                // The model is updated first so the rebind triggered
                                                // by notifyDataSetChanged takes the paid branch and
                                                // shows the appended note in the content text.
                                                datas.get(position).nopay="0";
                                                datas.get(position).content+="\n[此订单已收款]";
                                                Toast.makeText(context, "确定此单已收账成功", Toast.LENGTH_SHORT).show();
                                                // These direct view changes make the row look paid
                                                // at once, before the full rebind redraws every row
                                                // from the updated list.
                                                myViewHolder.ll_pingzone.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                                myViewHolder.nopay_payact.setVisibility(View.GONE);
                                                notifyDataSetChanged();
                                            }

                                        }
                                    });
                        }
                    });

                    // The cancel button does nothing beyond the dialog's own dismissal.
                    normalDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // 显示
                    normalDialog.show();

                }
            });
        } else {
            // Resets the tint and button so a recycled row that last showed an unpaid entry drops
            // both.
            myViewHolder.ll_pingzone.setBackgroundColor(Color.parseColor("#FFFFFF"));
            myViewHolder.nopay_payact.setVisibility(View.GONE);
        }

        // Opens the staff log screen with this entry's muserid and the adapter's shopid.
        myViewHolder.userheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(context, StaffLogActivity.class);
                intent1.putExtra("muserid", logBean.muserid);
                intent1.putExtra("shopid", shopid);
                context.startActivity(intent1);
            }
        });
        String advcontent = logBean.content;
        // Null or empty content hides the text view instead of leaving a blank line.
        if (TextUtils.isEmpty(advcontent)) {
            myViewHolder.tv_advcontent_manager.setVisibility(View.GONE);
        } else {
            myViewHolder.tv_advcontent_manager.setVisibility(View.VISIBLE);
            // Content arrives URL-encoded. Uri.decode leaves "+" as is, so it becomes %20 first,
            // and "&#160;" becomes a plain space. Example: "a+b%2C" displays as "a b,".
            String s2 = advcontent.replace("&#160;"," ").replace("+","%20");
            myViewHolder.tv_advcontent_manager.setText(Uri.decode(s2));
        }
        myViewHolder.tv_fabulogtime_manager.setText(Utils.getFormatedDateTime2(logBean.addtime));

        // headimg is a path relative to the server root, and circleCropTransform crops the avatar
        // to a circle.
        Glide.with(context).load("https://www.hotel-service.example/" + logBean.headimg).apply(RequestOptions.circleCropTransform())
                .into(myViewHolder.userheadimg);
        // Image grid and play icon are resolved together because the icon only appears for
        // single-image entries.
        bindImagesIntoGridView(logBean.images, myViewHolder.gridview_manager,myViewHolder.content_video_play_key,logBean.video);

    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so additions by the caller appear after a notify
        // call.
        return datas.size();
    }


    /**
     * Looks up every child view once per inflated row so binding does no further searches.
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
        TextView everyday_tv;
        RelativeLayout rl_customeritem_log;
        LinearLayout nopay_payact;

        public MyViewHolder(View itemView) {
            super(itemView);
            userheadimg = (ImageView) itemView.findViewById(R.id.userheadimg);
            tv_username_manager = (TextView) itemView.findViewById(R.id.tv_username_manager);
            tv_fabulogtime_manager = (TextView) itemView.findViewById(R.id.tv_fabulogtime_manager);
            tv_advcontent_manager = (TextView) itemView.findViewById(R.id.tv_advcontent_manager);
            gridview_manager = (NineGridView) itemView.findViewById(R.id.gridview_manager);
            content_video_play_key = (ImageView) itemView.findViewById(R.id.content_video_play_key);
            ll_infor_location = (LinearLayout) itemView.findViewById(R.id.ll_infor_location);
            ll_pingzone = (LinearLayout) itemView.findViewById(R.id.ll_pingzone);
            ll_pingzone = (LinearLayout) itemView.findViewById(R.id.ll_pingzone);
            nopay_payact = (LinearLayout) itemView.findViewById(R.id.nopay_payact);
            rl_customeritem_log = (RelativeLayout) itemView.findViewById(R.id.rl_customeritem_log);
            everyday_tv = (TextView) itemView.findViewById(R.id.everyday_tv);


        }
    }
    /**
     * Shows the grid only for a non-null, non-empty images string and hides it otherwise; the
     * video argument matters only when exactly one image is present.
     */
    private void bindImagesIntoGridView(final String images, final NineGridView gridview, final ImageView playview, final String video) {
        // A recycled row keeps no play icon from the entry it showed before.
        playview.setVisibility(View.GONE);
        if (images != null && images.length() != 0) {
            gridview.setVisibility(View.VISIBLE);

            String substring = images;
            // Paths are separated by "|", escaped because split takes a regex; for example
            // "a.jpg|b.jpg" becomes two absolute URLs under the server root.
            String[] split = substring.split("\\|");
            ArrayList<String> imgs = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                split[i] = "https://www.hotel-service.example/" + split[i];
                imgs.add(split[i]);
                LogUtil.e(split[i]);
            }

            ArrayList<String> imageUrls = imgs;
            gridview.setVisibility(View.VISIBLE);

            // Each image uses the same URL for its thumbnail and its full-size view, and the
            // nine-grid library's click adapter handles taps on them.
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();

            List<String> imageList = imageUrls;
            for (String url : imageList) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                imageInfo.add(info);
            }
            gridview.setAdapter(new NineGridViewClickAdapter(context, imageInfo));

            // Only a single-image entry gets a square ratio and can show the play icon; with two
            // or more images the icon stays hidden from the reset above even when video is set.
            // The player receives the video path prefixed with the server root.
            if (imageList.size()==1){
                gridview.setSingleImageRatio(1.0f);
                if (!TextUtils.isEmpty(video)) {
                    playview.setVisibility(View.VISIBLE);
                    playview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent2 = new Intent(context, MediaPlayActivity.class);
                            intent2.putExtra("resource", "https://www.hotel-service.example/" + video);
                            context.startActivity(intent2);
                        }
                    });
                }else{
                    playview.setVisibility(View.GONE);

                }
            }

        } else {
            // No images means no grid, and the play icon is already hidden, so a video without
            // images shows no icon.
            gridview.setVisibility(View.GONE);
        }
    }



}
