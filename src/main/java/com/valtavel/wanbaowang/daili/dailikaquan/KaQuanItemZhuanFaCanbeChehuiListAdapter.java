/*
 * Binds each KaQuanFenFaBeans to a coupon card showing the shop, the coupon terms and validity,
 * the user it was forwarded to, and a recall button. It shares one list object with the fragment
 * that creates it. The fragment appends pages to that list, and a successful recall here removes
 * the bean from it, so getItemCount and both views stay in step after notifyDataSetChanged.
 * Tapping the shop image or title opens ShopHomeActivity, and tapping the recipient's name or
 * avatar opens UserHomeActivity. The recall button asks for confirmation, posts kaid and userid,
 * and drops the row only when the reply is "yes".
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.daili.ListViewDialog.SelectUserAdapter;
import com.valtavel.wanbaowang.daili.ListViewDialog.SetHeight;
import com.valtavel.wanbaowang.daili.ListViewDialog.UserBeans;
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

import java.util.ArrayList;

public class KaQuanItemZhuanFaCanbeChehuiListAdapter extends RecyclerView.Adapter<KaQuanItemZhuanFaCanbeChehuiListAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    private String dailiid;

    public KaQuanItemZhuanFaCanbeChehuiListAdapter(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans,String dailiid) {
        this.context = context;
        // The list is stored by reference and never copied, so changes made by the fragment or by
        // a recall here are seen on both sides.
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
        this.dailiid = dailiid;
    }

    @Override
    public KaQuanItemZhuanFaCanbeChehuiListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanzhuanfa_list_recycler_item_chehui, parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;

    }

    private SetHeight SetHeight;
    private SelectUserAdapter selectUserAdapter;
    private ArrayList<UserBeans> reslist;
    private String touserid;

    @Override
    public void onBindViewHolder(KaQuanItemZhuanFaCanbeChehuiListAdapter.MyViewHolder holder, int position) {
        // The bean is final so the click callbacks can capture it. The recall removes it by
        // object, not by the bound position, so it still finds the right entry after earlier
        // removals have shifted positions.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);
        // headimg is a path relative to the server root and is cropped to a circle.
        Glide.with(context).load("https://www.cardshop.example/"+bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid",bean.shopid);
                context.startActivity(intent);
            }
        });
        holder.shoptitle.setText(Uri.decode(bean.name));
        holder.shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid",bean.shopid);
                context.startActivity(intent);
            }
        });
        holder.shoptitle2.setText(Uri.decode(bean.name));
        // Distance from the user's cached longitude and latitude strings to the shop's
        // coordinates. Both pairs are passed in longitude, latitude order.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"),
                CacheUtils.getString(context,"latitude"),bean.longitude,bean.latitude);
        holder.itoshopjuli.setText(xtoy);
        holder.kaquanname.setText(bean.kaquanname);
        holder.money.setText(bean.money);
        // A minmoney of "0" means no minimum spend. An empty goodstype falls back to "全品类". For
        // example, an empty goodstype with minmoney "50" gives "全品类,满50元可用".
        if ("0".equals(bean.minmoney)){
            holder.youhui_condition.setText((!TextUtils.isEmpty(bean.goodstype)?bean.goodstype:"全品类")+"无门槛"+bean.kaquanname);
        }else{
            holder.youhui_condition.setText((!TextUtils.isEmpty(bean.goodstype)?bean.goodstype:"全品类")+",满"+bean.minmoney+"元可用");
        }
        holder.times.setText("有效期:"+Utils.getFormatedDateTime3(bean.starttime)+"~"
                +Utils.getFormatedDateTime3(bean.endtime));

        holder.zhuanfatousername.setText(bean.tousername);
        Glide.with(context).load("https://www.cardshop.example/"+bean.touserheadimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.zhuanfatouserheadimg);
        holder.zhuanfatousername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // Concatenating with "" always puts a String extra, whatever type touserid has.
                intent.putExtra("userid",""+bean.touserid);
                context.startActivity(intent);
            }
        });
        holder.zhuanfatouserheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid",""+bean.touserid);
                context.startActivity(intent);
            }
        });
        holder.kaquanitemno.setVisibility(View.VISIBLE);
        holder.kaquanitemno.setText("No."+bean.kano);
        holder.tv_zhuanfa.setText("撤回转发");
        // Recalling only starts after the user confirms in this dialog. Cancel just closes it.
        holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("是否要撤回转发给他");
                builder.setIcon(R.mipmap.ic_launcher);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The coupon is identified by bean.id, and the user it was forwarded to by
                        // touserid.
                        OkGo.<String>post("https://www.cardshop.example/android/daili/kaquanptouserchehuiact.php?action=kaquanptouserchehuiact")
                                .params("kaid",bean.id)
                                .params("userid",bean.touserid)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        LogUtil.e(response.body()+"     *******************");
                                        dialog.dismiss();
                                        // Any reply other than exactly "yes" leaves the row in
                                        // place and shows no message.
                                        if ("yes".equals(response.body())) {
                                            Toast.makeText(context, "此卡券已辙回", Toast.LENGTH_SHORT).show();
                                            kaQuanFenFaListBeans.remove(bean);
                                            // The whole list is redrawn. Because the list is
                                            // shared, the fragment's data also loses this bean.
                                            KaQuanItemZhuanFaCanbeChehuiListAdapter.this.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // Clearing any Glide request still pending on this recycled view stops a late image from
        // an earlier bean landing on this row. The default quanbg background is set first and may
        // then be replaced.
        Glide.with(context).clear(holder.kaquan_ll_bgimg);
        holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        if (!TextUtils.isEmpty(bean.background)){
            // A ViewTarget is needed because the image becomes the LinearLayout's background
            // rather than the source of an ImageView.
            Glide.with(context).load("https://www.cardshop.example/"+bean.background).into(new ViewTarget<LinearLayout, Drawable>(holder.kaquan_ll_bgimg) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }
            });
        }else{
            holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        }
    }

    @Override
    public int getItemCount() {

        // The count comes straight from the shared list, so appends and removals show up after the
        // next notifyDataSetChanged.
        return kaQuanFenFaListBeans.size();
    }

    /**
     * Looks up each row's child views once, when the holder is created, so onBindViewHolder can
     * reuse them on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView shopimg,fabued;
        TextView shoptitle,itoshopjuli,kaquanname,shoptitle2,money,youhui_condition,times,amount,fenfashu,tv_zhuanfa,tv_dingshiqiang,kaquanremainder;
        LinearLayout kaquan_ll_bgimg;
        ImageView zhuanfatouserheadimg;
        TextView zhuanfatousername,kaquanitemno;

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
            kaquanremainder = itemView.findViewById(R.id.kaquanremainder);
            zhuanfatouserheadimg = itemView.findViewById(R.id.zhuanfatouserheadimg);
            zhuanfatousername = itemView.findViewById(R.id.zhuanfatousername);
            kaquanitemno = itemView.findViewById(R.id.kaquanitemno);
        }
    }
}
