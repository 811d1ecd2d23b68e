/*
 * Binds coupon records to rows that show the shop, the distance from the cached location, the
 * issued and remaining counts, the value, the usage condition and the validity period. Each row
 * has two actions that open the same count dialog and post the coupon id, the chosen count and
 * dailiid to one of two server endpoints. When the reply is exactly "ok", the record is removed
 * from the list and all rows are redrawn. Taps on the shop image or name open the shop screen, and
 * a tap on the coupon card opens the coupon screen. The list passed to the constructor is kept by
 * reference, so removals here also change the caller's list.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.kaquan.KaQuanActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 可分配卡卷列表
 */
public class KaQuanFenPeiListAdapter extends RecyclerView.Adapter<KaQuanFenPeiListAdapter.MyViewHolder> {
    private Context context;
    /**
     * Backs every row; shrunk in place after a successful post.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    /**
     * Sent with both posts as the dailiid parameter.
     */
    private String dailiid;
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    private int qiangtime = 20 * 3600;

    public KaQuanFenPeiListAdapter(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans, String dailiid) {
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;//适配器传进来的集合名

        this.dailiid = dailiid;
    }

    //创建ViewHoder
    @Override
    public KaQuanFenPeiListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanfenfa_list_recycler_item, parent, false);
        KaQuanFenPeiListAdapter.MyViewHolder myViewHolder = new KaQuanFenPeiListAdapter.MyViewHolder(view);
        return myViewHolder;
    }

    //绑定ViewHolder
    @Override
    public void onBindViewHolder(final KaQuanFenPeiListAdapter.MyViewHolder holder, final int position) {
        // Rows are recycled, so each step below sets its view state on every bind; a state left
        // unset would keep the values of an earlier record.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);
        // The shop image path is appended to the server base address and cropped to a circle.
        Glide.with(context).load("https://www.cardshop.example/" + bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);
        // The published badge shows only when isfabu is exactly "1"; a null, empty or any other
        // value hides it.
        if (!TextUtils.isEmpty(bean.isfabu)) {
            if ("1".equals(bean.isfabu)) {
                holder.fabued.setVisibility(View.VISIBLE);
            } else {
                holder.fabued.setVisibility(View.GONE);
            }
        } else {
            holder.fabued.setVisibility(View.GONE);
        }
        // The shop image and the shop name both open the shop screen for bean.shopid.
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });
        // The name is percent-decoded before display, and the same decoded name also fills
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
        String shouy = bean.name;
        shouy = Uri.decode(shouy);
        holder.shoptitle2.setText(shouy);
        // Distance comes from the cached longitude and latitude strings and the record's
        // coordinates, and the text Utils.GetJWDistance returns is shown unchanged.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), bean.longitude, bean.latitude);
        holder.itoshopjuli.setText(xtoy);
        holder.kaquanname.setText(bean.kaquanname);
        // Issued is amount minus remainder; for example, amount "100" and remainder "30" give
        // "已分配70张,剩余30张". Both must parse as decimal ints, or binding throws
        // NumberFormatException.
        int i = Integer.parseInt(bean.amount) - Integer.parseInt(bean.remainder);
        holder.kaquanremainder.setText("已分配" + i + "张" + "," + "剩余" + bean.remainder + "张");

        holder.money.setText(bean.money);
        holder.amount.setText("×" + bean.amount);
        // A minmoney of exactly "0" means no threshold; with an empty goodstype and kaquanname X
        // this shows "全品类无门槛X", while minmoney "50" shows "全品类,满50元可用". A null or empty goodstype
        // falls back to 全品类.
        if ("0".equals(bean.minmoney)) {
            holder.youhui_condition.setText((!TextUtils.isEmpty(bean.goodstype) ? bean.goodstype : "全品类") + "无门槛" + bean.kaquanname);
        } else {
            holder.youhui_condition.setText((!TextUtils.isEmpty(bean.goodstype) ? bean.goodstype : "全品类") + "," + "满" + bean.minmoney + "元可用");
        }
        holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime));
        //点击转发服务
        holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A fresh input view is inflated on each tap, so every dialog starts empty and the
                // confirm handler reads the field from this same view.
                final View view = LayoutInflater.from(context).inflate(R.layout.kaquanfenfashulianginput, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.indicator_input_error);
                builder.setTitle("请输入本次分发张数");
                builder.setView(view);
                // The neutral button acts as confirm; the dialog closes after any button.
                builder.setNeutralButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText et1 = (EditText) view.findViewById(R.id.fenfashu);
                                // When fewer than 10 remain, whatever was typed is replaced by the
                                // remainder, so the whole rest is sent; for example, 7 left and 3
                                // typed sends 7. This runs before the checks, so a remainder of 0
                                // returns without posting.
                                if (Integer.parseInt(bean.remainder) < 10) {
                                    et1.setText(bean.remainder);
                                }
                                String str_et = et1.getText().toString();
                                // Nothing is sent for an input that is no whole number or below 1.
                                if (!Utils.isString2int(str_et) || Integer.parseInt(str_et) < 1) return;
                                // The amount is capped at the remainder. For example, typing 50
                                // with 30 left sends 30.
                                if (Integer.parseInt(str_et) > Integer.parseInt(bean.remainder)) {
                                    str_et = bean.remainder;
                                }
                                // Posts kaquanid, shuliang and dailiid; only a body of exactly
                                // "ok" is treated as success, and any other body is only logged.
                                OkGo.<String>post("https://www.cardshop.example/android/daili/kaquanptopzhuanfa.php?action=kaquanptopzhuanfa")
                                        .params("kaquanid", bean.id)
                                        .params("shuliang", str_et)
                                        .params("dailiid", dailiid)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                String body = response.body();
                                                LogUtil.e(body);
                                                if ("ok".equals(body)) {
                                                    Toast.makeText(context, "此卡券分发成功", Toast.LENGTH_SHORT).show();
                                                    // Removal is by object, not by position, so the
                                                    // right record goes even if rows shifted while the
                                                    // request ran; notifyDataSetChanged then redraws
                                                    // every row.
                                                    kaQuanFenFaListBeans.remove(bean);
                                                    notifyDataSetChanged();
                                                }

                                            }
                                        });
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.create();
                builder.show();

            }
        });
        //定时抢
        holder.tv_dingshiqiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog, substitution and capping as forwarding, but the post goes to the
                // kaquandingshiqiang endpoint.
                final View view = LayoutInflater.from(context).inflate(R.layout.kaquanfenfashulianginput, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.indicator_input_error);
                builder.setTitle("请输入本次分发张数");
                builder.setView(view);
                builder.setNeutralButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText et1 = (EditText) view.findViewById(R.id.fenfashu);
                                // As in forwarding, fewer than 10 left overrides the typed count
                                // with the remainder.
                                if (Integer.parseInt(bean.remainder) < 10) {
                                    et1.setText(bean.remainder);
                                }
                                String str_et = et1.getText().toString();
                                if (!Utils.isString2int(str_et) || Integer.parseInt(str_et) < 1) return;
                                // The amount is capped at the remainder.
                                if (Integer.parseInt(str_et) > Integer.parseInt(bean.remainder)) {
                                    str_et = bean.remainder;
                                }
                                // On "ok" the record leaves the list just as with forwarding, so
                                // either action removes the row.
                                OkGo.<String>post("https://www.cardshop.example/android/daili/kaquandingshiqiang.php?action=kaquandingshiqiang")
                                        .params("kaquanid", bean.id)
                                        .params("shuliang", str_et)
                                        .params("dailiid", dailiid)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                String body = response.body();
                                                LogUtil.e(body);
                                                if ("ok".equals(body)) {
                                                    Toast.makeText(context, "此卡券分发成功", Toast.LENGTH_SHORT).show();
                                                    kaQuanFenFaListBeans.remove(bean);
                                                    notifyDataSetChanged();
                                                }

                                            }
                                        });
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.create();
                builder.show();
            }
        });


        // Clearing cancels any background load started for this recycled view by an earlier bind,
        // so a late result cannot paint over this row; the default quanbg shows until the new
        // image arrives.
        Glide.with(context).clear(holder.kaquan_ll_bgimg);
        holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        if (!TextUtils.isEmpty(bean.background)) {
            Glide.with(context).load("https://www.cardshop.example/" + bean.background)
                    .into(new ViewTarget<LinearLayout, Drawable>(holder.kaquan_ll_bgimg) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            view.setBackground(resource);
                        }
                    });
        } else {

            holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));


        }


        // The coupon card opens the coupon screen with the record's id as kaid and its shopid.
        holder.kaquan_ll_bgimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(context, KaQuanActivity.class);
                intent.putExtra("kaid", bean.id);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);

            }
        });
    }

    //获取条目数量
    @Override
    public int getItemCount() {
        // Shrinks as successful posts remove records.
        return kaQuanFenFaListBeans.size();
    }

    //创建ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView shopimg;
        TextView shoptitle;
        ImageView fabued;
        TextView itoshopjuli;
        TextView kaquanname;
        TextView shoptitle2;
        TextView money;
        TextView youhui_condition;
        TextView times;
        TextView amount;
        TextView kaquanremainder;
        TextView fenfashu;
        TextView tv_zhuanfa;
        TextView tv_dingshiqiang;
        LinearLayout kaquan_ll_bgimg;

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
            // The dialogs read their count from their own inflated view, not from this field.
            fenfashu = (TextView) itemView.findViewById(R.id.fenfashu);
            tv_zhuanfa = (TextView) itemView.findViewById(R.id.tv_zhuanfa);
            tv_dingshiqiang = (TextView) itemView.findViewById(R.id.tv_dingshiqiang);
            kaquan_ll_bgimg = (LinearLayout) itemView.findViewById(R.id.kaquan_ll_bgimg);
            kaquanremainder = (TextView) itemView.findViewById(R.id.kaquanremainder);


        }
    }
}
