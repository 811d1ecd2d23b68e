/*
 * Binds each coupon record into a card row showing the shop avatar and name, the distance to the
 * shop, the coupon name and amount, its usage condition and validity period, the user now holding
 * it, its serial number and a details button. Tapping the shop avatar or name opens
 * ShopHomeActivity with the shop id. Tapping the holder's avatar or name opens UserHomeActivity
 * with their user id. The details button opens KaQuanItemActivity with the coupon id. Row count
 * and contents come from the list passed to the constructor, which the owner may append to and
 * then notify.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.daili.ListViewDialog.SelectUserAdapter;
import com.valtavel.wanbaowang.daili.ListViewDialog.SetHeight;
import com.valtavel.wanbaowang.daili.ListViewDialog.UserBeans;
import com.valtavel.wanbaowang.kaquan.KaQuanItemActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class KaQuanItemOkOverListAdapter extends RecyclerView.Adapter<KaQuanItemOkOverListAdapter.MyViewHolder> {

    private Context context;
    private String dailiid;

    /**
     * Held by reference, so items the owning fragment adds to this same list appear after it calls
     * notifyDataSetChanged.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    private String touserid;
    private SetHeight SetHeight;
    private SelectUserAdapter selectUserAdapter;
    private ArrayList<UserBeans> reslist;

    public KaQuanItemOkOverListAdapter(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans, String dailiid) {
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
        this.dailiid = dailiid;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanzhuanfa_list_recycler_item_chehui, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are recycled, so each view and listener set below is overwritten on every bind.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);
        // Image paths from the server are relative and are appended to the site root. The loaded
        // image is cropped to a circle.
        Glide.with(context).load("https://www.coupon-host.example/" + bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });

        // The shop name arrives URL-encoded and is decoded before display. It is shown again in
        // shoptitle2.
        holder.shoptitle.setText(Uri.decode(bean.name));
        holder.shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });

        holder.shoptitle2.setText(Uri.decode(bean.name));

        // The arguments are the user's cached longitude and latitude, followed by the shop's.
        // Utils.GetJWDistance produces the text shown here.
        holder.itoshopjuli.setText(Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), bean.longitude, bean.latitude));

        holder.kaquanname.setText(bean.kaquanname);



        holder.money.setText(bean.money);

        // An empty goodstype reads as 全品类. With minmoney "0" and kaquanname "K", the text is
        // 全品类无门槛K. With goodstype "G" and minmoney "50", it is G,满50元可用.
        if ("0".equals(bean.minmoney)) {
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + "无门槛" + bean.kaquanname);
        } else {
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + ",满" + bean.minmoney + "元可用");
        }

        // Both start and end times go through Utils.getFormatedDateTime3 and are joined with a
        // tilde.
        holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime));



        holder.zhuanfatousername.setText(bean.tousername);

        Glide.with(context).load("https://www.coupon-host.example/" + bean.touserheadimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.zhuanfatouserheadimg);

        holder.zhuanfatousername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // Concatenating with an empty string puts the id in as a String extra, whatever
                // type touserid has.
                intent.putExtra("userid", "" + bean.touserid);
                context.startActivity(intent);
            }
        });
        holder.zhuanfatouserheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", "" + bean.touserid);
                context.startActivity(intent);
            }
        });
        // The label marks the user shown beside it as the coupon's current holder. The serial
        // number is made visible on every row.
        holder.kaquanremainder.setText("此券的持有者");
        holder.kaquanitemno.setVisibility(View.VISIBLE);
        holder.kaquanitemno.setText("No." + bean.kano);

        holder.tv_zhuanfa.setText("查看详情");
        holder.tv_zhuanfa.setVisibility(View.VISIBLE);
        holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, KaQuanItemActivity.class);
                // Only the coupon id travels in the intent.
                intent.putExtra("kaid", bean.id);
                context.startActivity(intent);

            }
        });

        // Clearing first cancels any background load still running for the row that used this
        // holder before, so a late image cannot land on the wrong card. The default drawable then
        // shows until the new image arrives.
        Glide.with(context).clear(holder.kaquan_ll_bgimg);
        holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        if(!TextUtils.isEmpty(bean.background)){
            // A ViewTarget is used because the target is a LinearLayout rather than an ImageView,
            // so the loaded drawable is applied with setBackground.
            Glide.with(context).load("https://www.coupon-host.example/" + bean.background).into(new ViewTarget<LinearLayout, Drawable>(holder.kaquan_ll_bgimg) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }
            });

        }else{
            holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        }

    }




    /**
     * Looks up each child view once per holder, so binding does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView shopimg, fabued;
        private TextView shoptitle, itoshopjuli, shoptitle2, kaquanname, money, youhui_condition, times, amount, fenfashu, tv_zhuanfa, tv_dingshiqiang;
        private LinearLayout kaquan_ll_bgimg;

        private TextView kaquanremainder;
        private ImageView zhuanfatouserheadimg;
        private TextView zhuanfatousername, kaquanitemno;

        public MyViewHolder(View itemView) {
            super(itemView);
            shopimg = itemView.findViewById(R.id.shopimg);
            shoptitle = itemView.findViewById(R.id.shoptitle);
            fabued = itemView.findViewById(R.id.fabued);
            itoshopjuli = itemView.findViewById(R.id.itoshopjuli);
            kaquanname = itemView.findViewById(R.id.kaquanname);
            shoptitle2 = itemView.findViewById(R.id.shoptitle2);
            money = itemView.findViewById(R.id.money);
            youhui_condition = itemView.findViewById(R.id.youhui_condition);
            times = itemView.findViewById(R.id.times);
            amount = itemView.findViewById(R.id.amount);
            fenfashu = itemView.findViewById(R.id.fenfashu);
            tv_zhuanfa = itemView.findViewById(R.id.tv_zhuanfa);
            tv_dingshiqiang = itemView.findViewById(R.id.tv_dingshiqiang);

            kaquan_ll_bgimg = itemView.findViewById(R.id.kaquan_ll_bgimg);

            kaquanremainder = itemView.findViewById(R.id.kaquanremainder);
            zhuanfatouserheadimg = itemView.findViewById(R.id.zhuanfatouserheadimg);
            zhuanfatousername = itemView.findViewById(R.id.zhuanfatousername);
            kaquanitemno = itemView.findViewById(R.id.kaquanitemno);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list, so the count grows once the fragment appends a page and notifies.
        return kaQuanFenFaListBeans.size();
    }
}
