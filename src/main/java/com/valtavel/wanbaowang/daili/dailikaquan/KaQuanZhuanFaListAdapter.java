/*
 * Shows coupon cards in a RecyclerView and lets an agent forward a coupon to a user.
 * onBindViewHolder fills each row from the KaQuanFenFaBeans at that position: the shop avatar and
 * name (both open ShopHomeActivity), the distance from the cached user location, the face value,
 * the usage condition, the validity dates, the coupon number and a background image. Tapping the
 * forward label posts the coupon id and dailiid to fetch candidate users, then lists them in a
 * single-choice dialog. On confirm it posts the chosen user id, and a "yes" reply removes the
 * coupon from the list and refreshes the rows. touserid and reslist are adapter fields shared by
 * every row, so the most recent forward dialog overwrites them.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class KaQuanZhuanFaListAdapter extends RecyclerView.Adapter<KaQuanZhuanFaListAdapter.MyViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so removing a forwarded coupon here also
     * changes the caller's list, and getItemCount reads its size live.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    /**
     * Refilled from the user-list response each time a forward starts; it is read only to build
     * the dialog's name and id arrays.
     */
    private ArrayList<UserBeans> reslist;
    /**
     * User id that the confirm button sends. It is set to the first user when the dialog opens and
     * replaced on each pick, so confirming without a pick sends the first user.
     */
    private String touserid;
    /**
     * Agent id given by the caller and sent with every user-list request; it is not changed after
     * construction.
     */
    private String dailiid;

    //构造方法，传入数据
    public KaQuanZhuanFaListAdapter(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans,String dailiid) {
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
        this.dailiid = dailiid;
    }


    /**
     * Looks up every child view once, when the row is inflated, so that binding a reused holder
     * only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
            shopimg = (ImageView) itemView.findViewById(R.id.shopimg);
            shoptitle = (TextView) itemView.findViewById(R.id.shoptitle);
            fabued=(ImageView)itemView.findViewById(R.id.fabued);
            itoshopjuli=(TextView)itemView.findViewById(R.id.itoshopjuli);
            kaquanname=(TextView)itemView.findViewById(R.id.kaquanname);
            shoptitle2=(TextView)itemView.findViewById(R.id.shoptitle2);
            money=(TextView)itemView.findViewById(R.id.money);
            youhui_condition=(TextView)itemView.findViewById(R.id.youhui_condition);
            times=(TextView)itemView.findViewById(R.id.times);
            amount=(TextView)itemView.findViewById(R.id.amount);
            fenfashu=(TextView)itemView.findViewById(R.id.fenfashu);
            tv_zhuanfa=(TextView)itemView.findViewById(R.id.tv_zhuanfa);
            tv_dingshiqiang=(TextView)itemView.findViewById(R.id.tv_dingshiqiang);
            kaquan_ll_bgimg=(LinearLayout)itemView.findViewById(R.id.kaquan_ll_bgimg);
            kaquanremainder=(TextView)itemView.findViewById(R.id.kaquanremainder);
            kaquanitemno=(TextView)itemView.findViewById(R.id.kaquanitemno);
        }
        ImageView shopimg;              //店铺头像
        TextView shoptitle;             //店铺标题
        ImageView fabued;               //是否分发过了的标识图
        TextView itoshopjuli;           //现位置到店铺的距离
        TextView kaquanname;            //卡券标题
        TextView shoptitle2;            //店铺标题
        TextView money;                 //可抵用的金额
        TextView youhui_condition;      //优惠的条件，如满200元可使用,不满足续写,例如使用范围：全品类,满20元可用，不满足续写
        TextView times;                 //有效时间
        TextView amount;                //可发送份数
        TextView kaquanremainder;       //卡券库存,还剩下多少卡券
        TextView fenfashu;              //已分发的数量，可以点击查询
        TextView tv_zhuanfa;            //转发标识
        TextView tv_dingshiqiang;       //定时发卡标识
        LinearLayout kaquan_ll_bgimg;   //卡券背景图
        TextView  kaquanitemno;         //卡券单项编号
    }

    //创建ViewHolder,返回每一项的布局
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params, while the RecyclerView itself attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanzhuanfa_list_recycler_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The click listeners below keep this bean.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);
        //使用Glide加载图片
        Glide.with(context)
                .load("https://www.shop-portal.example/"+bean.headimg)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.shopimg);
        // The avatar and the shop title open the same shop home screen, each passing this bean's
        // shopid as the "shopid" extra.
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });

        //店铺标题和点击事件
        holder.shoptitle.setText(Uri.decode(bean.name));
        holder.shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });
        //店铺标题（卡券下边的）
        holder.shoptitle2.setText(Uri.decode(bean.name));

        //计算店铺距用户的距离
        String longitude = CacheUtils.getString(context, "longitude");
        String latitude = CacheUtils.getString(context, "latitude");
        // Utils.GetJWDistance takes the longitude/latitude strings cached under "longitude" and
        // "latitude" plus the shop's coordinates, and its returned string is shown unchanged.
        String xtoy = Utils.GetJWDistance(longitude, latitude, bean.longitude, bean.latitude);
        holder.itoshopjuli.setText(xtoy);

        //卡券标题
        holder.kaquanname.setText(bean.kaquanname);
        //优惠券的面额
        holder.money.setText(bean.money);
        //优惠的条件，如满200元可使用,不满足续写,例如使用范围：全品类,满20元可用，不满足续写
        if ("0".equals(bean.minmoney)) {
            // The check is string equality, so only exactly "0" counts as no threshold. With an
            // empty goodstype and a kaquanname of "代金券" this shows "全品类无门槛代金券"; a minmoney of
            // "200" instead gives "全品类,满200元可用".
            holder.youhui_condition.setText((!TextUtils.isEmpty(bean.goodstype) ? bean.goodstype : "全品类") + "无门槛" + bean.kaquanname);
        } else {
            holder.youhui_condition.setText((!TextUtils.isEmpty(bean.goodstype) ? bean.goodstype : "全品类") +
                    ",满" + bean.minmoney+"元可用");
        }

        //有效期
        holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime));
        //卡券编号
        holder.kaquanitemno.setVisibility(View.VISIBLE);
         // Made visible on every bind, so each row shows "No." followed by kano.
         holder.kaquanitemno.setText("No."+bean.kano);

        //设置卡券转发事件
        holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches candidate recipients for this coupon. The request is asynchronous, and
                // the dialog opens only from onSuccess.
                OkGo.<String>post("https://www.shop-portal.example/android/daili/kaquanptowholist.php?action=kaquanptowholist")
                        .params("kaid",bean.id)
                        .params("dailiid",dailiid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String s=response.body();
                                LogUtil.e(s);
                                // Bodies of 20 characters or fewer are treated as having no
                                // recipients, and no dialog is shown.
                                if(s.length()>20){
                                    reslist = new ArrayList<>();
                                    reslist = UserBeans.arrayUserBeansFromData(s);
                                    // items and id are parallel arrays: index i holds the nickname
                                    // shown in the dialog and the userid sent on confirm.
                                    final String[] items = new String[reslist.size()];
                                    final String[] id=new String[reslist.size()];
                                    for (int i = 0; i < reslist.size(); i++) {
                                        items[i] = reslist.get(i).wxnickname;
                                        id[i]=reslist.get(i).userid;
                                    }
                                    // Preselecting index 0 matches the checkedItem of 0 passed to
                                    // setSingleChoiceItems, so touserid agrees with the
                                    // highlighted entry before any tap.
                                    touserid=id[0];
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);   //3为对话框主题
                                    builder.setTitle("请选择要转发给谁");
                                    builder.setIcon(R.mipmap.ic_launcher);                        //设置对话框图标

                                    // Each tap toasts the picked nickname and stores its user id;
                                    // the dialog stays open until a button is pressed.
                                    builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(context, items[which], Toast.LENGTH_SHORT).show();
                                            touserid=id[which];
                                        }
                                    });
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int which) {
                                            // Sends the touserid current at confirm time together
                                            // with this row's coupon id. The dialog is dismissed
                                            // only when the reply arrives.
                                            OkGo.<String>post("https://www.shop-portal.example/android/daili/kaquanptouseract.php?action=kaquanptouseract")
                                                    .params("userid", touserid)
                                                    .params("kaid",bean.id)
                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onSuccess(Response<String> response) {
                                                            LogUtil.e(response.body()+"     *******************");
                                                            dialog.dismiss();
                                                            // On "yes" the bean is removed by object rather than
                                                            // by position, so the right coupon goes even if rows
                                                            // shifted after binding; notifyDataSetChanged then
                                                            // rebinds all rows.
                                                            if ("yes".equals(response.body())) {
                                                                Toast.makeText(context, "此卡券已转发成功,请通知对方确认接收", Toast.LENGTH_SHORT).show();
                                                                //删除选择的卡券组记录
                                                                kaQuanFenFaListBeans.remove(bean);
                                                                notifyDataSetChanged();
                                                            }else if(response.body().startsWith("overquantity")){
                                                                Toast.makeText(context, "此人持卡数量已超出限额了" +response.body().substring(12),Toast.LENGTH_SHORT).show();
                                                            }else if("no".equals(response.body())){
                                                                Toast.makeText(context, "此卡券不能发给此人,请发给其他人",Toast.LENGTH_SHORT).show();
                                                            }

                                                        }
                                                    });
                                        }
                                    });
                                    // Cancel only closes the dialog. touserid keeps the last
                                    // picked id until the next forward resets it.
                                    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.create().show();                              //显示对话框
                                }

                            }
                        });
            }
        });

        //设置卡券背景，没有背景图片时用默认背景
        Glide.with(context).clear(holder.kaquan_ll_bgimg);
        // Glide's request for this reused view is cleared first and the default background
        // applied, so a late load from a coupon bound earlier cannot overwrite this row.
        holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        if (!TextUtils.isEmpty(bean.background)) {
            // A ViewTarget is used because the image becomes the LinearLayout's background rather
            // than ImageView content. The default background stays until onResourceReady runs.
            Glide.with(context).load("https://www.shop-portal.example/" + bean.background).into(new ViewTarget<LinearLayout, Drawable>(holder.kaquan_ll_bgimg) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }
            });
        } else {
            holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        }


    }

    @Override
    public int getItemCount() {
        // Counts the shared list live, so a removal after a successful forward shrinks it
        // immediately.
        return kaQuanFenFaListBeans.size();
    }
}
