/*
 * Shows goods as list rows, each with the first picture, name, group price, sold count, sale state
 * and a stock alert. onBindViewHolder fills these from a GoodsListBean and wires the row's taps.
 * The edit, detail and video screens open directly with the goods id. Delete and the sale on/off
 * label are passed to OnDeleteListener and OnIssellListener, which the owning screen sets and uses
 * to change its own list.
 */
package com.valtavel.wanbaowang.market.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.fabu.AddGoodsVideoActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GoodsListRecyclerAdapter extends RecyclerView.Adapter<GoodsListRecyclerAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<GoodsListBean> datas;
    /**
     * Called with the bound row position when the delete icon is tapped; it must be set through
     * setOnDeleteListener before any tap, since the handler calls it without a null check.
     */
    public OnDeleteListener mListener;
    /**
     * Called with the row position when the sale label is tapped; like mListener, it must be set
     * before the first tap.
     */
    public OnIssellListener issellListener;

    public GoodsListRecyclerAdapter(Context context, ArrayList<GoodsListBean> s) {
        this.context = context;
        // The list is kept by reference, so the owner changes it in place and then notifies the
        // adapter.
        this.datas = s;
        //初始化实力创建器
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化布局
        View view = this.layoutInflater.inflate(R.layout.goods_list_fabuitem, parent, false);
        //实例化ViewHolder
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final GoodsListBean bean = datas.get(position);
        // split takes a regex, so the bar is escaped: "a.jpg|b.jpg" gives two entries, and only
        // the first is loaded. An empty string still yields one empty entry, so images[0] exists.
        final String images[] = (bean.images).split("\\|");

        //glide 加载图片
        Glide.with(context).load("https://www.market.example/" + images[0]).into(holder.frontgoodsimg);
        //设置商品名称
        holder.itemgoodsname.setText(bean.goodsname);
        //设置商品售价
        String shopprice = "<font color='#FF0000'><small>¥</small><big>"+bean.alongprice+"</big></font>";
        holder.itemgoodsprice.setText(Html.fromHtml(shopprice));
        //给TextView设置加粗
        holder.itemgoodsprice.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        //显示销售件数
        if ("0".equals(bean.goodscount)) {
            holder.itemgoodsselledamount.setVisibility(View.GONE);
        } else {
            holder.itemgoodsselledamount.setVisibility(View.VISIBLE);
            holder.itemgoodsselledamount.setText("销" + bean.goodscount + "件");
        }
        // 在售 停售
        holder.onoffissell_txt.setText(("0".equals(bean.issell)) ? "停售" : "在售");
        // The stock alert shows only when the stock string is exactly "0".
        if("0".equals(bean.kuchunshu) ){
            holder.nokuchunalert_img.setVisibility(View.VISIBLE);
        }else {
            holder.nokuchunalert_img.setVisibility(View.GONE);
        }
        if("0".equals(bean.issell)){
            holder.stopsell_img.setVisibility(View.VISIBLE);
        } else {
            holder.stopsell_img.setVisibility(View.GONE);
        }
        holder.update_goods_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,UpdateGoodsActivity.class);
                // Passes the goods id, as the detail and video screens below do too.
                intent.putExtra("goodsid",bean.id);
                context.startActivity(intent);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsActivity.class);
                intent.putExtra("goodsid", bean.id);
                context.startActivity(intent);
            }
        });
        holder.delete_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the one captured at this bind, so after removing items
                // the owner must notify the adapter for rows to re-bind with current positions.
                mListener.onDelete(position);
            }
        });
        holder.onoffissell_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                issellListener.onIssell(position);
            }
        });
        holder.addsmallvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddGoodsVideoActivity.class);
                intent.putExtra("goodsid", bean.id);
                context.startActivity(intent);
            }
        });

        holder.zhibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a toast; no screen is opened.
                Toast.makeText(context,"测试中...敬请期待！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mListener = listener;
    }

    public void setIssellListener(OnIssellListener issellListener) {
        this.issellListener = issellListener;
    }

    //删除条目的点击事件的方法
    public interface OnDeleteListener {
        void onDelete(int position);
    }
    public interface OnIssellListener {
        void onIssell(int position);
    }

    @Override
    public int getItemCount() {
        // datas must not be null, since its size is read directly.
        return datas.size();
    }

    /**
     * Looks up every child view once per holder, so each rebind only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView frontgoodsimg, delete_goods,stopsell_img,nokuchunalert_img;
        TextView itemgoodsname, itemgoodsprice, itemgoodsselledamount, update_goods_txt, onoffissell_txt, addsmallvideo,zhibo;

        public MyViewHolder(View itemView) {
            super(itemView);
            frontgoodsimg = (ImageView) itemView.findViewById(R.id.frontgoodsimg);
            delete_goods = (ImageView) itemView.findViewById(R.id.delete_goods);
            itemgoodsname = (TextView) itemView.findViewById(R.id.itemgoodsname);
            itemgoodsprice = (TextView) itemView.findViewById(R.id.itemgoodsprice);
            itemgoodsselledamount = (TextView) itemView.findViewById(R.id.itemgoodsselledamount);
            update_goods_txt = (TextView) itemView.findViewById(R.id.update_goods_txt);
            onoffissell_txt = (TextView) itemView.findViewById(R.id.onoffissell_txt);
            addsmallvideo = (TextView) itemView.findViewById(R.id.addsmallvideo);
            zhibo = (TextView) itemView.findViewById(R.id.zhibo);
            stopsell_img = (ImageView) itemView.findViewById(R.id.stopsell_img);
            nokuchunalert_img = (ImageView) itemView.findViewById(R.id.nokuchunalert_img);
        }
    }
}
