/*
 * Binds each GoodsListBean to a grid cell showing the first image, name, red price, sold count, a
 * promotion label and a flash-sale badge. Tapping a cell opens GoodsActivity for that goods item.
 * The list passed in is kept by reference, so a caller that appends to it and calls
 * notifyDataSetChanged sees the new items.
 */
package com.valtavel.wanbaowang.tabfragment.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.market.goods.GoodsActivity;
import com.valtavel.wanbaowang.market.goods.GoodsListBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<GoodsListBean> datas;

    public GoodsListAdapter(Context context, ArrayList<GoodsListBean> datas) {
        this.context = context;
        this.datas = datas;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.goods_list_showitem, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // bean is final so the click listener below can capture the item for this position.
        final GoodsListBean bean = datas.get(position);
        String images = bean.images;
        // images holds paths separated by '|', and only the first is loaded, prefixed with the
        // site host. A value without '|' is used whole.
        String[] split = images.split("\\|");
        Glide.with(context)
                .load("https://www.appshop.example/" + split[0])
                .into(holder.frontgoodsimg);
        holder.itemgoodsname.setText(bean.goodsname);
        // The price is built as HTML with a small yen sign and a large amount, both red, and
        // Html.fromHtml turns the tags into styled spans.
        String more = "<font color='#FF0000'><small>¥</small><big>" + bean.alongprice + "</big></font>";
        Spanned spanned = Html.fromHtml(more);
        holder.itemgoodsprice.setText(spanned);//显示价格
        //加粗
        holder.itemgoodsprice.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the previous item's state.
        if ("0".equals(bean.goodscount)) {
            holder.itemgoodsselledamount.setVisibility(View.GONE);
        } else {
            holder.itemgoodsselledamount.setVisibility(View.VISIBLE);
            holder.itemgoodsselledamount.setText("已售" + bean.goodscount + "件");
        }
        if ("1".equals(bean.ischuxiaoping)) {
            holder.chuxiaolabel.setVisibility(View.VISIBLE);
        } else {
            holder.chuxiaolabel.setVisibility(View.GONE);
        }
        try {
            if ("0".equals(bean.miaostarttime)) {
                holder.iv_miaosa.setVisibility(View.GONE);
                holder.miaosalabel.setVisibility(View.GONE);
            } else {
                long miaostarttime = Long.parseLong(bean.miaostarttime);
                // miaostarttime is in seconds, and the badge shows for 24 hours after it. For
                // example, a start of 1,000,000 s becomes 1,000,000,000 ms; adding 86,400,000
                // gives 1,086,400,000, and once currentTimeMillis passes that, the badge is
                // hidden.
                if ((miaostarttime * 1000) + 24 * 3600 * 1000 < System.currentTimeMillis()) {//秒
                    holder.iv_miaosa.setVisibility(View.GONE);
                    holder.miaosalabel.setVisibility(View.GONE);
                } else {
                    holder.iv_miaosa.setVisibility(View.VISIBLE);
                    holder.miaosalabel.setVisibility(View.VISIBLE);
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric start time leaves both flash-sale views with whatever visibility the
            // recycled holder already had.
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsActivity.class);
                // The goods id travels under the "goodsid" extra.
                intent.putExtra("goodsid", bean.id);//传入商品id
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the cell's views once per holder, so binding avoids repeated findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView frontgoodsimg, iv_miaosa;
        TextView itemgoodsname, itemgoodsprice, itemgoodsselledamount, miaosalabel, chuxiaolabel;

        public MyViewHolder(View itemView) {
            super(itemView);
            frontgoodsimg = itemView.findViewById(R.id.frontgoodsimg);
            iv_miaosa = itemView.findViewById(R.id.iv_miaosa);
            itemgoodsname = itemView.findViewById(R.id.itemgoodsname);
            itemgoodsprice = itemView.findViewById(R.id.itemgoodsprice);
            itemgoodsselledamount = itemView.findViewById(R.id.itemgoodsselledamount);
            miaosalabel = itemView.findViewById(R.id.miaosalabel);
            chuxiaolabel = itemView.findViewById(R.id.chuxiaolabel);
        }
    }
}
