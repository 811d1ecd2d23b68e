/*
 * Binds a driver's orders (DriveQuHuoListBean rows) into RecyclerView rows showing shop, goods,
 * receiver address, courier, fee and two distances. Each row's action button opens a confirmation
 * dialog that posts the order id, together with the device's cached zone and coordinates, to a
 * server endpoint. The row's state field picks the endpoint and button text: "2" and "3" each get
 * their own dialog and request, and any other value clears the button. After a reply, the adapter
 * asks the FreshorderListListener to refresh by the row's current index, so
 * setOnFreshorderListListener must be called before any button is used. Tapping the shop or home
 * areas opens ShowLocationMapActivity on that point.
 */
package com.valtavel.wanbaowang.market.drive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.chat.location.ShowLocationMapActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class DriverQuHuoListAdapter extends RecyclerView.Adapter<DriverQuHuoListAdapter.MyViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, so getItemCount and the indexOf lookups in the
     * reply handlers see whatever the caller has changed since; the caller must notify the adapter
     * of those changes.
     */
    private ArrayList<DriveQuHuoListBean> orderListBeans;
    /**
     * Used for inflation, Glide, cache reads, toasts, starting activities and building
     * AlertDialogs, so it has to be an Activity context for the dialogs to show.
     */
    private Context context;
    /**
     * Stays null until the setter runs; it is called only from the network reply handlers, never
     * during binding.
     */
    public FreshorderListListener freshorderListListener;

    public DriverQuHuoListAdapter(Context context, ArrayList<DriveQuHuoListBean> orderListBeans){
        this.context = context;
        this.orderListBeans = orderListBeans;
    }
    /**
     * Inflates against the parent so its layout params apply, but with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.driverorder_list_recycler_item_quhuo_driver, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    /**
     * Holders are reused, so every view and listener is written on each bind. The handlers capture
     * the bean rather than position, because the list may shift before a dialog or reply arrives.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final DriveQuHuoListBean orderListBean = orderListBeans.get(position);
        // Image fields hold relative paths, and each is prefixed with the same site root that the
        // requests below use.
        Glide.with(context).load("https://www.market.example/" + orderListBean.shopheadimg).into(holder.shopheadimg); //店铺头像
        Glide.with(context).load("https://www.market.example/" + orderListBean.goodsimg).into(holder.goodsimgfirst); //商品主图
        Glide.with(context).load("https://www.market.example/" + orderListBean.expressheadimg).into(holder.driver_headimg); //配送员头像

        // Only the shop name is percent-decoded, so a stored "A%20B" shows as "A B"; the other
        // text fields are shown as received.
        holder.shoptitle.setText(Uri.decode(orderListBean.shopname)); //店铺名称
        holder.goodsname.setText(orderListBean.goodsname); //商品名称
        // For example, geshu "3" is shown as "× 3件".
        holder.order_price_and_ge.setText("× " + orderListBean.geshu + "件"); //商品个数

        // Both branches set visibility so that a recycled row does not keep the previous order's
        // spec line; the same applies to the message line below.
        if (TextUtils.isEmpty(orderListBean.customselect)) { //自定义规格
            holder.customselecttv.setVisibility(View.GONE);
        } else {
            holder.customselecttv.setVisibility(View.VISIBLE);
            holder.customselecttv.setText(orderListBean.customselect);
        }
        if (TextUtils.isEmpty(orderListBean.liuyan)) { //自定义留言
            holder.custommessagetv.setVisibility(View.GONE);
        } else {
            holder.custommessagetv.setVisibility(View.VISIBLE);
            holder.custommessagetv.setText(orderListBean.liuyan);
        }
        holder.tv_shouhuoaddress.setText(orderListBean.receiveaddress); //收货人地址
        // For example, simplesn "17" is shown as "17#".
        holder.yunorder_smallnumber.setText(orderListBean.simplesn + "#"); //云配送订单串号

        holder.tv_driver_name.setText(orderListBean.expresstruename + "  负责配送此单"); //配送员名字
        holder.tv_driver_phone.setText(orderListBean.expressphone); //配送员phone
        holder.yunfee.setText("配送费:" + orderListBean.expressfee+"元"); //配送费
        //用户到店铺距离
        double toshopkm = Utils.GetJWDistanceKm(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), orderListBean.shoplongitude, orderListBean.shoplatitude);
        // The result is multiplied by 1000 with "m" appended, so a returned 1.25 prints as
        // "您到店1250.0m", since Java's double concatenation keeps the ".0". The cached longitude is
        // passed before the latitude, matching the shop arguments.
        holder.toshopjuli.setText("您到店"+toshopkm*1000+"m");

        //店铺到家距离
        double yunjuli = Utils.GetJWDistanceKm(orderListBean.receivelongitude, orderListBean.receivelatitude, orderListBean.shoplongitude, orderListBean.shoplatitude);
        // Same conversion, this time between the receiver's stored coordinates and the shop's, so
        // it does not depend on the device's position.
        holder.yun_juli.setText("店到家"+yunjuli*1000+"m");

        // Compared as exact strings, so only "2" and "3" get a button action.
        if (orderListBean.state.equals("2")){ //等待取货
            holder.tv_carryon_btn.setText("确认取货");
            holder.tv_carryon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap. The request is only sent from its
                    // positive button, while the negative button does nothing beyond the dialog's
                    // own dismissal.
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认取货吗?");
                    normalDialog.setMessage("确认取货后,请到[待交货]页面,查看详情");
                    normalDialog.setPositiveButton("确认取货",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Form fields: zone is the cached city and district joined with no
                            // separator, for example "AB" from "A" and "B"; latitude and longitude
                            // are the cached device position; oid is the order id.
                            OkGo.<String>post("https://www.market.example/android/market/sureQuHuoSuccess.php?action=sureQuHuoSuccess")
                                    .params("zone", CacheUtils.getString(context,"city") + CacheUtils.getString(context,"district"))
                                    .params("latitude",CacheUtils.getString(context,"latitude"))
                                    .params("longitude",CacheUtils.getString(context,"longitude"))
                                    .params("oid", orderListBean.id)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            // Only the bodies "ok" and "0" show a toast, and any
                                            // other body is just logged. Only onSuccess is
                                            // overridden here.
                                            LogUtil.e(response.body());
                                            if (response.body().equals("ok")){
                                                Toast.makeText(context, "确认取货成功", Toast.LENGTH_SHORT).show();
                                            }else if (response.body().equals("0")){
                                                Toast.makeText(context, "确认取货失败,稍候请重试", Toast.LENGTH_SHORT).show();
                                            }
                                            // A refresh is requested whatever the reply was, using
                                            // the row's current position in the list.
                                            int currentPosition = orderListBeans.indexOf(orderListBean);
                                            // indexOf returns -1 when the list no longer holds an
                                            // equal element, for example after an earlier refresh
                                            // removed it, and then no refresh is requested.
                                            if (currentPosition >= 0) {
                                                freshorderListListener.onFreshClick(currentPosition); //刷新列表
                                            }
                                        }
                                    });
                        }
                    });
                    normalDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    normalDialog.show();
                }
            });
        }else if (orderListBean.state.equals("3")){ //已取货待交货
            // Mirrors the state "2" flow with different texts and the sureJiaoHuoSuccess endpoint;
            // the request fields and reply handling are the same.
            holder.tv_carryon_btn.setText("已送到,确认交货");
            holder.tv_carryon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认交货吗?");
                    normalDialog.setMessage("订单已送到目的的,确认送到了,并交予收货人,请当面确认交货,请收货人在手机上也确认收货!以结算货款");
                    normalDialog.setPositiveButton("确认交货",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OkGo.<String>post("https://www.market.example/android/market/sureJiaoHuoSuccess.php?action=sureJiaoHuoSuccess")
                                    .params("zone", CacheUtils.getString(context,"city") + CacheUtils.getString(context,"district"))
                                    .params("latitude",CacheUtils.getString(context,"latitude"))
                                    .params("longitude",CacheUtils.getString(context,"longitude"))
                                    .params("oid", orderListBean.id)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            LogUtil.e(response.body());
                                            if (response.body().equals("ok")){
                                                Toast.makeText(context, "确认交货成功", Toast.LENGTH_SHORT).show();
                                            }else if (response.body().equals("0")){
                                                Toast.makeText(context, "确认交货失败,稍候请重试", Toast.LENGTH_SHORT).show();
                                            }
                                            // The index is looked up again at reply time for the
                                            // same reason as in the pickup handler.
                                            int currentPosition = orderListBeans.indexOf(orderListBean);
                                            if (currentPosition >= 0) {
                                                freshorderListListener.onFreshClick(currentPosition); //刷新列表
                                            }
                                        }
                                    });
                        }
                    });
                    normalDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    normalDialog.show();
                }
            });
        } else {
            // A recycled row of another state offers no action.
            holder.tv_carryon_btn.setText("");
            // Clearing the listener keeps a recycled row from firing the previous order's confirm
            // action.
            holder.tv_carryon_btn.setOnClickListener(null);
        }
        //收货地址位置
        holder.ll_tohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map on the receiver's point. shopid, receivelatitude and
                // receivelongitude are parsed from strings into double extras, and the shop head
                // image goes along as a full URL.
                Intent intent = new Intent(context, ShowLocationMapActivity.class);
                intent.putExtra("shopid", Double.parseDouble(orderListBean.shopid)); // 店铺id
                intent.putExtra("lat", Double.parseDouble(orderListBean.receivelatitude));
                intent.putExtra("lng", Double.parseDouble(orderListBean.receivelongitude));
                intent.putExtra("headimg", "https://www.market.example/"+orderListBean.shopheadimg);
                context.startActivity(intent);
            }
        });

        //店铺位置
        holder.ll_toshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same map screen, centred on the shop's own coordinates instead of the
                // receiver's.
                Intent intent = new Intent(context, ShowLocationMapActivity.class);
                intent.putExtra("shopid", Double.parseDouble(orderListBean.shopid)); // 店铺id
                intent.putExtra("lat", Double.parseDouble(orderListBean.shoplatitude));
                intent.putExtra("lng", Double.parseDouble(orderListBean.shoplongitude));
                intent.putExtra("headimg", "https://www.market.example/"+orderListBean.shopheadimg);
                context.startActivity(intent);
            }
        });
    }
    /**
     * Replaces any earlier listener; only one can be registered at a time.
     */
    public void setOnFreshorderListListener(FreshorderListListener freshorderListListener){
        this.freshorderListListener = freshorderListListener;
    }

    /**
     * Receives the row's index in the list at the moment the server replied, which can differ from
     * the index it had when it was bound.
     */
    public interface FreshorderListListener{
        void onFreshClick(int position);
    }

    /**
     * Reads the shared list on each call, so it reflects the caller's current contents.
     */
    @Override
    public int getItemCount() {
        return orderListBeans.size();
    }

    /**
     * Caches the row's views so that binding does not look them up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView shopheadimg,goodsimgfirst,driver_headimg;
        TextView shoptitle,toshopjuli,goodsname,order_price_and_ge,customselecttv,custommessagetv,tv_shouhuoaddress,yun_juli,tv_carryon_btn,yunorder_smallnumber;
        LinearLayout ll_toshop,ll_tohome;
        TextView yunfee,tv_driver_name,tv_driver_phone;

        /**
         * Each findViewById runs once per inflated row, and the ids must exist in the item layout
         * used by onCreateViewHolder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            shopheadimg = itemView.findViewById(R.id.shopheadimg);
            goodsimgfirst = itemView.findViewById(R.id.goodsimgfirst);
            driver_headimg = itemView.findViewById(R.id.driver_headimg);

            shoptitle = itemView.findViewById(R.id.shoptitle);
            toshopjuli = itemView.findViewById(R.id.toshopjuli);
            goodsname = itemView.findViewById(R.id.goodsname);
            order_price_and_ge = itemView.findViewById(R.id.order_price_and_ge);
            customselecttv = itemView.findViewById(R.id.customselecttv);
            custommessagetv= itemView.findViewById(R.id.custommessagetv);
            tv_shouhuoaddress =itemView.findViewById(R.id.tv_shouhuoaddress);
            yun_juli = itemView.findViewById(R.id.yun_juli);
            tv_carryon_btn = itemView.findViewById(R.id.tv_carryon_btn);
            yunorder_smallnumber= itemView.findViewById(R.id.yunorder_smallnumber);
            ll_toshop = itemView.findViewById(R.id.ll_toshop);
            ll_tohome = itemView.findViewById(R.id.ll_tohome);

            yunfee = itemView.findViewById(R.id.yunfee);
            tv_driver_name = itemView.findViewById(R.id.tv_driver_name);
            tv_driver_phone = itemView.findViewById(R.id.tv_driver_phone);
        }
    }
}
