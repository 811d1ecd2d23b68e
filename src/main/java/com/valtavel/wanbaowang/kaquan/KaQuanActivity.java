/*
 * Shows one coupon's details for a shop and lets the shop publish, edit or delete it while it is
 * still unpublished. The coupon is fetched by the shop id and coupon id taken from the launching
 * intent. onCreate binds the views in findview and then getData posts the ids; onResume calls
 * getData again, so the screen reloads whenever it returns to the front. Each usable reply goes
 * through binddata, which parses it into kaQuanBean, fills the texts, picks the background and
 * wires the operate buttons. Publishing and deleting each ask for confirmation in a dialog, post
 * kaQuanBean.id, and close the screen only on an "ok" reply.
 */
package com.valtavel.wanbaowang.kaquan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.kaquan.beans.KaQuanBean;
import com.valtavel.wanbaowang.kaquan.shop.UpdateKaQuanActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class KaQuanActivity extends Activity {

    /**
     * Held so the anonymous listeners and callbacks below can build toasts, dialogs and intents
     * from this activity.
     */
    private Context context;
    /**
     * Last parsed reply. binddata sets it and the button listeners read it; their requests send
     * its id rather than the intent's kaid.
     */
    private KaQuanBean kaQuanBean;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private TextView shoptitle, kaquanname, money, youhui_condition, times, amount,beizhu,shoptitleonka;
    /**
     * Read once from the launching intent in onCreate and sent unchanged with every request.
     */
    private String shopid, kaid;
    private LinearLayout kaquan_ll_bgimg;
    private RelativeLayout rl_opreate;
    private TextView btnfabu, btnupdate, btndeletekajuan;
    private ImageView fabued;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ka_quan);
        context=this;
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        kaid = intent.getStringExtra("kaid");
        findview();
        getData();
    }

    /**
     * Posts shopid and kaid and passes the reply body to binddata; only onSuccess is overridden in
     * the callback.
     */
    private void getData() {

        OkGo.<String>post("https://www.coupons.example/android/kaquan/getkaquanbykaid.php?action=getkaquanbykaid")
                .params("shopid", shopid)
                .params("kaid", kaid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Skips the reply if the activity was destroyed while the request was in
                        // flight, so no view update or finish call runs on a torn-down screen.
                        if (isDestroyed()) return;
                        String data = response.body();
                        LogUtil.e(data);
                        // Any body longer than 10 characters is taken as a coupon record. A short
                        // reply such as "0" (1 character) counts as a missing coupon, which shows
                        // a toast and closes the screen.
                        if (response.body().length() > 10) {
                            binddata(data);
                        } else {
                            Toast.makeText(KaQuanActivity.this.context, "此卡券可能已被删除,不存在了", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void binddata(String data) {
        // The parsed bean is used below without a null check, so the body must parse into a bean
        // before the view updates run.
        kaQuanBean = KaQuanBean.objectFromData(data);
        // The shop title arrives URL-encoded, so it is decoded before it is shown, both in the
        // header and on the card face.
        shoptitle.setText(Uri.decode(kaQuanBean.shoptitle));
        shoptitleonka.setText(Uri.decode(kaQuanBean.shoptitle));
        kaquanname.setText(kaQuanBean.kaquanname);
        money.setText(kaQuanBean.money);
        // A minimum spend of "0" means there is no threshold. Example: with goodstype empty and
        // minmoney "50", the all-category label is followed by ",满50元可用"; with minmoney "0", the
        // label is followed by the no-threshold text and the coupon name.
        if ("0".equals(kaQuanBean.minmoney)) {
            youhui_condition.setText((!TextUtils.isEmpty(kaQuanBean.goodstype)?kaQuanBean.goodstype:"全品类") + "无门槛" + kaQuanBean.kaquanname);
        } else {
            youhui_condition.setText((!TextUtils.isEmpty(kaQuanBean.goodstype)?kaQuanBean.goodstype:"全品类") + ",满" + kaQuanBean.minmoney + "元可用");
        }
        // Only "1" shows the published badge; any other value hides it.
        if ("1".equals(kaQuanBean.isfabu)) {
            fabued.setVisibility(View.VISIBLE);
        } else {
            fabued.setVisibility(View.GONE);
        }
        // Both times go through Utils.getFormatedDateTime3 and are joined with "~" into one period
        // line.
        times.setText("活动时间:" + Utils.getFormatedDateTime3(kaQuanBean.starttime) + "~" + Utils.getFormatedDateTime3(kaQuanBean.endtime));
        amount.setText("发行数量:" + kaQuanBean.amount);

        // The shop's own note becomes the first bullet only when it is present; the fixed usage
        // rules always follow it.
        beizhu.setText((TextUtils.isEmpty(kaQuanBean.beizhu)?"":" ◇" + kaQuanBean.beizhu + "\n")
                +" ◇此券不找零不兑现金,每个订单限用一张;\n" +
                " ◇此券不可与本店其它优惠活动同时使用;\n" +
                " ◇结账时请出示此券，结账后出示无效;\n" +
                " ◇订单开具发票或销退以实际交易额为准;\n" +
                " ◇此券最终解释权归发券店铺所有;");
        // The operate panel appears only for "0"; with "1" or any other value it stays hidden, so
        // only unpublished coupons can be changed. The listeners are attached again on every bind
        // and replace those from the previous reload.
        if ("0".equals(kaQuanBean.isfabu)) {
            rl_opreate.setVisibility(View.VISIBLE);

            btnfabu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //normal_dialog
                    AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确定发行此卡券?");
                    normalDialog.setMessage("发行卡券后,将不可删除更新或撤回等操作,且必须承兑,确认发行吗?");
                    normalDialog.setPositiveButton("发行",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OkGo.<String>post("https://www.coupons.example/android/kaquan/fabukaquan.php?action=fabukaquan")
                                            .params("shopid", shopid)
                                            .params("kaid", kaQuanBean.id)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    String updatatest = response.body();
                                                    LogUtil.e(updatatest);
                                                    // Only an exact "ok" body closes the screen; any
                                                    // other reply is logged and the screen stays as it
                                                    // is.
                                                    if ("ok".equals(updatatest)) {
                                                        Toast.makeText(KaQuanActivity.this.context, "此卡券已发行成功", Toast.LENGTH_SHORT).show();
                                                        KaQuanActivity.this.finish();
                                                    }
                                                }
                                            });
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // 显示
                    normalDialog.show();
                }
            });

            btnupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the same ids to the edit screen and finishes this one, so this screen
                    // is not left beneath the edit screen.
                    Intent intent = new Intent(KaQuanActivity.this.context, UpdateKaQuanActivity.class);
                    intent.putExtra("kaid", kaQuanBean.id);
                    intent.putExtra("shopid", shopid);
                    startActivity(intent);
                    KaQuanActivity.this.finish();
                }
            });
            btndeletekajuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //normal_dialog
                    AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认删除此卡券吗?");
                    normalDialog.setMessage("删除后此卡券将不可恢复,确认删除操作吗?");
                    normalDialog.setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Follows the same request pattern as publishing, but posts to
                                    // the delete endpoint; here too only "ok" closes the screen.
                                    OkGo.<String>post("https://www.coupons.example/android/kaquan/deletekaquan.php?action=deletekaquan")
                                            .params("shopid", shopid)
                                            .params("kaid", kaQuanBean.id)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    String updatatest = response.body();
                                                    LogUtil.e(updatatest);
                                                    if ("ok".equals(updatatest)) {
                                                        Toast.makeText(KaQuanActivity.this.context, "此卡券已删除", Toast.LENGTH_SHORT).show();
                                                        KaQuanActivity.this.finish();
                                                    }
                                                }
                                            });
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // 显示
                    normalDialog.show();
                }
            });
        } else {
            rl_opreate.setVisibility(View.GONE);
        }
        //背景图片
        if (!TextUtils.isEmpty(kaQuanBean.background)) {
            Glide.with(context)
                    .load("https://www.coupons.example/" + kaQuanBean.background)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Runs when Glide delivers the decoded drawable; until then the layout
                            // keeps its current background.
                            kaquan_ll_bgimg.setBackground(resource);
                        }
                    });
        } else {
            kaquan_ll_bgimg.setBackground(getResources().getDrawable(R.drawable.quanbg));
        }
    }

    /**
     * Binds the views once. It must run before getData, because binddata writes into these fields.
     */
    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("卡券详情");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);


        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("修改");
        // Alpha 0 hides the right-hand text but keeps it in the layout; no click listener is set
        // on it here.
        right_text.setAlpha(0);


        shoptitle = findViewById(R.id.shoptitle);

        kaquanname = findViewById(R.id.kaquanname);
        kaquan_ll_bgimg = findViewById(R.id.kaquan_ll_bgimg);
        money = findViewById(R.id.money);
        youhui_condition = findViewById(R.id.youhui_condition);
        times = findViewById(R.id.times);
        amount = findViewById(R.id.amount);
        beizhu = findViewById(R.id.beizhu);

        rl_opreate = findViewById(R.id.rl_opreate);
        btnfabu = findViewById(R.id.btnfabu);
        btnupdate = findViewById(R.id.btnupdate);
        btndeletekajuan = findViewById(R.id.btndeletekajuan);
        fabued=findViewById(R.id.fabued);
        shoptitleonka=findViewById(R.id.shoptitleonka);
    }
}
