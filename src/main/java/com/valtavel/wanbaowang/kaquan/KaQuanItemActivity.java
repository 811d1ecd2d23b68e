/*
 * Shows one coupon's details, a QR code built from its serial number and id, and a list of log
 * entries for it, all looked up by the "kaid" extra. onCreate reads kaid, findview locates every
 * view, and then getData sends two independent POST requests through OkGo. One reply fills the
 * coupon card through binddata, and the other fills the log RecyclerView through binddatatolist.
 * The two replies may arrive in either order, since they share nothing but kaid. binddata builds
 * mBitmap either on the calling thread or on a worker thread, and then the handler puts mBitmap
 * into kaquan_erweima.
 */
package com.valtavel.wanbaowang.kaquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.bean.KaQuanLogBean;
import com.valtavel.wanbaowang.daili.dailikaquan.DaiLiLogRecyclerAdapter;
import com.valtavel.wanbaowang.kaquan.beans.KaQuanItemBean;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.DensityUtil;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class KaQuanItemActivity extends Activity {
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private Context context;
    private TextView shoptitle, kaquanname, money, youhui_condition, times, amount, beizhu, timesx;
    private ImageView fabued;
    /**
     * These fields are not assigned anywhere in this class, so they are still null when passed to
     * the log adapter.
     */
    private String dailiid, shopid;
    private String kaid;
    private TextView shoptitleonka;
    private LinearLayout kaquan_ll_bgimg;
    private TextView gotoshop;
    private TextView tv_nodata, phone, address;
    private TextView kaquanitemno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ka_quan_item);
        context = this;
        Intent intent = this.getIntent();
        kaid = intent.getStringExtra("kaid");
        findview();
        getData();
    }

    private void getData() {
        String url = "https://www.coupon-shop.example/android/kaquan/getkaquanitembyid.php?action=getkaquanitembyid";
        OkGo.<String>post(url)
                .params("kaid", kaid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String res = response.body();
                        LogUtil.e(res);
                        // A reply of 20 characters or fewer is taken to mean the coupon no longer
                        // exists. In that case a toast is shown and the screen closes, so a blank
                        // or very short body never reaches binddata.
                        if (response.body().length() > 20) {
                            binddata(res);
                        } else {
                            Toast.makeText(context, "此卡券可能已被删除,不存在了", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
        String url2 = "https://www.coupon-shop.example/android/kaquan/getkaquanLogbyid.php?action=getkaquanLogbyid";
        OkGo.<String>post(url2)
                .params("kaid", kaid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String res = response.body();
                        LogUtil.e(res);
                        // The log uses the same 20-character rule. A short reply hides the list
                        // and shows the "no coupon log yet" text instead.
                        if (response.body().length() > 20) {
                            binddatatolist(res);
                            customerloglist.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        } else {
                            customerloglist.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("还没有卡券日志!");
                        }
                    }
                });

    }

    private DaiLiLogRecyclerAdapter logadapter;
    private RecyclerView customerloglist;
    private ArrayList<KaQuanLogBean> customerLogBeans;
    private KaQuanItemBean kaQuanBean;

    /**
     * Each call builds a fresh adapter from the parsed list. Nested scrolling is turned off so the
     * list does not scroll separately from the layout around it.
     */
    private void binddatatolist(String json) {
        customerLogBeans = KaQuanLogBean.arrayKaQuanLogBeanFromData(json);
        customerloglist.setNestedScrollingEnabled(false);
        logadapter = new DaiLiLogRecyclerAdapter(context, customerLogBeans, dailiid, shopid, kaid);
        customerloglist.setAdapter(logadapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        customerloglist.setLayoutManager(layoutManager);
    }


    private void binddata(String json) {
        // Parses the coupon JSON and fills the card. The shop title, shoptitleonka, gotoshop and
        // the card background each open ShopHomeActivity with the same shopid.
        kaQuanBean = KaQuanItemBean.objectFromDataitem(json);
        // Uri.decode turns percent-escapes in the stored title back into characters. Text without
        // escapes passes through unchanged.
        shoptitle.setText(Uri.decode(kaQuanBean.shoptitle));
        shoptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", kaQuanBean.shopid);
                context.startActivity(intent);
            }
        });
        gotoshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", kaQuanBean.shopid);
                context.startActivity(intent);
            }
        });
        shoptitleonka.setText(Uri.decode(kaQuanBean.shoptitle));
        shoptitleonka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", kaQuanBean.shopid);
                context.startActivity(intent);
            }
        });
        kaquanname.setText(kaQuanBean.kaquanname);
        phone.setText(kaQuanBean.phone);
        address.setText(kaQuanBean.district + kaQuanBean.address);

        String goodstype = "全品类";
        money.setText(kaQuanBean.money);
        // A minmoney of "0" means there is no minimum spend, so the line reads category + "no
        // threshold" + coupon name. Otherwise minmoney "50", for example, gives category +
        // ",满50元可用". An empty goodstype falls back to the all-categories label.
        if ("0".equals(kaQuanBean.minmoney)) {
            youhui_condition.setText((TextUtils.isEmpty(kaQuanBean.goodstype) ? goodstype : kaQuanBean.goodstype) + "无门槛" + kaQuanBean.kaquanname);
        } else {
            youhui_condition.setText((TextUtils.isEmpty(kaQuanBean.goodstype) ? goodstype : kaQuanBean.goodstype) + ",满" + kaQuanBean.minmoney + "元可用");
        }
        // times and timesx get identical text, each formatted with Utils.getFormatedDateTime3.
        times.setText("活动时间:" + Utils.getFormatedDateTime3(kaQuanBean.starttime) + "~" + Utils.getFormatedDateTime3(kaQuanBean.endtime));
        timesx.setText("活动时间:" + Utils.getFormatedDateTime3(kaQuanBean.starttime) + "~" + Utils.getFormatedDateTime3(kaQuanBean.endtime));

        // The amount view is hidden, but its text is still set.
        amount.setVisibility(View.GONE);
        amount.setText("发行数量:" + kaQuanBean.amount);
        // An empty beizhu adds nothing. Otherwise it becomes its own bulleted first line, ahead of
        // the five fixed rules.
        beizhu.setText((TextUtils.isEmpty(kaQuanBean.beizhu) ? "" : (" ◇" + kaQuanBean.beizhu) + "\n")+ " ◇此券不找零不兑现金,每个订单限用一张;\n" +
                " ◇此券不可与本店其它优惠活动同时使用;\n" +
                " ◇结账时请出示此券，结账后出示无效;\n" +
                " ◇订单开具发票或销退以实际交易额为准;\n" +
                " ◇此券最终解释权归发券店铺所有;"
        );


        // The background image is fetched on a plain thread because URL.getContent does network
        // I/O, which Android refuses on the main thread. The decoded Drawable is then applied
        // through runOnUiThread. If an IOException occurs, the stack trace is printed and the card
        // keeps its existing background. The bundled quanbg is used only when background is empty.
        if (!TextUtils.isEmpty(kaQuanBean.background)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    try {
                        inputStream = (InputStream) new URL("https://www.coupon-shop.example/" + kaQuanBean.background).getContent();
                        final Drawable d = Drawable.createFromStream(inputStream, "src");
                        inputStream.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kaquan_ll_bgimg.setBackground(d);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            kaquan_ll_bgimg.setBackground(getResources().getDrawable(R.drawable.quanbg));
        }
        kaquan_ll_bgimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", kaQuanBean.shopid);
                context.startActivity(intent);
            }
        });
        // The QR bitmap is square, w_h pixels on each side, and w_h comes from DensityUtil.dip2px
        // applied to 200.
        final int w_h = DensityUtil.dip2px(context, 200);
        String headimg = kaQuanBean.headimg;
        // The QR payload is a relative path carrying the serial number and the record id. For
        // example, kaquansn "A1" and id "7" give "ct.php?sn=A1&id=7".
        final String text = "ct.php?sn=" + kaQuanBean.kaquansn + "&id=" + kaQuanBean.id;
        LogUtil.e(text);
        // If there is no head image, or it ends in "gif", the QR code is built at once with the
        // bundled logo. Only other head images go through the worker thread.
        if (TextUtils.isEmpty(headimg) || headimg.endsWith("gif")) {
            //加logo
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            mBitmap = CodeUtils.createImage(text, w_h, w_h, logo);
            handler.sendEmptyMessage(3);
        } else {
            //加头像
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        // submit().get() blocks until Glide finishes, which is why this runs on
                        // its own thread. If it fails, the bundled logo is used instead.
                        Bitmap t = Glide.with(context).asBitmap().load("https://www.coupon-shop.example/" + headimg).submit().get();
                        mBitmap = CodeUtils.createImage(text, w_h, w_h, t);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    if (mBitmap == null) {
                        mBitmap = CodeUtils.createImage(text, w_h, w_h, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
                    }
                    // The message is sent after success or a caught failure alike. On failure the
                    // handler shows the QR code built with the bundled logo.
                    handler.sendEmptyMessage(3);

                }
            }.start();
        }
        // The coupon number is shown with a "No." prefix.
        kaquanitemno.setVisibility(View.VISIBLE);
        kaquanitemno.setText("No." + kaQuanBean.kano);
    }

    private ImageView kaquan_erweima;
    private Bitmap mBitmap;
    /**
     * The Handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs there. It ignores msg.what and simply shows the current mBitmap. The 3
     * sent from both branches only serves to trigger it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            kaquan_erweima.setImageBitmap(mBitmap);

        }
    };

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("单张卡券详情");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("修改");
        // Alpha 0 hides the right-hand title text, but it still takes up space.
        right_text.setAlpha(0);

        shoptitle = (TextView) findViewById(R.id.shoptitle);
        kaquanname = (TextView) findViewById(R.id.kaquanname);
        kaquan_ll_bgimg = (LinearLayout) findViewById(R.id.kaquan_ll_bgimg);
        money = (TextView) findViewById(R.id.money);
        youhui_condition = (TextView) findViewById(R.id.youhui_condition);
        times = (TextView) findViewById(R.id.times);
        amount = (TextView) findViewById(R.id.amount);
        beizhu = (TextView) findViewById(R.id.beizhu);
        fabued = (ImageView) findViewById(R.id.fabued);
        shoptitleonka = (TextView) findViewById(R.id.shoptitleonka);
        kaquan_erweima = (ImageView) findViewById(R.id.kaquan_erweima);
        timesx = (TextView) findViewById(R.id.timesx);
        customerloglist = (RecyclerView) findViewById(R.id.customerloglist);
        kaquanitemno = (TextView) findViewById(R.id.kaquanitemno);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        gotoshop = (TextView) findViewById(R.id.gotoshop);
        address = (TextView) findViewById(R.id.address);
        phone = (TextView) findViewById(R.id.phone);
    }
}
