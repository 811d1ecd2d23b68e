/*
 * Binds each OrderListBean of a seller's order list to a card row showing buyer avatars, the first
 * goods image, the buyer name, a status text, a price line, an optional custom choice, and the
 * amount paid minus shipping. Row buttons open SellOrderInforActivity with the order id as "oid",
 * the phone dialer with the buyer's number, or UserHomeActivity for bean.userid. The whole row
 * opens the detail screen only when isdelete is "0". The adapter holds the caller's list directly,
 * so the fragment can append to that list and then call notifyDataSetChanged.
 */
package com.valtavel.wanbaowang.market.sell;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.market.order.OrderListBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class SellOrderListAdapter extends RecyclerView.Adapter<SellOrderListAdapter.MyViewHolder> {

    /**
     * This is the same list instance the fragment holds, because the constructor stores the
     * reference without copying it.
     */
    private ArrayList<OrderListBean> orderListBeans;
    private Context context;

    public SellOrderListAdapter(Context context, ArrayList<OrderListBean> orderListBeans) {
        this.context = context;
        this.orderListBeans = orderListBeans;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params,
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.sell_list_recycler_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return orderListBeans.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final OrderListBean bean = orderListBeans.get(position);

        // Image paths in the bean are relative and are joined to a fixed base address before
        // loading.
        Glide.with(context).load("https://www.shop.example/" + bean.headimg1).into(holder.buyerheadimg);
        // gimages holds several image paths joined by '|', which is escaped because split takes a
        // regex. Only the first path is shown: "a.jpg|b.jpg" gives gimages[0] = "a.jpg", and a
        // value with no pipe comes back whole as the single element.
        String[] gimages = bean.gimages.split("\\|");
        Glide.with(context).load("https://www.shop.example/" + gimages[0]).into(holder.goodsimgfirst);

        // The same headimg1 is drawn again here, cropped to a circle.
        Glide.with(context).load("https://www.shop.example/" + bean.headimg1).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.first_img);
        // The else branch sets VISIBLE again because a recycled holder may have been hidden while
        // showing an earlier row with no second avatar.
        if (TextUtils.isEmpty(bean.headimg2)) {
            holder.second_img.setVisibility(View.GONE);
        } else {
            holder.second_img.setVisibility(View.VISIBLE);
            Glide.with(context).load("https://www.shop.example/" + bean.headimg2).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.second_img);
        }
        // name is preferred and buynickname1 is used when name is null or empty. The chosen text
        // is then percent-decoded, so "%20" becomes a space.
        holder.buyername.setText(Uri.decode(TextUtils.isEmpty(bean.name) ? bean.buynickname1 : bean.name));
        // Codes "0" to "3" map to the four pending stages, in the same order as the first four
        // tabs. "4", any other code, or null shows the completed text, since equals is called on
        // the literal.
        holder.orderstate.setText(
                "0".equals(bean.state) ? "未支付,待支付" :
                        "1".equals(bean.state) ? "已支付,待出货" :
                                "2".equals(bean.state) ? "已出货,待收货" :
                                        "3".equals(bean.state) ? "已收货,待评价" :
                                                "4".equals(bean.state) ? "交易完成" : "交易完成"
        );
        holder.goodsname.setText(bean.goodsname);
        // Values are shown as received and are not multiplied: price "12.5" and geshu "3" display
        // "12.5元/件  × 3个".
        holder.order_price_and_ge.setText(bean.price + "元/件  × " + bean.geshu + "个");
        // Visibility is reset in both branches for the same recycling reason as the second avatar.
        if (TextUtils.isEmpty(bean.customselect)) {
            holder.customselecttv.setVisibility(View.GONE);
        } else {
            holder.customselecttv.setVisibility(View.VISIBLE);
            holder.customselecttv.setText("选择:" + bean.customselect);
        }
        // Shipping is subtracted from the paid total: paymoney "30.00" and yunfee "5.00" give
        // 25.0, which is shown as "25.00". Both fields must parse as numbers, or parseFloat throws
        // while the row is being bound.
        float goodssellmoney = Float.parseFloat(bean.paymoney) - Float.parseFloat(bean.yunfee);
        holder.payallmoney.setText("实付金额:¥" + String.format("%.2f", (goodssellmoney)) + "元");

        // This button has a fixed label whatever the state, and it always opens the detail screen.
        holder.btnmutlistate.setText("查看详情");
        holder.btnmutlistate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //订单详情
                Intent intent = new Intent(context, SellOrderInforActivity.class);
                intent.putExtra("oid", bean.id);
                context.startActivity(intent);
            }
        });
        holder.btndial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer and places no call. FLAG_ACTIVITY_NEW_TASK
                // lets the dialer start even when context is not an Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.btnchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button opens UserHomeActivity for the buyer's userid rather than a chat
                // screen.
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", bean.userid);
                context.startActivity(intent);
            }
        });

        // Any isdelete value other than "0", null included, leaves the row without a click action.
        if ("0".equals(bean.isdelete)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SellOrderInforActivity.class);
                    intent.putExtra("oid", bean.id);
                    context.startActivity(intent);
                }
            });
        } else {
            // A recycled row keeps no earlier order's row click.
            holder.itemView.setOnClickListener(null);
        }

    }

    /**
     * Looks up each child view once per inflated row, so onBindViewHolder does no findViewById
     * calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView buyerheadimg;
        ImageView goodsimgfirst;
        ImageView first_img;
        ImageView second_img;
        TextView buyername;
        TextView orderstate;
        TextView goodsname;
        TextView order_price_and_ge;
        TextView customselecttv;
        TextView payallmoney;
        TextView btnmutlistate;
        TextView btndial;
        TextView btnchat;

        public MyViewHolder(View itemView) {
            super(itemView);
            buyerheadimg = (ImageView) itemView.findViewById(R.id.buyerheadimg);
            goodsimgfirst = (ImageView) itemView.findViewById(R.id.goodsimgfirst);
            first_img = (ImageView) itemView.findViewById(R.id.first_img);
            second_img = (ImageView) itemView.findViewById(R.id.second_img);

            buyername = (TextView) itemView.findViewById(R.id.buyername);
            orderstate = (TextView) itemView.findViewById(R.id.orderstate);
            goodsname = (TextView) itemView.findViewById(R.id.goodsname);
            order_price_and_ge = (TextView) itemView.findViewById(R.id.order_price_and_ge);
            customselecttv = (TextView) itemView.findViewById(R.id.customselecttv);
            payallmoney = (TextView) itemView.findViewById(R.id.payallmoney);
            btnmutlistate = (TextView) itemView.findViewById(R.id.btnmutlistate);

            btndial = (TextView) itemView.findViewById(R.id.btndial);
            btnchat = (TextView) itemView.findViewById(R.id.btnchat);

        }
    }
}
