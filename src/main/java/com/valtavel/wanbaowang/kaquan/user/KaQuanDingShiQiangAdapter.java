/*
 * Renders each coupon awaiting a timed grab as a card showing the shop, distance, value,
 * condition, validity and grab progress, and wires three actions onto each card. Tapping the shop
 * image or title opens that shop's home page. The grab button posts the coupon id to the server
 * and branches on the plain-text reply. The share button builds a WeChat webpage message and sends
 * it from a worker thread. The adapter works on the caller's own list: the grab handler removes
 * entries from it and can finish the host, so context must be an Activity.
 */
package com.valtavel.wanbaowang.kaquan.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.kaquan.KaQuanItemActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.LinkupweixinActivity;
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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class KaQuanDingShiQiangAdapter extends RecyclerView.Adapter<KaQuanDingShiQiangAdapter.MyViewHolder>
{
    /**
     * Used for inflation, Glide, intents and cached reads, and cast to Activity inside the grab
     * callback.
     */
    private Context context;
    /**
     * Holds the caller's list by reference, so removals made here also change the caller's list.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans;
    public KaQuanDingShiQiangAdapter(Context context, ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans)
    {
        this.context = context;
        this.kaQuanFenFaListBeans = kaQuanFenFaListBeans;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent with false takes layout params from the RecyclerView but leaves
        // attaching to it.
        View view = LayoutInflater.from(context).inflate(R.layout.kaquandingshiqiang_recycler_item,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // Every listener below captures this bean, so it acts on this entry even after rows shift.
        final KaQuanFenFaBeans bean = kaQuanFenFaListBeans.get(position);

        // The relative headimg path is appended to the server base and cropped to a circle.
        Glide.with(context).load("https://www.coupon-shop.example/"+bean.headimg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.shopimg);

        holder.shopimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent =new Intent(context,ShopHomeActivity.class);
                intent.putExtra("shopid",bean.shopid);
                context.startActivity(intent);
            }
        });
        // The shop name arrives percent-encoded, and Uri.decode turns the escapes back into text.
        holder.shoptitle.setText(Uri.decode(bean.name));
        holder.shoptitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent =new Intent(context,ShopHomeActivity.class);
                intent.putExtra("shopid",bean.shopid);
                context.startActivity(intent);
            }
        });
        holder.shoptitle2.setText("$?¥?神秘的"+bean.kaquanname);
        // Distance is computed from the user's cached coordinates against the shop's, longitude
        // first in both pairs.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context,"longitude"),CacheUtils.getString(context,"latitude"),bean.longitude,bean.latitude);
        holder.itoshopjuli.setText(xtoy);

        holder.kaquanname.setText(bean.kaquanname);
        // Shows the grab quantity with an x prefix, for example "x5".
        holder.amount.setText("x"+bean.qiangshuliang);
        holder.money.setText(bean.money);

        //若满金额为0则显示无门槛，否则多少元使用
        if("0".equals(bean.minmoney))
            holder.youhui_condition.setText("无门槛"+bean.kaquanname);
        else
            holder.youhui_condition.setText("满"+bean.minmoney+"元可用");

        // Both bounds go through the same formatter and are joined by "~".
        holder.times.setText("有效期:"+Utils.getFormatedDateTime3(bean.starttime)+"~"+Utils.getFormatedDateTime3(bean.endtime));
        // per must be an integer string, because it also feeds parseInt; for example "35" shows
        // "35%" and sets the bar to 35.
        holder.tv_age.setText(bean.per+"%");
        holder.progress.setProgress(Integer.parseInt(bean.per));

        //卡图
        Glide.with(context).clear(holder.kaquan_ll_bgimg);
        // Clearing first cancels any load still pending from this view's earlier row, and the
        // default background stays until the new image arrives.
        holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        if(!TextUtils.isEmpty(bean.background))
        {
            // A custom ViewTarget is used because the image must become the LinearLayout's
            // background, which Glide cannot set by default.
            Glide.with(context).load("https://www.coupon-shop.example/"+bean.background).into(new ViewTarget<LinearLayout, Drawable>(holder.kaquan_ll_bgimg)
            {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
                {

                    view.setBackground(resource);
                }
            });
        }else
        {
            holder.kaquan_ll_bgimg.setBackground(context.getResources().getDrawable(R.drawable.quanbg));
        }

        holder.tv_zhuanfa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Grab request; the server decides the outcome from kaid alone and answers with a
                // short text code.
                OkGo.<String>post("https://www.coupon-shop.example/android/kaquan/kaquandingshiqiangact.php?action=kaquandingshiqiangact")
                        .params("kaid",bean.id)
                        .execute(new StringCallback()
                        {
                            @Override
                            public void onSuccess(Response<String> response)
                            {
                                LogUtil.e(response.body()+"     *******************");
                                Toast toast = null;
                                // Only a positive integer reply counts as success, and that number
                                // identifies the grabbed coupon.
                                if(Utils.isString2int(""+response.body()) && Integer.parseInt(""+response.body())>0)
                                {
                                    toast=Toast.makeText(context,"此卡券已抢到,请到我的卡券中兑付",Toast.LENGTH_LONG);
                                    toast.show();

                                    //跳转到我的抢到卡
                                    Intent intent =new Intent(context,KaQuanItemActivity.class);
                                    // The reply string is passed on as kaid, not bean.id.
                                    intent.putExtra("kaid",response.body());
                                    context.startActivity(intent);

                                    notifyDataSetChanged();
                                    //推出此页面
                                    ((Activity)context).finish();
                                }else if(response.body().startsWith("overquantity")){
                                    // "overquantity" is 12 characters long, so substring(12) keeps
                                    // only the limit that follows it; for example "overquantity5"
                                    // gives "5".
                                    toast=Toast.makeText(context,"您的持卡数量已超出限额张了："+response.body().substring(12)+",请兑券或转发自己的卡券以空出位置！",Toast.LENGTH_LONG);
                                    toast.show();
                                }else if("no".equals(response.body())){
                                    toast=Toast.makeText(context,"动作慢了,此卡券被别人抢走了,请抢其他卡券!",Toast.LENGTH_LONG);
                                    toast.show();
                                    // The bean is removed by equals, so only this entry goes
                                    // before the list refreshes.
                                    kaQuanFenFaListBeans.remove(bean);
                                    notifyDataSetChanged();
                                }else if("notime".equals(response.body())) {
                                    // On a time-window refusal the list and the page stay
                                    // unchanged.
                                    toast = Toast.makeText(context, "没有到抢券时间!每天13-15点,20~22点抢券", Toast.LENGTH_LONG);
                                    toast.show();
                                }else if(true){
                                    // Any other reply, including zero or a negative number, drops
                                    // the entry and closes the page.
                                    toast=Toast.makeText(context,"请重新进入抢券",Toast.LENGTH_LONG);
                                    toast.show();
                                    kaQuanFenFaListBeans.remove(bean);
                                    notifyDataSetChanged();
                                    //推出此页面
                                    ((Activity)context).finish();
                                }

                            }
                        });
            }
        });

        holder.tv_zhuanfatoweixin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The same app id is used both to create the API and to register it.
                IWXAPI mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);//第二个参数设置自己的appid
                mWXApi.registerApp("YOUR_WECHAT_APP_ID");// 第二个参数设置自己的appid
                // 通过WXWebpageObject：初始化一个WXWebpageObject，填写url，即要分享的网页url
                WXWebpageObject webpage = new WXWebpageObject();
                // The shared link carries the cached userkey and userid plus this coupon's id.
                webpage.webpageUrl = "https://www.coupon-shop.example/android/user/zhuanfakaquantoweixin.php?kk="+CacheUtils.getString(context,"userkey")+"&uu="+CacheUtils.getString(context,"userid")+"&kaquanid="+bean.id;
                // 通过WXMediaMessage，同时指定消息的标题(title)，描述信息(description)，缩略图(thumbData)
                final WXMediaMessage msg1 = new WXMediaMessage(webpage);
                msg1.title = "神秘的"+bean.money+"元"+bean.kaquanname+",手快有手慢无,就在您手边的实惠,马上抢券吧！";
                msg1.description ="附近的各种店铺每天都在发的"+bean.kaquanname+",数量多,种类广,实惠足,下载优券通app赶快抢起来！各大手机应用商品搜索:优券通";
                // The logo is decoded on the UI thread and scaled to a 120x120 thumbnail.
                final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
                final Bitmap[] thumbBmp = {Bitmap.createScaledBitmap(bmp, 120, 120, true)};

                // The thumbnail bytes and the send happen off the UI thread. msg1 and the
                // one-element array are final so the anonymous Runnable can reach them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            thumbBmp[0] = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                            bmp.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        msg1.thumbData = LinkupweixinActivity.bmpToByteArray(thumbBmp[0], true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The tag is "webpage" followed by the current milliseconds.
                        req.transaction = buildTransction("webpage");
                        req.message = msg1;
                        // WXSceneSession sends the message to a chat rather than to Moments.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        // 调用api接口，发送数据到微信
                        mWXApi.sendReq(req);
                    }
                }).start();

            }
        });
    }

    // 构造一个唯一标识
    public String buildTransction(final String type) {
        // With a null type the tag is just the millisecond count, and otherwise the type is
        // prefixed to it.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public int getItemCount()
    {
        // Reflects removals made by the grab handler once notifyDataSetChanged has run.
        return kaQuanFenFaListBeans.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding doesn't search the view tree
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView shopimg;
        TextView shoptitle,itoshopjuli,kaquanname,shoptitle2,money,youhui_condition,times,amount,tv_zhuanfa;
        LinearLayout kaquan_ll_bgimg;
        ProgressBar progress;
        TextView tv_age;
        TextView tv_zhuanfatoweixin;
        public MyViewHolder(View itemView){
            super(itemView);

            shopimg = (ImageView) itemView.findViewById(R.id.shopimg);
            shoptitle = (TextView) itemView.findViewById(R.id.shoptitle);
            itoshopjuli = (TextView) itemView.findViewById(R.id.itoshopjuli);
            kaquanname = (TextView) itemView.findViewById(R.id.kaquanname);
            shoptitle2 = (TextView) itemView.findViewById(R.id.shoptitle2);
            money = (TextView) itemView.findViewById(R.id.money);
            youhui_condition = (TextView) itemView.findViewById(R.id.youhui_condition);
            times = (TextView) itemView.findViewById(R.id.times);
            amount = (TextView) itemView.findViewById(R.id.amount);
            tv_zhuanfa = (TextView) itemView.findViewById(R.id.tv_zhuanfa);
            kaquan_ll_bgimg = (LinearLayout) itemView.findViewById(R.id.kaquan_ll_bgimg);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            tv_age = (TextView) itemView.findViewById(R.id.tv_age);
            tv_zhuanfatoweixin = (TextView) itemView.findViewById(R.id.tv_zhuanfatoweixin);
        }
    }


}
