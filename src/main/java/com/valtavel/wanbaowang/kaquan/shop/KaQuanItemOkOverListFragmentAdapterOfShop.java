/*
 * Binds one voucher record to each row of a RecyclerView, reading straight from the list passed to
 * the constructor. onCreateViewHolder inflates a row and MyViewHolder caches its views.
 * onBindViewHolder fills those views from the bean at that position and adds click handlers that
 * open the shop page, the recipient's user page or the voucher detail page. The adapter keeps the
 * caller's list object rather than a copy, so the owning fragment can append to that list and call
 * notifyDataSetChanged to show the new rows.
 */
package com.valtavel.wanbaowang.kaquan.shop;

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
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.daili.ListViewDialog.SelectUserAdapter;
import com.valtavel.wanbaowang.daili.ListViewDialog.SetHeight;
import com.valtavel.wanbaowang.daili.ListViewDialog.UserBeans;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.kaquan.KaQuanItemActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class KaQuanItemOkOverListFragmentAdapterOfShop extends RecyclerView.Adapter<KaQuanItemOkOverListFragmentAdapterOfShop.MyViewHolder> {

    private Context context;
    /**
     * The same list object the fragment holds, read live by getItemCount and onBindViewHolder. If
     * the fragment replaces its list, it must also build a new adapter.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    private SelectUserAdapter selectUserAdapter;
    private SetHeight SetHeight;
    private ArrayList<UserBeans> reslist;
    private String touserid;
    private String shopid;


    public KaQuanItemOkOverListFragmentAdapterOfShop(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans, String shopid) {
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
        this.shopid = shopid;
    }

    @Override
    public KaQuanItemOkOverListFragmentAdapterOfShop.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent only supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanzhuanfa_list_recycler_item_chehui, parent, false);
        KaQuanItemOkOverListFragmentAdapterOfShop.MyViewHolder myViewHolder = new KaQuanItemOkOverListFragmentAdapterOfShop.MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(KaQuanItemOkOverListFragmentAdapterOfShop.MyViewHolder holder, int position) {
        // The bean is final so the listeners below can capture it. Each bind sets new listeners,
        // which replace any left on a recycled row.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);
        // headimg is a path relative to the site root, joined to the host here. CircleCrop draws
        // the avatar as a circle.
        Glide.with(context).load("https://www.coupon-shop.example/" + bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);//头像
        //去商店
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });
        // The stored name is percent-decoded before display, so "a%20b" shows as "a b".
        holder.shoptitle.setText(Uri.decode(bean.name));//昵称
        //去商店
        holder.shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });
        holder.shoptitle2.setText(Uri.decode(bean.name));//昵称
        //计算距离
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), bean.longitude, bean.latitude);//计算距离
        holder.itoshopjuli.setText(xtoy);

        holder.kaquanname.setText(bean.kaquanname);//卡券名称
        holder.money.setText(bean.money);//卡券金额
        // Calling "0".equals avoids a null crash on minmoney. With goodstype empty and minmoney
        // "50", the text is 全品类,满50元可用. With minmoney "0", it is 全品类无门槛 followed by the voucher
        // name.
        if ("0".equals(bean.minmoney)) {//是否消费条件
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + "无门槛" + bean.kaquanname);
        } else {
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + ",满" + bean.minmoney + "元可用");
        }
        // Both ends of the validity period go through Utils.getFormatedDateTime3 and are joined
        // with "~".
        holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime));//有效期
        holder.zhuanfatousername.setText(bean.tousername);//转发给谁
        Glide.with(context).load("https://www.coupon-shop.example/" + bean.touserheadimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.zhuanfatouserheadimg);//转发给谁头像
        //点击名称或头像去用户主页
        holder.zhuanfatousername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // Prefixing "" makes the extra a String whatever type touserid has.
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

        // The button is made visible on every bind and relabelled. It then opens
        // KaQuanItemActivity with the voucher id under "kaid".
        holder.tv_zhuanfa.setVisibility(View.VISIBLE);
        holder.tv_zhuanfa.setText("查看详情");
        holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, KaQuanItemActivity.class);
                intent.putExtra("kaid", bean.id);
                context.startActivity(intent);
            }
        });
        // Fixed labels for this list: the recipient caption, and the voucher serial shown as "No."
        // followed by kano.
        holder.kaquanremainder.setText("此券兑付给:");
        holder.kaquanitemno.setVisibility(View.VISIBLE);
        holder.kaquanitemno.setText("No." + bean.kano);

    }

    @Override
    public int getItemCount() {
        // Size of the shared list, so rows the fragment appends appear once it calls
        // notifyDataSetChanged.
        return kaQuanFenFaListBeans.size();
    }

    /**
     * Holds one row's views. They are looked up once when the row is inflated, so rebinding does
     * not search the view tree again.
     */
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
        TextView fenfashu;
        TextView tv_zhuanfa;
        TextView tv_dingshiqiang;
        LinearLayout kaquan_ll_bgimg;
        TextView kaquanremainder;
        ImageView zhuanfatouserheadimg;
        TextView zhuanfatousername;
        TextView kaquanitemno;

        public MyViewHolder(View itemView) {
            super(itemView);
            shopimg = (ImageView) itemView.findViewById(R.id.shopimg);//店铺头像
            shoptitle = (TextView) itemView.findViewById(R.id.shoptitle);//店铺昵称
            fabued = (ImageView) itemView.findViewById(R.id.fabued);//顶
            itoshopjuli = (TextView) itemView.findViewById(R.id.itoshopjuli);//我的位置到店铺的距离
            kaquanname = (TextView) itemView.findViewById(R.id.kaquanname);//卡券名称
            shoptitle2 = (TextView) itemView.findViewById(R.id.shoptitle2);//店铺名称
            money = (TextView) itemView.findViewById(R.id.money);//金额标题
            youhui_condition = (TextView) itemView.findViewById(R.id.youhui_condition);//优惠条件
            times = (TextView) itemView.findViewById(R.id.times);//有效期
            amount = (TextView) itemView.findViewById(R.id.amount);//总共份数
            fenfashu = (TextView) itemView.findViewById(R.id.fenfashu);//卡券类型
            tv_zhuanfa = (TextView) itemView.findViewById(R.id.tv_zhuanfa);//转发卡券
            tv_dingshiqiang = (TextView) itemView.findViewById(R.id.tv_dingshiqiang);//定时墙
            kaquan_ll_bgimg = (LinearLayout) itemView.findViewById(R.id.kaquan_ll_bgimg);//卡券背景图
            kaquanremainder = (TextView) itemView.findViewById(R.id.kaquanremainder);
            zhuanfatouserheadimg = (ImageView) itemView.findViewById(R.id.zhuanfatouserheadimg);
            zhuanfatousername = (TextView) itemView.findViewById(R.id.zhuanfatousername);
            kaquanitemno = (TextView) itemView.findViewById(R.id.kaquanitemno);
        }
    }
}
