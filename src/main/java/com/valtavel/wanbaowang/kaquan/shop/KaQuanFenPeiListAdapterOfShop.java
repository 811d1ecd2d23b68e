/*
 * Shows one row per KaQuanFenFaBeans entry: a round shop image, the shop name twice, the distance
 * from the cached user location, and the coupon's name, allocated and remaining counts, face
 * value, use condition and validity. Tapping the image or the title opens ShopHomeActivity for
 * that row's shop. The share and timed-grab labels in each row are always hidden.
 */
package com.valtavel.wanbaowang.kaquan.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class KaQuanFenPeiListAdapterOfShop extends RecyclerView.Adapter<KaQuanFenPeiListAdapterOfShop.MyViewHolder> {
    private Context context;
    /**
     * Read directly by position, so the caller's changes show after a notify call.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    private String dailiid;

    public KaQuanFenPeiListAdapterOfShop(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans, final String dailiid) {
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
        this.dailiid = dailiid;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanfenfa_list_recycler_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listeners below can read its shopid.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);
        Glide.with(context).load("https://www.coupon-shop.example/" + bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);
        // Both branches set visibility, because recycled holders keep the state of the row they
        // showed before; only an isfabu of "1" shows the mark.
        if (!TextUtils.isEmpty(bean.isfabu) && "1".equals(bean.isfabu)) {
            holder.fabued.setVisibility(View.VISIBLE);
        } else {
            holder.fabued.setVisibility(View.GONE);
        }
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });
        // The name arrives percent-encoded and is decoded for both title views.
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
        // Passes the cached longitude and latitude first and the shop's second, both as strings,
        // and shows the formatted result as is.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context,"longitude"),CacheUtils.getString(context,"latitude"),bean.longitude,bean.latitude);
        holder.itoshopjuli.setText(xtoy);
        holder.kaquanname.setText(bean.kaquanname);
        int i1 = Integer.parseInt(bean.amount);
        int i2 = Integer.parseInt(bean.remainder);
        // Allocated count is total minus remainder: with amount "100" and remainder "35" the row
        // reads 65 allocated and 35 left. Both values must be integer text, or parseInt throws a
        // NumberFormatException.
        int i = i1 - i2;
        holder.kaquanremainder.setText("已分配" + i + "张," + "剩余" + bean.remainder + "张");
        holder.money.setText(bean.money);
        holder.amount.setText("×"+bean.amount);
        // A minimum of "0" shows the no-threshold wording; any other value shows a spend-at-least
        // wording. An empty goods type becomes the all-categories label, so goodstype "" with
        // minmoney "50" gives 全品类,满50元可用.
        String minmoney = "0".equals(bean.minmoney) ? "无门槛" : bean.minmoney;
        if ("0".equals(bean.minmoney)){
            holder.youhui_condition.setText(( TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype )+minmoney+"优惠券");
        }else{
            holder.youhui_condition.setText(( TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype )+","+"满" + minmoney + "元可用");
        }
        holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime));
        // Both labels are hidden in every row this adapter binds.
        holder.tv_zhuanfa.setVisibility(View.GONE);
        holder.tv_dingshiqiang.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return kaQuanFenFaListBeans.size();
    }


    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView shopimg;
        TextView shoptitle;
        ImageView fabued;
        TextView itoshopjuli;
        TextView kaquanname;
        TextView kaquanremainder;
        TextView shoptitle2;
        TextView fenfashu;
        TextView tv_zhuanfa;
        TextView tv_dingshiqiang;
        LinearLayout kaquan_ll_bgimg;
        TextView money;
        TextView youhui_condition;
        TextView amount;
        TextView times;

        public MyViewHolder(View itemView) {
            super(itemView);
            shopimg = (ImageView) itemView.findViewById(R.id.shopimg);
            shoptitle = (TextView) itemView.findViewById(R.id.shoptitle);
            fabued = (ImageView) itemView.findViewById(R.id.fabued);
            itoshopjuli = (TextView) itemView.findViewById(R.id.itoshopjuli);
            kaquanname = (TextView) itemView.findViewById(R.id.kaquanname);
            shoptitle2 = (TextView) itemView.findViewById(R.id.shoptitle2);
            money = (TextView) itemView.findViewById(R.id.money);
            youhui_condition = (TextView) itemView.findViewById(R.id.youhui_condition);
            times = (TextView) itemView.findViewById(R.id.times);
            amount = (TextView) itemView.findViewById(R.id.amount);
            fenfashu = (TextView) itemView.findViewById(R.id.fenfashu);
            tv_zhuanfa = (TextView) itemView.findViewById(R.id.tv_zhuanfa);
            tv_dingshiqiang = (TextView) itemView.findViewById(R.id.tv_dingshiqiang);
            kaquan_ll_bgimg = (LinearLayout) itemView.findViewById(R.id.kaquan_ll_bgimg);
            kaquanremainder = (TextView) itemView.findViewById(R.id.kaquanremainder);
        }
    }
}
