/*
 * Binds each order bean to a row that shows the shop avatar, the first goods image, up to two
 * round buyer avatars, a state label, price lines and action buttons. Rows in state "0" show a
 * delete button. It posts the order id to the delete endpoint, and on the reply "delok" it reports
 * the bound position through OnDeleteListener, so the owner can drop that row. The other buttons
 * open the order details, the phone dialer with the shop number, or the shop owner's home screen.
 * The list is the caller's own reference, so the caller changes it and then notifies this adapter.
 */
package com.valtavel.wanbaowang.market.order;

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
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.MyViewHolder> {

    /**
     * Has to be set through setOnDeleteListener before a "delok" reply arrives, because onSuccess
     * calls it directly.
     */
    public OnDeleteListener mListener;
    private Context context;
    /**
     * Stored as passed, not copied, so removals and appends made by the owning fragment show up
     * after it calls notifyDataSetChanged.
     */
    private ArrayList<OrderListBean> orderListBeans;

    public OrderListAdapter(Context context, ArrayList<OrderListBean> orderListBeans) {
        this.context = context;
        this.orderListBeans = orderListBeans;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_list_recycler_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return orderListBeans.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final OrderListBean bean = orderListBeans.get(position);
        //加载店铺头像
        Glide.with(context)
                .load("https://www.market.example/" + bean.sheadimg)
                .into(holder.shopheadimg);
        //加载商品图
        String[] imageUrls = bean.gimages.split("\\|");
        Glide.with(context)
                .load("https://www.market.example/" + imageUrls[0])
                .into(holder.goodsimgfirst);

        Glide.with(context)
                .load("https://www.market.example/" + bean.headimg1)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.first_img);
        // The second avatar is optional. Visibility is set in both branches because a recycled row
        // may still carry the previous order's state.
        if (TextUtils.isEmpty(bean.headimg2)) {
            holder.second_img.setVisibility(View.GONE);
        } else {
            holder.second_img.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load("https://www.market.example/" + bean.headimg2)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(holder.second_img);
        }

        // The shop name arrives percent-encoded and is decoded for display; for example "a%20b"
        // becomes "a b".
        holder.shoptitle.setText(Uri.decode(bean.sname));

        // Maps state codes "0" to "3" to the unpaid, awaiting-shipment, awaiting-receipt and
        // awaiting-review labels. Any other value, including null, shows the finished-trade label,
        // because each test is written as "x".equals(state).
        String orderstring = "";
        if ("0".equals(bean.state)) {
            orderstring = "未支付,待支付";
        } else if ("1".equals(bean.state)) {
            orderstring = "已支付,待出货";
        } else if ("2".equals(bean.state)) {
            orderstring = "已出货,待收货";
        } else if ("3".equals(bean.state)) {
            orderstring = "已收货,待评价";
        } else {
            orderstring = "交易完成";
        }
        holder.orderstate.setText(orderstring);

        holder.goodsname.setText(bean.goodsname);
        // With price "12" and geshu "3" the text reads "12元/件  × 3个".
        holder.order_price_and_ge.setText(bean.price + "元/件" + "  × " + bean.geshu + "个");
        if (TextUtils.isEmpty(bean.customselect)) {
            holder.customselecttv.setVisibility(View.GONE);
        } else {
            holder.customselecttv.setVisibility(View.VISIBLE);
            holder.customselecttv.setText("选择:" + bean.customselect);
        }
        holder.payallmoney.setText("实付金额:¥" + bean.paymoney + "元");
        //处理按钮事件
        if ("0".equals(bean.state)) {
            holder.btndel.setVisibility(View.VISIBLE);
            holder.btndel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除订单,把订单号传进去
                    OkGo.<String>post("https://www.market.example/android/market/deleteorder.php?action=deleteorder")
                            .params("oid", bean.id)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    //删除后，刷新用户的订单管理界面
                                    if (response.body().equals("delok")) {
                                        // position is the index captured when this row was bound.
                                        // The owner removes that index and calls
                                        // notifyDataSetChanged, which rebinds every row so each
                                        // captured index matches the list again.
                                        mListener.onDelete(position);
                                    }

                                }
                            });
                }
            });
        } else {
            holder.btndel.setVisibility(View.GONE);
        }

        holder.btnmutlistate.setText("查看详情");
        holder.btnmutlistate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转入到查看详情界面
                Intent intent = new Intent(context, OrderInforActivity.class);
                intent.putExtra("oid", bean.id);
                context.startActivity(intent);
            }
        });
        holder.btndial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the shop number filled in but does not place
                // the call. NEW_TASK lets the start succeed when context is not an Activity.
                Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.sphone));
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);
            }
        });

        holder.btnchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转入到店铺
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", bean.shopuid);
                context.startActivity(intent);
            }
        });


        //未被删除的订单，点击条目可以查看详情
        if ("0".equals(bean.isdelete)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //转入到查看详情界面
                    Intent intent = new Intent(context, OrderInforActivity.class);
                    intent.putExtra("oid", bean.id);
                    context.startActivity(intent);
                }
            });
        } else {
            // A recycled row keeps no earlier order's row click.
            holder.itemView.setOnClickListener(null);
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.mListener = listener;
    }

    /**
     * Implemented by the owning fragment to remove the deleted order from its list and refresh.
     */
    public interface OnDeleteListener {
        public void onDelete(int position);
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row reuses the
     * cached references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView shopheadimg;
        ImageView goodsimgfirst;
        ImageView first_img;
        ImageView second_img;
        TextView shoptitle;
        TextView orderstate;
        TextView goodsname;
        TextView order_price_and_ge;
        TextView customselecttv;
        TextView payallmoney;
        TextView btndel;
        TextView btnmutlistate;
        TextView btndial;
        TextView btnchat;

        public MyViewHolder(View itemView) {
            super(itemView);
            shopheadimg = itemView.findViewById(R.id.shopheadimg);
            goodsimgfirst = itemView.findViewById(R.id.goodsimgfirst);
            first_img = itemView.findViewById(R.id.first_img);
            second_img = itemView.findViewById(R.id.second_img);
            shoptitle = itemView.findViewById(R.id.shoptitle);
            orderstate = itemView.findViewById(R.id.orderstate);
            goodsname = itemView.findViewById(R.id.goodsname);
            order_price_and_ge = itemView.findViewById(R.id.order_price_and_ge);
            customselecttv = itemView.findViewById(R.id.customselecttv);
            payallmoney = itemView.findViewById(R.id.payallmoney);
            btndel = itemView.findViewById(R.id.btndel);
            btnmutlistate = itemView.findViewById(R.id.btnmutlistate);
            btndial = itemView.findViewById(R.id.btndial);
            btnchat = itemView.findViewById(R.id.btnchat);

        }
    }
}
