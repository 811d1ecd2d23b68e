/*
 * Shows one shop's coupons as a RecyclerView list and lets the user forward a single coupon to
 * another person. onCreateViewHolder inflates each row, and onBindViewHolder fills it from a
 * KaQuanFenFaBeans and wires its click handlers. The forward button starts a chain of steps. It
 * posts the coupon id and shop id to fetch the people it may go to, parses them into UserBeans and
 * shows a single-choice dialog. On confirm it posts the chosen user id, and on "yes" it removes
 * the coupon from the list it was constructed with. The chosen recipient lives in the shared field
 * touserid, which the dialog's item clicks write and its confirm button reads.
 */
package com.valtavel.wanbaowang.kaquan.shop;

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
import com.valtavel.wanbaowang.daili.ListViewDialog.UserBeans;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * 将某个卡券转送给别人
 */

public class KaQuanZhuanFaListAdapterOfShop extends RecyclerView.Adapter<KaQuanZhuanFaListAdapterOfShop.MyViewHolder> {

    /**
     * Used to inflate rows, load images with Glide, read cached coordinates, start activities and
     * build dialogs and toasts.
     */
    private Context context;
    /**
     * Same list object the caller passed in, so a successful forward removes the coupon from the
     * caller's list as well.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    /**
     * Users parsed from the most recent candidate-list response; replaced on every forward click.
     */
    private ArrayList<UserBeans> reslist;
    /**
     * Recipient id chosen in the open dialog; one field shared by all rows, so the latest dialog's
     * choice is what the confirm request sends.
     */
    private String touserid;
    /**
     * Sent only with the candidate-list request; the forward request itself carries userid and
     * kaid.
     */
    private String shopid;

    public KaQuanZhuanFaListAdapterOfShop(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans, String shopid) {
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
        this.shopid=shopid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent with attachToRoot false so the row gets the parent's layout
        // params while RecyclerView does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanzhuanfa_list_recycler_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //通过位置获取某一个卡券对象
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);
        //用Glide加载图片
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        // The bean's image path is appended to a fixed site base, and CircleCrop draws the image
        // as a circle.
        Glide.with(context).load("https://www.demo-shop.example/" + bean.headimg)
                .apply(options).into(holder.shopimg);
        // Both the image and the first title open ShopHomeActivity with the coupon's own
        // bean.shopid, not the adapter's shopid.
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });
        // The name arrives percent-encoded; Uri.decode turns sequences such as %20 back into
        // characters before display.
        holder.shoptitle.setText(Uri.decode(bean.name));
        holder.shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(context, ShopHomeActivity.class);
                intent2.putExtra("shopid", bean.shopid);
                context.startActivity(intent2);
            }
        });
        // The second title shows the same decoded name.
        holder.shoptitle2.setText(Uri.decode(bean.name));
        //计算距离
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), bean.longitude, bean.latitude);
        // Distance from the user's cached longitude/latitude to the coupon's coordinates, as the
        // string that Utils.GetJWDistance returns.
        holder.itoshopjuli.setText(xtoy);
        //代金券名称
        holder.kaquanname.setText(bean.kaquanname);
        //代金券实际价格
        holder.money.setText(bean.money);
        //使用条件  就是满多少元可以使用   比如满20元  0表示无门槛
        if ("0".equals(bean.minmoney)) {
            // Compared as a string, so only exactly "0" counts as no threshold; e.g. empty
            // goodstype and kaquanname "X" give "全品类无门槛X".
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + "无门槛" + bean.kaquanname);
        } else {
            // E.g. goodstype "饮品" with minmoney "20" gives "饮品,满20元可用".
            holder.youhui_condition.setText((TextUtils.isEmpty(bean.goodstype) ? "全品类" : bean.goodstype) + ",满" + bean.minmoney + "元可用");
        }
        // Validity shown as start~end, each formatted by Utils.getFormatedDateTime3.
        holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime));
        //永远显示
        holder.kaquanitemno.setVisibility(View.VISIBLE);
        // Coupon number with a "No." prefix, e.g. kano "15" shows "No.15".
        holder.kaquanitemno.setText("No."+bean.kano);

        // Each click makes a fresh request with this row's coupon id, and the dialog it opens
        // closes over this row's bean.
        holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取可转发的人员列表
                OkGo.<String>post("https://www.demo-shop.example/android/kaquan/kaquanptowholist.php?action=kaquanptowholist")//
                        .params("kaid", bean.id)
                        .params("shopid",shopid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String result = response.body();
                                //将解析结果设置到选择对话框中去
                                LogUtil.e(result);
                                // Only responses longer than 20 characters are treated as a user
                                // list; shorter bodies open no dialog and show nothing.
                                if (result.length() > 20) {
                                    reslist = new ArrayList<>();
                                    reslist = UserBeans.arrayUserBeansFromData(result);
                                    // Parallel arrays: items[i] is the nickname shown and ids[i]
                                    // the id sent for that same user.
                                    final String items[] = new String[reslist.size()];
                                    final String ids[] = new String[reslist.size()];
                                    for (int i = 0; i < reslist.size(); i++) {
                                        items[i] = reslist.get(i).wxnickname;
                                        ids[i] = reslist.get(i).userid;
                                    }
                                //选中的人员id
                                    touserid=ids[0];
                                    // touserid was preset to ids[0] just above to match the
                                    // default checked item 0, so confirming without tapping sends
                                    // the first user.
                                    final AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                    singleChoiceDialog.setTitle("请选择要转发给谁");
                                    singleChoiceDialog.setIcon(R.mipmap.ic_launcher);
                                    // 第二个参数是默认选项，此处设置为0
                                    singleChoiceDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Tapping a row shows that nickname and switches
                                            // touserid to the matching id; the dialog stays open
                                            // until a button is pressed.
                                            Toast.makeText(context, items[which], Toast.LENGTH_SHORT).show();
                                            touserid=ids[which];
                                        }
                                    });
                                    // Confirm sends whatever touserid holds at that moment
                                    // together with this row's coupon id.
                                    singleChoiceDialog.setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    //调用userid  转发给此人  若持卡数量超过限额,返回overquantity
                                                    OkGo.<String>post("https://www.demo-shop.example/android/kaquan/kaquanptouseractforshop.php?action=kaquanptouseractforshop")//
                                                            .params("userid", touserid)
                                                            .params("kaid", bean.id)
                                                            .execute(new StringCallback() {
                                                                @Override
                                                                public void onSuccess(Response<String> response) {
                                                                    LogUtil.e(response.body()+"     *******************");
                                                                    // The dialog is dismissed before the reply is
                                                                    // checked, so it closes whatever the outcome.
                                                                    dialog.dismiss();
                                                                    // "yes" removes the bean by equals() and redraws
                                                                    // every row with notifyDataSetChanged, shrinking
                                                                    // getItemCount by one.
                                                                    if("yes".equals(response.body())){
                                                                    //删除自己手机中的卡券条目
                                                                    Toast.makeText(context, "此卡券已转发成功,请通知对方确认接收", Toast.LENGTH_SHORT).show();
                                                                        kaQuanFenFaListBeans.remove(bean);
                                                                        notifyDataSetChanged();
                                                                    }else if(response.body().startsWith("overquantity")) {
                                                                        // "overquantity" is 12 characters, so substring(12)
                                                                        // shows only what follows it, e.g. "overquantity5"
                                                                        // adds "5" to the message.
                                                                        Toast.makeText(context, "此人持卡数量已超出限额了" + response.body().substring(12), Toast.LENGTH_SHORT).show();
                                                                    }else if("no".equals(response.body())){
                                                                        // "no" means this person may not receive the coupon;
                                                                        // any other reply shows no message.
                                                                        Toast.makeText(context, "此卡券不能发给此人,请发给其他人", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });
                                                }
                                            });
                                    singleChoiceDialog.setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                // Cancel only closes the dialog; the next forward
                                                // click resets touserid to the first candidate
                                                // again.
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    singleChoiceDialog.create().show();
                                }
                            }
                        });

            }
        });

    }

    @Override
    public int getItemCount() {
        // Read from the shared list, so it reflects removals made after a successful forward.
        return kaQuanFenFaListBeans.size();
    }

    /**
     * Looks up every row view by id once when the row is inflated, so binding only sets values and
     * listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView shopimg;              //商家图片
        TextView shoptitle;             //店铺名称1
        ImageView fabued;               //分发标记
        TextView itoshopjuli;             //距离
        TextView kaquanname;            //卡券名称
        TextView shoptitle2;            //店铺名称2
        TextView money;                 //实际价格
        TextView youhui_condition;      //使用条件
        TextView times;                 //有效期
        TextView amount;                //原价
        TextView fenfashu;              //已分发数量
        TextView tv_zhuanfa;            //转发
        TextView tv_dingshiqiang;       //定时抢
        LinearLayout kaquan_ll_bgimg;   //卡券背景图
        TextView kaquanremainder;       //卡券剩余量
        TextView kaquanitemno;          //卡券编码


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
            kaquanitemno = itemView.findViewById(R.id.kaquanitemno);
        }
    }
}
