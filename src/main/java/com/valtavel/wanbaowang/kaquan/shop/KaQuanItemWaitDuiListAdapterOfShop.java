/*
 * Binds each KaQuanFenFaBeans in a shop's list to a row of the
 * kaquanzhuanfa_list_recycler_item_chehui layout. A row shows the shop avatar and name, the
 * distance from the cached device position to the shop, and the coupon name, amount, usage
 * condition and validity dates. It also shows the current holder's name and avatar and the item's
 * number. Tapping the shop avatar or name opens ShopHomeActivity for bean.shopid. The adapter
 * keeps the list reference it was given, so the owning fragment can append to that list and call
 * notifyDataSetChanged to show new rows.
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
import com.valtavel.wanbaowang.daili.ListViewDialog.UserBeans;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class KaQuanItemWaitDuiListAdapterOfShop extends RecyclerView.Adapter<KaQuanItemWaitDuiListAdapterOfShop.MyViewHolder> {

    private Context context;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    private String shopid;
    private ArrayList<UserBeans> reslist;
    private SelectUserAdapter selectUserAdapter;
    private String touserid;

    /**
     * Stores the list by reference rather than copying it; getItemCount and onBindViewHolder read
     * it directly, so the caller's changes appear after a notify call.
     */
    public KaQuanItemWaitDuiListAdapterOfShop(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans, String shopid) {
        this.context=context;
        this.kaQuanFenFaListBeans=kaQuanFenFaListBeans;
        this.shopid=shopid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, since RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanzhuanfa_list_recycler_item_chehui, parent, false);
        MyViewHolder myViewHolder = new KaQuanItemWaitDuiListAdapterOfShop.MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // bean is final so the click listeners below can capture it. Listeners are set again on
        // every bind, so a recycled row never opens the previous item's shop or user.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);
        // headimg is a path relative to the site root; Glide loads it and crops it to a circle.
        Glide.with(context).load("https://www.kaquan-shop.example/"+bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid",bean.shopid);
                context.startActivity(intent);
            }
        });
        // bean.name is percent-decoded with Uri.decode, so an escape such as %20 shows as a space.
        holder.shoptitle.setText(Uri.decode(bean.name));
        holder.shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid",bean.shopid);
                context.startActivity(intent);
            }
        });
        holder.shoptitle2.setText( Uri.decode(bean.name));
        // Passes the cached device longitude and latitude first and the shop's longitude and
        // latitude second; the returned string is shown as it is.
        String result= Utils.GetJWDistance(CacheUtils.getString(context,"longitude"),CacheUtils.getString(context,"latitude"),bean.longitude,bean.latitude);
        holder.itoshopjuli.setText(result);
        holder.kaquanname.setText(bean.kaquanname);
        holder.money.setText(bean.money);
        // Builds the condition text, with an empty goodstype replaced by 全品类. With goodstype ""
        // and minmoney "50" the text is 全品类,满50元可用; with minmoney "0" it is 全品类无门槛 followed by the
        // coupon name. "0".equals also keeps a null minmoney out of the first branch without
        // throwing.
        if("0".equals(bean.minmoney)) {
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype)?"全品类":bean.goodstype) + "无门槛" + bean.kaquanname);
        }else{
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype)?"全品类":bean.goodstype) + ",满" + bean.minmoney + "元可用");
        }
        // Start and end times each pass through Utils.getFormatedDateTime3 and are joined with
        // "~".
        holder.times.setText("有效期:"+Utils.getFormatedDateTime3(bean.starttime)+"~"+Utils.getFormatedDateTime3(bean.endtime));
        //处理持有人
        holder.zhuanfatousername.setText(bean.tousername);
        Glide.with(context).load("https://www.kaquan-shop.example/"+bean.touserheadimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.zhuanfatouserheadimg);
        // The name and the avatar both open UserHomeActivity with the holder, bean.touserid.
        // Appending "" always passes the extra as a String.
        holder.zhuanfatousername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid",bean.touserid+"");
                context.startActivity(intent);
            }
        });
        holder.zhuanfatouserheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid",bean.touserid+"");
                context.startActivity(intent);
            }
        });

        //隐藏分发按钮
        holder.tv_zhuanfa.setVisibility(View.GONE);
        // The row layout is shared, so the distribute button is hidden and the holder label and
        // serial number are shown explicitly. For example, kano "12" yields "No.12".
        holder.kaquanremainder.setVisibility(View.VISIBLE);
        holder.kaquanremainder.setText("此券持有者:");
        holder.kaquanitemno.setVisibility(View.VISIBLE);
        holder.kaquanitemno.setText("No."+bean.kano);
    }

    @Override
    public int getItemCount() {
        return kaQuanFenFaListBeans.size();
    }

    /**
     * Holds every view looked up once at creation, so binding does not search the row's view tree
     * again.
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


}
