/*
 * Renders a list of coupon records in a RecyclerView and lets the user act on each one through the
 * coupon server. The adapter inflates one card layout per row, fills it from a KaQuanFenFaBeans
 * entry, and wires its buttons according to the tab string given at construction. Each action
 * shows an AlertDialog, posts the coupon id (and sometimes a user id) with OkGo, and reads a
 * plain-text reply. On a "yes" reply it removes that bean from the caller's list and calls
 * notifyDataSetChanged so the row disappears. The list, the tab and the chosen recipient id are
 * kept as fields and shared by every row's callbacks.
 */
package com.valtavel.wanbaowang.kaquan.user;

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
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.kaquan.KaQuanItemActivity;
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
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

/**
 * One adapter class serves four screens; which screen it is depends only on the tab field, so
 * every row of a given adapter follows the same branch in onBindViewHolder.
 */
public class KaQuanOfUserListAdapter extends RecyclerView.Adapter<KaQuanOfUserListAdapter.MyViewHolder> {


    /**
     * Caches the card's child views once per inflated row so that binding a recycled row does no
     * further findViewById lookups.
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
        TextView kaquanitemno;

        LinearLayout kaquanownerll;
        ImageView zhuanfatouserheadimg;
        TextView zhuanfatousername;
        TextView shopaddress;
        TextView shoptel;

        public MyViewHolder(View itemView) {
            super(itemView);
            shopimg = (ImageView) itemView.findViewById(R.id.shopimg);
            shoptitle = (TextView) itemView.findViewById(R.id.shoptitle);
            fabued = (ImageView) itemView.findViewById(R.id.fabued);
            itoshopjuli = (TextView) itemView.findViewById(R.id.itoshopjuli);
            kaquanname = (TextView) itemView.findViewById(R.id.kaquanname);
            shoptitle2 = (TextView) itemView.findViewById(R.id.shoptitle2);
            money = (TextView) itemView.findViewById(R.id.money);
            youhui_condition = (TextView) itemView.findViewById(R.id.youhui_condition);
            times = (TextView) itemView.findViewById(R.id.times);
            amount = (TextView) itemView.findViewById(R.id.amount);
            fenfashu = (TextView) itemView.findViewById(R.id.fenfashu);
            tv_zhuanfa = (TextView) itemView.findViewById(R.id.tv_zhuanfa);
            tv_dingshiqiang = (TextView) itemView.findViewById(R.id.tv_dingshiqiang);
            kaquan_ll_bgimg = (LinearLayout) itemView.findViewById(R.id.kaquan_ll_bgimg);
            kaquanremainder = (TextView) itemView.findViewById(R.id.kaquanremainder);
            kaquanitemno = (TextView) itemView.findViewById(R.id.kaquanitemno);

            kaquanownerll = (LinearLayout) itemView.findViewById(R.id.kaquanownerll);
            zhuanfatouserheadimg = (ImageView) itemView.findViewById(R.id.zhuanfatouserheadimg);
            zhuanfatousername = (TextView) itemView.findViewById(R.id.zhuanfatousername);

            shopaddress = (TextView) itemView.findViewById(R.id.shopaddress);
            shoptel = (TextView) itemView.findViewById(R.id.shoptel);


        }
    }

    /**
     * Used for inflating rows, Glide requests, starting activities, toasts, dialogs and cache
     * reads, so it must stay valid for as long as rows can be bound or clicked.
     */
    private Context context;
    /**
     * Selects the row mode: "1", "2", "3" or "4" each get their own buttons, and any other value
     * leaves only the shared card fields and listeners.
     */
    private String tab = "1";
    /**
     * The caller's own list, held by reference, so the removals done after a successful server
     * action also change the caller's list.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    /**
     * Holds the candidate recipients parsed from the last server reply in tab "1"; it is replaced
     * each time the forward button is pressed.
     */
    private ArrayList<UserBeans> reslist;
    /**
     * The recipient chosen in the forward dialog; it is shared across all rows and read when the
     * confirm button sends the forward request.
     */
    private String touserid;

    //构造方法
    public KaQuanOfUserListAdapter(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans, String tab) {
        // Only the constructor sets tab, so the mode cannot change after the adapter is created.
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
        this.tab = tab;
    }

    //  布局——（这个是处理 这一item布局的）把一个xml开辟成view 用到缓存布局中  等着去绑定数据
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the card use the RecyclerView's layout
        // params while leaving the RecyclerView to attach it.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquanofuserowner_recycler_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    //绑定数据和设置事件
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The bean is final so the click listeners and network callbacks below can capture it;
        // removals later use this same object, so they match it by equals rather than by position.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);

        // Stored image paths are relative, so the server root is prepended; CircleCrop draws the
        // shop avatar as a circle.
        Glide.with(context).load("https://www.coupon-mall.example/" + bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);
        // The avatar, both title views and the dial action all work from this bean's fields: the
        // first three open ShopHomeActivity with the bean's shopid.
        holder.shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });

        // The name comes percent-encoded, so Uri.decode turns it back into readable text before it
        // is shown.
        holder.shoptitle.setText(Uri.decode(bean.name));
        holder.shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });
        holder.shoptitle2.setText(Uri.decode(bean.name));
        holder.shoptitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", bean.shopid);
                context.startActivity(intent);
            }
        });
        // District and street address are joined with no separator, for example "A区" plus "B路1号"
        // gives "A区B路1号".
        holder.shopaddress.setText(bean.district+bean.shopaddress);
        holder.shoptel.setText(bean.shoptel);
        holder.shoptel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed. NEW_TASK lets the activity start even when context is not
                // an Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+bean.shoptel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // The device position is read from the cache under the "longitude" and "latitude" keys,
        // which some other part of the app must have stored; it is passed with the shop's
        // coordinates to Utils.GetJWDistance, whose string result is shown as it is.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), bean.longitude, bean.latitude);
        holder.itoshopjuli.setText(xtoy);
        holder.kaquanname.setText(bean.kaquanname);
        holder.kaquanname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, KaQuanItemActivity.class);
                intent.putExtra("kaid", bean.id);
                context.startActivity(intent);
            }
        });
        holder.money.setText(bean.money);
        holder.kaquanitemno.setVisibility(View.VISIBLE);
        // For a bean with kano "12" the label reads "No.12".
        holder.kaquanitemno.setText("No." + bean.kano);
        // A minimum spend of exactly "0" yields the no-threshold wording; for example goodstype
        // empty and minmoney "50" yields "全品类,满50元可用", where an empty goodstype falls back to
        // "全品类".
        if ("0".equals(bean.minmoney)) {
            holder.youhui_condition.setText((!TextUtils.isEmpty(bean.goodstype) ? bean.goodstype : "全品类") + "无门槛" + bean.kaquanname);
        } else {
            holder.youhui_condition.setText((!TextUtils.isEmpty(bean.goodstype) ? bean.goodstype : "全品类") + ",满" + bean.minmoney + "元可用");
        }
        // Both ends of the validity period go through Utils.getFormatedDateTime3 and are joined
        // with "~".
        holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime));
        // Tab "1" shows a redeem button that opens the coupon detail and a forward button that
        // asks the server who can receive this coupon.
        if ("1".equals(tab)) {
            holder.tv_dingshiqiang.setVisibility(View.VISIBLE);
            holder.tv_dingshiqiang.setText("兑 付");
            holder.tv_dingshiqiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, KaQuanItemActivity.class);
                    intent.putExtra("kaid", bean.id);
                    context.startActivity(intent);
                }
            });
            holder.tv_zhuanfa.setText("转发给ta");
            holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The first request only fetches the candidate recipients for this kaid;
                    // nothing is forwarded until the confirm button in the dialog below is
                    // pressed.
                    OkGo.<String>post("https://www.coupon-mall.example/android/kaquan/kaquanptowholist.php?action=kaquanptowholist")
                            .params("kaid", bean.id)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(final Response<String> responses) {
                                    String userliststring = responses.body();

                                    LogUtil.e(userliststring);
                                    // A reply of 20 characters or fewer is taken as carrying no
                                    // recipient list, so no dialog opens and the user sees no
                                    // message.
                                    if (userliststring.length() > 20) {

                                        reslist = new ArrayList<UserBeans>();
                                        reslist =UserBeans.arrayUserBeansFromData(userliststring);
                                        // Names and user ids are copied into two parallel arrays
                                        // with the same index, so the dialog's "which" index picks
                                        // both the shown nickname and the id that will be sent.
                                        final String[] items = new String[reslist.size()];//创建item
                                        final String[] id = new String[reslist.size()];
                                        for (int i = 0; i < reslist.size(); i++) {
                                            items[i] = reslist.get(i).wxnickname;
                                            id[i] = reslist.get(i).userid;
                                        }
                                        // Choice 0 is pre-checked in the dialog, so touserid
                                        // starts as the first id and the user can confirm without
                                        // tapping an item.
                                        touserid = id[0]; //默认第一个收卡券人的user id
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                        builder.setTitle("请选择要转发给谁");
                                        builder.setIcon(R.mipmap.ic_launcher);
                                        // Each tap toasts the nickname and overwrites touserid;
                                        // the value last tapped is the one sent on confirm.
                                        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Toast.makeText(context, items[which], Toast.LENGTH_SHORT).show();
                                                touserid = id[which];
                                            }
                                        });
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Sends the chosen userid with this kaid. The dialog
                                                // is dismissed only once a reply arrives, so it
                                                // stays open while the request is in flight.
                                                OkGo.<String>post("https://www.coupon-mall.example/android/kaquan/kaquanptouseract.php?action=kaquanptouseract")
                                                        .params("userid", touserid)
                                                        .params("kaid", bean.id)
                                                        .execute(new StringCallback() {

                                                            @Override
                                                            public void onSuccess(Response<String> response) {
                                                                String result = response.body();
                                                                LogUtil.e(result+"     *******************");
                                                                dialog.dismiss();
                                                                // Only "yes" removes the row. The other replies just
                                                                // show a toast and leave the list as it is, and any
                                                                // other text shows nothing.
                                                                if (("yes").equals(result)) {
                                                                    Toast.makeText(context, "此卡券已转发成功,请通知对方确认接收", Toast.LENGTH_SHORT).show();
                                                                    kaQuanFenFaListBeans.remove(bean);
                                                                    notifyDataSetChanged();
                                                                } else if (result.startsWith("overquantity")) {
                                                                    Toast.makeText(context, "此人持卡数量已超出限额了" + result.substring(12), Toast.LENGTH_SHORT).show();
                                                                } else if (("no").equals(result)) {
                                                                    Toast.makeText(context, "此卡券不能发给此人,请发给其他人", Toast.LENGTH_SHORT).show();
                                                                }

                                                            }
                                                        });
                                            }
                                        });//确定按键的监听区
                                        // Cancelling only closes the dialog. The recipient list
                                        // and touserid keep their values until the next forward
                                        // press replaces them.
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }
                            });
                }
            });
        } else if ("2".equals(tab)) {
            // Tab "2" rows are coupons waiting for this user's decision: one button rejects and
            // the other accepts, and each asks for confirmation first.
            holder.tv_dingshiqiang.setVisibility(View.VISIBLE);
            holder.tv_dingshiqiang.setText("拒 收");
            holder.tv_dingshiqiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("确定拒收这张卡券吗");
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Rejection sends only kaid; the server decides which user it applies
                            // to, because no user id is added here.
                            OkGo.<String>post("https://www.coupon-mall.example/android/kaquan/usersurenotreceivekaquanact.php?action=usersurenotreceivekaquanact")
                                    .params("kaid", bean.id)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(final Response<String> responses) {
                                            dialog.dismiss();
                                            String result = responses.body();
                                            // On "yes" the row leaves the list because the coupon
                                            // is no longer pending; a "no" reply only shows a
                                            // failure toast.
                                            if (("yes").equals(result)) {
                                                Toast.makeText(context, "此卡券已确认拒收成功", Toast.LENGTH_SHORT).show();
                                                kaQuanFenFaListBeans.remove(bean);
                                                notifyDataSetChanged();
                                            } else if (("no").equals(result)) {
                                                Toast.makeText(context, "此卡券已确认拒收失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    });//确定按键的监听区
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            // Accepting mirrors rejecting: the same confirm dialog, the same kaid-only request,
            // and the row is removed only on a "yes" reply.
            holder.tv_zhuanfa.setText("接 收");
            holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("确定接收这张卡券吗");
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Posts the accept action for this kaid and dismisses the dialog when
                            // the reply comes.
                            OkGo.<String>post("https://www.coupon-mall.example/android/kaquan/usersurereceivekaquanact.php?action=usersurereceivekaquanact")
                                    .params("kaid", bean.id)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(final Response<String> responses) {
                                            dialog.dismiss();
                                            String result = responses.body();
                                            if (("yes").equals(result)) {
                                                Toast.makeText(context, "此卡券已确认接收成功", Toast.LENGTH_SHORT).show();
                                                kaQuanFenFaListBeans.remove(bean);
                                                notifyDataSetChanged();
                                            } else if (("no").equals(result)) {
                                                Toast.makeText(context, "此卡券已确认接收失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    });//确定按键的监听区
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        } else if ("3".equals(tab)) {
            // Tab "3" shows the recipient block with the name and circular avatar of the user this
            // coupon was forwarded to, plus a recall button.
            holder.kaquanownerll.setVisibility(View.VISIBLE);
            holder.kaquanremainder.setText("此券转发给");
            holder.zhuanfatousername.setText(bean.tousername);
            Glide.with(context).load("https://www.coupon-mall.example/" + bean.touserheadimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.zhuanfatouserheadimg);

            holder.tv_zhuanfa.setText("撤回转发");
            holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("是否要撤回转发给他");
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Recall sends the bean's own touserid, not the adapter's touserid
                            // field, so it targets the recipient recorded for this row.
                            OkGo.<String>post("https://www.coupon-mall.example/android/kaquan/kaquanptouserchehuiactforuser.php?action=kaquanptouserchehuiact")
                                    .params("kaid", bean.id)
                                    .params("userid", bean.touserid)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(final Response<String> responses) {
                                            String result = responses.body();
                                            LogUtil.e(result+"     *******************");
                                            dialog.dismiss();
                                            // Only a "yes" reply gives any feedback; on any other
                                            // reply the dialog closes with no message and the row
                                            // stays.
                                            if (("yes").equals(result)) {
                                                Toast.makeText(context, "此卡券已辙回", Toast.LENGTH_SHORT).show();
                                                kaQuanFenFaListBeans.remove(bean);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    });
                        }
                    });//确定按键的监听区
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });


        } else if ("4".equals(tab)) {
            // Tab "4" uses the forward button as a "查看详情" link that opens the same
            // KaQuanItemActivity detail screen as the coupon name.
            holder.tv_zhuanfa.setVisibility(View.VISIBLE);
            holder.tv_zhuanfa.setText("查看详情");
            holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, KaQuanItemActivity.class);
                    intent.putExtra("kaid", bean.id);
                    context.startActivity(intent);

                }
            });
        }


        // The row may be recycled, so any Glide load still pending for this view is cleared first;
        // otherwise a slow image from the previous bean could land on this card.
        Glide.with(context).clear(holder.kaquan_ll_bgimg);
        holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        // The default background quanbg is set before the load so the card shows it until the
        // remote image arrives, and it stays if the load does not deliver.
        if (!TextUtils.isEmpty(bean.background)) {
            // A custom ViewTarget is used because the image becomes the LinearLayout's background,
            // not the content of an ImageView.
            Glide.with(context).load("https://www.coupon-mall.example/" + bean.background).into(new ViewTarget<LinearLayout, Drawable>(holder.kaquan_ll_bgimg) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }
            });
        } else {
            holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        }


    }

    //返回数据的数量
    @Override
    public int getItemCount() {
        // Reads the size of the shared list on each call, so rows removed by the actions above are
        // reflected once notifyDataSetChanged runs.
        return kaQuanFenFaListBeans.size();
    }


}
