/*
 * Binds each KaQuanFenFaBeans entry of a list shared with the owning fragment to a row showing the
 * shop, the coupon terms, the validity window, the holder user and an item number. The list is
 * held by reference, so rows the fragment appends appear after notifyDataSetChanged without
 * building a new adapter. Tapping the shop avatar or title opens ShopHomeActivity for bean.shopid.
 * Tapping the holder's name or avatar opens UserHomeActivity for bean.touserid. Binding changes
 * nothing but the row views and their click listeners.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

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
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class KaQuanItemWaitDuiListAdapter extends RecyclerView.Adapter<KaQuanItemWaitDuiListAdapter.MyViewHolder> {

    private Context context;
    /**
     * Same list object the fragment appends to. getItemCount and onBindViewHolder always read its
     * current contents.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    private String dailiid;
    private SelectUserAdapter selectUserAdapter;
    private ArrayList<UserBeans> reslist;
    private SetHeight SetHeight;
    private String touserid;

    /**
     * Keeps the caller's list reference as is, so later additions to it are visible here.
     */
    public KaQuanItemWaitDuiListAdapter(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans,String dailiid) {
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
        this.dailiid = dailiid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving attachment to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanzhuanfa_list_recycler_item_chehui,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    /**
     * Looks up every row view once per holder, so each bind only sets content.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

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

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the click listeners can capture it. Every bind installs new listeners, so a
        // recycled row opens the pages for its current bean, not a previous one.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);

        // headimg is a path relative to the server root, and the circle crop draws the image
        // round.
        Glide.with(context).load("https://www.coupon-portal.example/" +bean.headimg)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.shopimg);
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid",bean.shopid);
                context.startActivity(intent);
            }
        });

        // Uri.decode undoes percent-encoding in the stored name, e.g. "a%20b" is shown as "a b".
        // The same decoded name also fills shoptitle2.
        holder.shoptitle.setText(Uri.decode(bean.name));
        holder.shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid",bean.shopid);
                context.startActivity(intent);
            }
        });

        holder.shoptitle2.setText(Uri.decode(bean.name));

        // Distance from the coordinates cached under the keys longitude and latitude to the shop's
        // coordinates, returned as display text by Utils.GetJWDistance.
        String juli = Utils.GetJWDistance(CacheUtils.getString(context,"longitude"),CacheUtils.getString(context,"latitude"),bean.longitude,bean.latitude);
        holder.itoshopjuli.setText(juli);

        holder.kaquanname.setText(bean.kaquanname);

        holder.money.setText(bean.money);

        // minmoney "0" means no minimum spend. An empty goodstype falls back to "全品类". Example:
        // goodstype empty and minmoney "50" gives "全品类,满50元可用".
        if ("0".equals(bean.minmoney)){
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + "无门槛" +bean.kaquanname);
        }else{
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) +",满"+ bean.minmoney + "元可用");
        }

        // Both ends of the validity window go through the same Utils.getFormatedDateTime3
        // formatting and are joined with "~".
        holder.times.setText("有效期:"+ Utils.getFormatedDateTime3(bean.starttime)+"~"+Utils.getFormatedDateTime3(bean.endtime));

        holder.zhuanfatousername.setText(bean.tousername);
        Glide.with(context).load("https://www.coupon-portal.example/" +bean.touserheadimg)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.zhuanfatouserheadimg);
        holder.zhuanfatousername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // The empty-string prefix turns touserid into a String whatever its field type, so
                // UserHomeActivity always receives a String extra.
                intent.putExtra("userid",""+bean.touserid);
                context.startActivity(intent);
            }
        });
        holder.zhuanfatouserheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid",""+bean.touserid);
                context.startActivity(intent);
            }
        });

        // Fixed label for the holder shown beside the recipient avatar and name.
        holder.kaquanremainder.setText("此券的持有者");

        // Set visible on every bind, so each row shows its own number as "No." followed by
        // bean.kano.
        holder.kaquanitemno.setVisibility(View.VISIBLE);
        holder.kaquanitemno.setText("No." + bean.kano);

        // The text is set but the view is hidden on every row, so these rows offer no action
        // through it.
        holder.tv_zhuanfa.setText("撤回转发");
        holder.tv_zhuanfa.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        // Counts the shared list as it is now, so rows appended by the fragment are included once
        // it notifies the adapter.
        return kaQuanFenFaListBeans.size();
    }
}
