/*
 * Binds each open delivery order to a row that shows the shop, goods, addresses, fee and two
 * computed distances. The row lets the driver claim the order or open a map. A claim goes through
 * a confirmation dialog and then a POST. Whatever the server answers, the row is removed through
 * FreshorderListListener, which the owning fragment implements by removing from the same list this
 * adapter was given. Map taps launch ShowLocationMapActivity with either the shop or the delivery
 * coordinates. The list is kept by reference, so getItemCount follows removals made by the
 * fragment.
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
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class DriverOrderListAdapter extends RecyclerView.Adapter<DriverOrderListAdapter.MyViewHolder> {
    private Context context;
    /**
     * Held by reference and not copied; the fragment removes rows from this same object.
     */
    private ArrayList<DriveOrderListBean> orderListBeans;
    /**
     * Expected to be set through setOnFreshorderListListener before any carry response arrives,
     * because the response callback calls it directly.
     */
    public FreshorderListListener freshorderListListener;

    public DriverOrderListAdapter(Context context, ArrayList<DriveOrderListBean> orderListBeans) {
        this.context=context;
        this.orderListBeans=orderListBeans;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.driverorder_list_recycler_item,parent,false);
        DriverOrderListAdapter.MyViewHolder myViewHolder = new DriverOrderListAdapter.MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The carry callback looks up the row's current position in the list when the response
        // arrives, since earlier responses may already have removed other rows.
        final DriveOrderListBean orderListBean = orderListBeans.get(position);
        // Image paths in the bean are relative, and the site root is prepended to each.
        Glide.with(context).load("https://www.shop.example/"+orderListBean.shopheadimg).into(holder.shopheadimg);
        Glide.with(context).load("https://www.shop.example/"+orderListBean.goodsimg).into(holder.goodsimgfirst);
        // The shop name is URL-decoded before display, so for example %20 becomes a space.
        holder.shoptitle.setText(Uri.decode(orderListBean.shopname));
        holder.goodsname.setText(orderListBean.goodsname);
        holder.order_price_and_ge.setText("× "+orderListBean.geshu+"件");
        // Both branches set visibility because rows are recycled. Hiding the view when the field
        // is empty or null keeps another order's custom text from showing in this row.
        if(TextUtils.isEmpty(orderListBean.customselect)){//为空
            holder.customselecttv.setVisibility(View.GONE);
        }else {
            holder.customselecttv.setVisibility(View.VISIBLE);
            holder.customselecttv.setText(orderListBean .customselect);

        }
        if(TextUtils.isEmpty(orderListBean.liuyan)){//为空
            holder.custommessagetv.setVisibility(View.GONE);
        }else {
            holder.custommessagetv.setVisibility(View.VISIBLE);
            holder.custommessagetv.setText(orderListBean.liuyan);

        }
        holder.tv_shouhuoaddress.setText(orderListBean.receiveaddress);//收获地址
        holder.yunorder_smallnumber.setText(orderListBean.simplesn+"#");
        holder.yunfee.setText("配送费:"+orderListBean.expressfee+"元");
        // Distance from the cached driver position to the shop, with longitude passed before
        // latitude. The result is multiplied by 1000 and concatenated as a double, so 1.25 shows
        // as 1250.0m.
        double toshopkm = Utils.GetJWDistanceKm(CacheUtils.getString(context,"longitude"), CacheUtils.getString(context,"latitude"), orderListBean.shoplongitude, orderListBean.shoplatitude);
        holder.toshopjuli.setText("您到店"+toshopkm*1000+"m");//您到店距离
        // Same computation, between the delivery address and the shop.
        double yunjuli = Utils.GetJWDistanceKm(orderListBean.receivelongitude, orderListBean.receivelatitude, orderListBean.shoplongitude, orderListBean.shoplatitude);
        holder.yun_juli.setText("店到家"+yunjuli*1000+"m");//店到家距离
        //确认承运此单
        holder.tv_carryon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(context);
                normalDialog.setIcon(R.drawable.indicator_input_error);
                normalDialog.setTitle("确认承运此单?");
                normalDialog.setMessage("确认承运此订单后,请在[待取货]页面中查看是否已经成功承运,如果此单在您承运之前,已被他人承运,您提交的承运将无效!");
                normalDialog.setPositiveButton("确认承运", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts the driver's zone and position, with oid set to the order's id
                        // field. A reply of "ok" shows the success toast and "0" shows the failure
                        // toast.
                        PostRequest postRequest = (PostRequest) OkGo.<String>post("https://www.shop.example/android/market/sureChengyunDriverOrder.php?action=sureChengyunDriverOrder")
                                .params("zone",CacheUtils.getString(context,"city")
                                        + CacheUtils.getString(context,"district"))
                                .params("latitude", CacheUtils.getString(context, "latitude"))
                                .params("longitude", CacheUtils.getString(context, "longitude"))
                                .params("oid", orderListBean.id);
                        postRequest.execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                if(response.body().equals("ok")){//承运成功
                                Toast.makeText(context, "成功承运此单", Toast.LENGTH_SHORT).show();
                                }else if(response.body().equals("0")){//承运失败
                                    Toast.makeText(context, "手慢了,承运失败", Toast.LENGTH_SHORT).show();
                                }
                                // Runs for every reply, not only "ok", so the row leaves the list
                                // in all cases. A -1 from indexOf means the bean is no longer in
                                // this list, and nothing is removed.
                                int currentPosition = orderListBeans.indexOf(orderListBean);
                                if (currentPosition >= 0) {
                                    freshorderListListener.onFreshClick(currentPosition);
                                }
                            }
                        });
                    }
                });

                // Cancel adds nothing beyond the dialog closing itself.
                normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                normalDialog.show();
            }

        });
        //点击收货地址
        holder.ll_tohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map at the delivery address. shopid and both coordinates go through
                // Double.parseDouble, so they must be numeric strings or the tap throws
                // NumberFormatException.
                Intent intent = new Intent(context, ShowLocationMapActivity.class);
                intent.putExtra("shopid",Double.parseDouble(orderListBean.shopid));
                intent.putExtra("lat",Double.parseDouble(orderListBean.receivelatitude));
                intent.putExtra("lng",Double.parseDouble(orderListBean.receivelongitude));
                intent.putExtra("headimg","https://www.shop.example/"+orderListBean.shopheadimg);
                context.startActivity(intent);
            }
        });
        //点击商家地址
        holder.ll_toshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the delivery-address tap, but passes the shop's coordinates; the same
                // numeric-string rule applies.
                Intent intent = new Intent(context, ShowLocationMapActivity.class);
                intent.putExtra("shopid",Double.parseDouble(orderListBean.shopid));
                intent.putExtra("lat",Double.parseDouble(orderListBean.shoplatitude));
                intent.putExtra("lng",Double.parseDouble(orderListBean.shoplongitude));
                intent.putExtra("headimg","https://www.shop.example/"+orderListBean.shopheadimg);
                context.startActivity(intent);
            }
        });
    }
    public void setOnFreshorderListListener(FreshorderListListener freshorderListListener) {//接口回调
        this.freshorderListListener = freshorderListListener;
    }

    public interface FreshorderListListener {
        void onFreshClick(int position);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so removals by the fragment show up after
        // notifyDataSetChanged.
        return orderListBeans.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsimgfirst;
        ImageView shopheadimg;
        TextView shoptitle;
        TextView toshopjuli;
        TextView goodsname;
        TextView order_price_and_ge;
        TextView customselecttv;
        TextView custommessagetv;
        TextView tv_shouhuoaddress;
        TextView yun_juli;
        TextView tv_carryon_btn;
        TextView yunorder_smallnumber;
        LinearLayout ll_toshop;
        LinearLayout ll_tohome;
        TextView yunfee;

        /**
         * Looks up each child view once per inflated row, so onBindViewHolder only has to set
         * content.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            shopheadimg= (ImageView) itemView.findViewById(R.id.shopheadimg);
            goodsimgfirst= (ImageView) itemView.findViewById(R.id.goodsimgfirst);
            shoptitle= (TextView) itemView.findViewById(R.id.shoptitle);//店铺名
            toshopjuli= (TextView) itemView.findViewById(R.id.toshopjuli);//您到店距离
            goodsname= (TextView) itemView.findViewById(R.id.goodsname);//货物名
            order_price_and_ge= (TextView) itemView.findViewById(R.id.order_price_and_ge);//货物个数
            customselecttv= (TextView) itemView.findViewById(R.id.customselecttv);//定制内容
            custommessagetv= (TextView) itemView.findViewById(R.id.custommessagetv);//定制留言
            tv_shouhuoaddress= (TextView) itemView.findViewById(R.id.tv_shouhuoaddress);//收获地址
            yun_juli= (TextView) itemView.findViewById(R.id.yun_juli);//店家距离
            tv_carryon_btn= (TextView) itemView.findViewById(R.id.tv_carryon_btn);
            yunorder_smallnumber= (TextView) itemView.findViewById(R.id.yunorder_smallnumber);
            ll_toshop=itemView.findViewById(R.id.ll_toshop);
            ll_tohome=itemView.findViewById(R.id.ll_tohome);
            yunfee=itemView.findViewById(R.id.yunfee);
        }
    }
}
