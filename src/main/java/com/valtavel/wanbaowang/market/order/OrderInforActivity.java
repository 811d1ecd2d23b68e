/*
 * Shows one purchase order fetched from the server by its id, and turns the bottom buttons into
 * the actions that fit the order's state. onCreate reads the 'oid' extra, findView binds every
 * view, and initData posts oid to the server. bindData parses the reply into orderPayBean, which
 * every click handler later reads, so no listener it sets can fire before that reply arrives. The
 * state field, '0' to '4', decides which of pay, delete, dispute, confirm-receipt, review and
 * express buttons appear. Each action posts to the server and either updates the screen in place
 * or finishes the activity.
 */
package com.valtavel.wanbaowang.market.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.express.ExpressActivity;
import com.valtavel.wanbaowang.market.goods.GoodsActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.wxapi.WXAppStartPay;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * The view fields are looked up once in findView, and orderPayBean stays null until bindData runs
 * after the first server reply.
 */
public class OrderInforActivity extends Activity {
    private Context context;
    /**
     * Order id from the launching Intent. The query, delete and express requests send it, while
     * pay, dispute, confirm and review send orderPayBean.id instead.
     */
    private String oid;
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private LinearLayout ll_address;
    private LinearLayout tohometoshoplabel;
    private TextView shouhuo_nickname;
    private TextView shouhuo_mobilephone,hebuy_state;
    private TextView shouhuo_address;
    private LinearLayout goodsitem;
    private LinearLayout shopinforll;
    private ImageView shop_img;
    private TextView shoptitle;
    private TextView shopphone;
    private TextView shopaddress;
    private TextView tomejuli;
    private ImageView goodsimgfirst;
    private TextView goodsname;
    private TextView order_price;
    private TextView customselecttv;
    private TextView geshutv;
    private TextView order_state;
    private TextView tv_liuyang;
    private TextView truepaymoney;
    private TextView btndel;
    private TextView btnmutlistate;
    private TextView btndial;
    private TextView btnchat;
    private TextView btn_express, tradekeycode;
    private TextView sureshouhuotishi;
    private TextView btn_zhenyitiaojie;
    private TextView detailitem;
    /**
     * Parsed order reply, set once in bindData and read by every listener that bindData and
     * setPingjiaBtn install.
     */
    private OrderPayBean orderPayBean;
    private ImageView first_img;
    private ImageView second_img;
    private RelativeLayout rl_hebuyheadimg;
    private LinearLayout ll_yunfee;
    private TextView tv_yunfee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_infor);
        this.context = this;
        // The launching Intent must carry extras with a string 'oid', because it is read before
        // any view is bound or any request is made.
        oid = getIntent().getExtras().getString("oid");
        // findView must run before initData, because bindData writes into the fields that findView
        // fills.
        findView();
        initData();

    }

    private void initData() {
        // Asks the server for the order's current state. The reply is the literal 'delete', a JSON
        // object for OrderPayBean, or some other short string.
        OkGo.<String>post("https://www.market.example/android/market/queryorderstate.php?action=queryorderstate").params("oid", oid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The reply can arrive after the user has left, and returning here keeps bindData
                // from touching the views of a destroyed activity.
                if (isDestroyed()) return;
                LogUtil.e(response.body());
                if (response.body().equals("delete")) {
                    Toast.makeText(context, "订单不存在或已删除", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (response.body().length() > 10) {
                    bindData(response.body());

                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Fills every section from the JSON and chooses the buttons by state. It first sets the texts
     * that hold for all states, then runs a second state switch for the action buttons.
     */
    private void bindData(String json) {
        orderPayBean = OrderPayBean.objectFromData(json);
        // stype '1' means delivery to an address, so the recipient block is shown. Any other value
        // shows the label for collecting at the shop instead.
        if (orderPayBean.stype.equals("1")) {
            tohometoshoplabel.setVisibility(View.GONE);
            ll_address.setVisibility(View.VISIBLE);
            shouhuo_nickname.setText(orderPayBean.name);
            shouhuo_mobilephone.setText(orderPayBean.phone);
            shouhuo_address.setText(orderPayBean.address);
        } else {
            tohometoshoplabel.setVisibility(View.VISIBLE);
            ll_address.setVisibility(View.GONE);
        }
        //商家信息
        Glide.with(context).load("https://www.market.example/" + orderPayBean.sheadimg).into(shop_img);
        // The shop name arrives percent-encoded, so it is decoded before display.
        shoptitle.setText(Uri.decode(orderPayBean.sname));
        shopphone.setText(orderPayBean.sphone);
        shopaddress.setText(orderPayBean.saddress);
        shopinforll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", orderPayBean.shopid);
                context.startActivity(intent);
            }
        });
        //商家距离
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), orderPayBean.longitude, orderPayBean.latitude);
        tomejuli.setText("距我" + xtoy);
        // The goods page is linked only when stock is not '0', the item is on sale ('1') and it is
        // not deleted ('0'). Otherwise tapping the goods row does nothing.
        if (!"0".equals(orderPayBean.gkuchunshu)) {
            if ("1".equals(orderPayBean.gissell)) {
                if ("0".equals(orderPayBean.gisdelete)) {
                    goodsitem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, GoodsActivity.class);
                            intent.putExtra("goodsid", orderPayBean.goodsid);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
        //商品信息
        goodsname.setText(orderPayBean.goodsname);
        // Shows the unit price per item; geshu is the count, and paymoney below is the total
        // actually paid.
        order_price.setText(orderPayBean.price + "元/件");
        tradekeycode.setText(orderPayBean.keycode);
        customselecttv.setText(orderPayBean.customselect);
        geshutv.setText("×" + orderPayBean.geshu);
        // Freight of exactly '0.00' hides the freight row, and a positive value shows it with the
        // yuan suffix. Any other numeric string, such as '0', leaves the row at its layout
        // visibility, and a non-numeric string makes parseDouble throw.
        if (orderPayBean.yunfee.equals("0.00")) {
            ll_yunfee.setVisibility(View.GONE);
        } else if (Double.parseDouble(orderPayBean.yunfee) > 0) {
            ll_yunfee.setVisibility(View.VISIBLE);
            tv_yunfee.setText(orderPayBean.yunfee + "元");
        }
        // Maps states '0' to '3' to their own labels. '4' and any unknown value both show the
        // trade-complete label.
        order_state.setText(("0".equals(orderPayBean.state) ? "未支付,待支付" : "1".equals(orderPayBean.state) ? "已支付,待出货" : "2".equals(orderPayBean.state) ? "已出货,待收货" : "3".equals(orderPayBean.state) ? "已收货,待评价" : "4".equals(orderPayBean.state) ? "交易完成" : "交易完成"));
        // gimages holds relative image paths joined by '|', and only the first is loaded after the
        // site root is prefixed. For example, 'a.jpg|b.jpg' loads 'a.jpg', and a string with no
        // '|' yields itself as a[0].
        String[] a = orderPayBean.gimages.split("\\|");
        Glide.with(context).load("https://www.market.example/" + a[0]).into(goodsimgfirst);
        // ishe '1' is a joint purchase. Each of the two head images shows only when its path is
        // non-empty, and the status reads success only when both are set. For example, headimg1
        // set with headimg2 empty shows the waiting text.
        if (orderPayBean.ishe.equals("1")) {
            rl_hebuyheadimg.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(orderPayBean.headimg1)) {
                first_img.setVisibility(View.GONE);
            } else {
                first_img.setVisibility(View.VISIBLE);
                Glide.with(context).load("https://www.market.example/" + orderPayBean.headimg1).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(first_img);
            }
            if (TextUtils.isEmpty(orderPayBean.headimg2)) {
                second_img.setVisibility(View.GONE);
            } else {
                second_img.setVisibility(View.VISIBLE);
                Glide.with(context).load("https://www.market.example/" + orderPayBean.headimg2).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(second_img);
            }
            if (!TextUtils.isEmpty(orderPayBean.headimg1)&&!TextUtils.isEmpty(orderPayBean.headimg2)){
                hebuy_state.setText("和买:成功");
            }else {
                hebuy_state.setText("和买:等待和单");
            }
        } else {
            // A single purchase always shows the first head image and leaves second_img at
            // whatever visibility the layout gives it.
            hebuy_state.setText("单买");
            rl_hebuyheadimg.setVisibility(View.VISIBLE);
            first_img.setVisibility(View.VISIBLE);
            Glide.with(context).load("https://www.market.example/" +orderPayBean.headimg1).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(first_img);
        }

        tv_liuyang.setText(orderPayBean.liuyan);
        //订单支付金额
        truepaymoney.setText("¥" + orderPayBean.paymoney + "元");
        //订单详情
        String xt = "", zf = "", ch = "", jj = "", pj = "";
        if (!orderPayBean.addtime.equals("0")) {
            xt = "下单时间:" + Utils.getFormatedDateTime2(orderPayBean.addtime) + "\n";
        }
        if (!orderPayBean.paytime.equals("0")) {
            zf = "支付时间:" + Utils.getFormatedDateTime2(orderPayBean.paytime) + "\n";
        }
        if (!orderPayBean.sendtime.equals("0")) {
            ch = "出货时间:" + Utils.getFormatedDateTime2(orderPayBean.sendtime) + "\n";
        }
        if (!orderPayBean.receivetime.equals("0")) {
            jj = "收货时间:" + Utils.getFormatedDateTime2(orderPayBean.receivetime) + "\n";
        }
        if (!orderPayBean.pingtime.equals("0")) {
            pj = "评价时间:" + Utils.getFormatedDateTime2(orderPayBean.pingtime);
        }
        // The payment method is written as WeChat for every order. The time lines follow in the
        // order's own sequence: placed, paid, shipped, received, reviewed.
        detailitem.setText("订单编号:" + orderPayBean.ordersn + "\n支付方式:微信\n" + xt + zf + ch + jj + pj);
        //订单详情的事件处理
        if ("0".equals(orderPayBean.state)) {
            //未支付状态,则有删除
            btndel.setVisibility(View.VISIBLE);
            // Only an unpaid order offers delete. The reply 'delok' closes the screen, and any
            // other reply leaves it open with no feedback.
            btndel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OkGo.<String>post("https://www.market.example/android/market/deleteorder.php?action=deleteorder").params("oid", oid).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.e(response.body());
                            if (response.body().equals("delok")) {
                                finish();
                            }
                        }
                    });
                }
            });
        } else {
            btndel.setVisibility(View.GONE);
        }
        //打电话事件
        btndial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the shop phone already filled in and needs no
                // call permission. The user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderPayBean.sphone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        //卖家主页
        btnchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the seller's user page by shopuid, a different field from the shopid used
                // for the shop page above.
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", orderPayBean.shopuid);
                context.startActivity(intent);
            }
        });
        // Second state switch, which sets the notice text, the multi-purpose button and the
        // express button. A state outside '0' to '4' leaves them as laid out.
        if (orderPayBean.state.equals("0")) {
            sureshouhuotishi.setVisibility(View.GONE);
            btnmutlistate.setVisibility(View.VISIBLE);
            btn_express.setVisibility(View.GONE);
            btnmutlistate.setText("微信支付");
            btnmutlistate.setTextColor(Color.RED);
            btnmutlistate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the server to set up payment again for this order, and the reply string
                    // selects one of the branches below.
                    OkGo.<String>post("https://www.market.example/android/market/repayorder.php?action=repayorder").params("oid", orderPayBean.id).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.e(response.body());
                            String s = response.body();
                            // The order id is cached under 'oid' before the reply is inspected, so
                            // it is stored on every branch, the failing ones included.
                            CacheUtils.putString(context, "oid", orderPayBean.id);
                            // A negative integer starts the WeChat login and closes the screen.
                            // Zero means the item is out of stock or withdrawn, and 'boughtcxp' is
                            // the promotion limit. A reply longer than 15 characters is handed to
                            // WXAppStartPay as payment data, with 'payfrom' set to 'buygoods'. Any
                            // other reply, such as a short non-numeric string, does nothing.
                            if (Utils.isString2int(s) && Integer.parseInt(s) < 0) {
                                new LoginWithWeixin(context).login();
                                finish();
                            } else if (Utils.isString2int(s) && Integer.parseInt(s) == 0) {
                                Toast.makeText(context, "此品已库存不足或停售,已不能支付了", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (s.equals("boughtcxp")) {
                                Toast.makeText(context, "这是促销品,同店所有促销品三天内只能买一次,多谢惠顾", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (response.body().length() > 15) {
                                WXAppStartPay.proceedData(context, response.body());
                                CacheUtils.putString(context, "payfrom", "buygoods");
                                finish();
                            }
                        }
                    });
                }
            });
        } else if (orderPayBean.state.equals("1")) {
            // Paid but not shipped: no notice, no express button and no action button, and the
            // delete button was already hidden above.
            sureshouhuotishi.setVisibility(View.GONE);
            btn_express.setVisibility(View.GONE);
            btnmutlistate.setVisibility(View.GONE);
        } else if (orderPayBean.state.equals("2")) {
            //确认收货,评论,有快递
            // 没有申请交易调解且发货时间和现在时间大于十天则显示交易调解
            //已申请交易调解,则显示交易暂停冻结
            if ("1".equals(orderPayBean.dispute)) {
                // dispute '1' means mediation is open. The red notice stays up, but the
                // confirm-receipt button set below is still offered, which matches the notice's
                // text.
                sureshouhuotishi.setText("买家申请了争议调解,暂停交易,流程冻结;即使您争议调解,您仍然可以随时点击收货终止调解,使交易流程继续.");
                sureshouhuotishi.setTextColor(Color.RED);
                sureshouhuotishi.setVisibility(View.VISIBLE);
            }
            // Dispute is offered only when none is open and more than 12000*24*3 = 864000 seconds,
            // ten days, have passed since sendtime, both counted in epoch seconds. For example, an
            // order shipped 11 days ago qualifies and one shipped 9 days ago does not. parseInt
            // throws if sendtime is not an integer string.
            if ((((System.currentTimeMillis() / 1000) - Integer.parseInt(orderPayBean.sendtime)) > (12000 * 24 * 3)) && "0".equals(orderPayBean.dispute)) {
                btn_zhenyitiaojie.setVisibility(View.VISIBLE);
                btn_zhenyitiaojie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                        normalDialog.setIcon(R.drawable.indicator_input_error);
                        normalDialog.setTitle("争议调解?");
                        normalDialog.setMessage("你确定要申请争议调解吗?你申请了争议调解后,此交易将暂停,流程将被冻结,直至交易双方达成和解后由示例网人工客服解封.");
                        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the exact reply 'ok' updates the screen. It hides the
                                // dispute button so it cannot be sent twice, and it shows a
                                // shorter notice than the one shown when the order loads already
                                // in dispute.
                                OkGo.<String>post("https://www.market.example/android/market/dispute.php?action=dispute").params("oid", orderPayBean.id).execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        LogUtil.e(response.body());
                                        if (response.body().equals("ok")) {
                                            sureshouhuotishi.setText("买家申请了争议调解,暂停交易,流程冻结");
                                            sureshouhuotishi.setTextColor(Color.RED);
                                            sureshouhuotishi.setVisibility(View.VISIBLE);
                                            btn_zhenyitiaojie.setVisibility(View.GONE);
                                            Toast.makeText(context, "争议调解,暂停交易,流程冻结", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        normalDialog.show();
                    }
                });
            } else {
                btn_zhenyitiaojie.setVisibility(View.GONE);
            }
            btnmutlistate.setVisibility(View.VISIBLE);
            btnmutlistate.setText("确认收货");
            btnmutlistate.setTextColor(Color.RED);
            btnmutlistate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming receipt takes a second tap in a dialog, because the dialog warns
                    // that the payment then goes to the seller and cannot be taken back.
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认收货?");
                    normalDialog.setMessage("确认收货的同时,您的货款将转给卖家,无法撤回.如果您对商品服务满意,不再要求售后服务时,再确认收货.");
                    normalDialog.setPositiveButton("收货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OkGo.<String>post("https://www.market.example/android/market/confirmreceivegoods.php?action=confirmreceivegoods").params("oid", orderPayBean.id).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    // On 'ok' the screen switches to the review state in place,
                                    // without reloading the order.
                                    if (response.body().equals("ok")) {
                                        // 已收货,按钮改为评价商品
                                        setPingjiaBtn();
                                    }
                                }
                            });
                        }
                    });
                    normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    normalDialog.show();
                }
            });
            // Shipped orders also get express tracking, after the action button has been set up.
            queryExpress();
        } else if (orderPayBean.state.equals("3")) {
            sureshouhuotishi.setVisibility(View.GONE);
            //已收货 评论和快递
            queryExpress();
            // Received orders keep express tracking and get the review button, which setPingjiaBtn
            // also labels to match this state.
            setPingjiaBtn();
        } else if (orderPayBean.state.equals("4")) {
            // A reviewed order hides the action button and keeps only express tracking.
            sureshouhuotishi.setVisibility(View.GONE);
            //已评价 快递
            btnmutlistate.setVisibility(View.GONE);
            queryExpress();
        }
    }

    /**
     * Shows the express button and opens ExpressActivity with the oid from the Intent. It is
     * called for states '2', '3' and '4'.
     */
    private void queryExpress() {
        //查看快递
        btn_express.setVisibility(View.VISIBLE);
        btn_express.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExpressActivity.class);
                intent.putExtra("oid", oid);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs both when an order loads in state '3' and right after a confirm-receipt succeeds. So it
     * rewrites order_state to the state '3' label and replaces the confirm listener on the same
     * button with the review one.
     */
    private void setPingjiaBtn() {
        //已收货
        order_state.setText("已收货,待评价");
        btnmutlistate.setText("评价商品");
        btnmutlistate.setTextColor(Color.RED);
        btnmutlistate.setVisibility(View.VISIBLE);
        //评价
        btnmutlistate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PingJiaActivity.class);
                intent.putExtra("oid", orderPayBean.id);
                // Request code 256 is matched in onActivityResult to recognise the return from the
                // review screen.
                startActivityForResult(intent, 256);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 256 coming back with result code 375 counts as a finished review. Any other
        // result leaves the review button in place so the user can try again.
        if ((requestCode == 256) && (resultCode == 375)) {
            btnmutlistate.setVisibility(View.GONE);
            order_state.setText("已评价,交易完成");
        }
    }

    /**
     * Binds every view field to its layout id and wires the back arrow to close the screen. It
     * must run after setContentView, or findViewById returns null.
     */
    private void findView() {
        // title back
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("购买订单详情");
        saveRight = findViewById(R.id.save_right);
        // The right title icon stays in the layout, keeping its space, but is drawn fully
        // transparent.
        saveRight.setAlpha(0.0F);
        ll_address = findViewById(R.id.ll_address);
        tohometoshoplabel = findViewById(R.id.tohometoshoplabel);
        shouhuo_nickname = findViewById(R.id.shouhuo_nickname);
        shouhuo_mobilephone = findViewById(R.id.shouhuo_mobilephone);
        shouhuo_address = findViewById(R.id.shouhuo_address);
        goodsitem = findViewById(R.id.goodsitem);
        shopinforll = findViewById(R.id.shopinforll);
        shop_img = findViewById(R.id.shop_img);
        shoptitle = findViewById(R.id.shoptitle);
        shopphone = findViewById(R.id.shopphone);
        shopaddress = findViewById(R.id.shopaddress);
        tomejuli = findViewById(R.id.tomejuli);
        goodsimgfirst = findViewById(R.id.goodsimgfirst);
        goodsname = findViewById(R.id.goodsname);
        order_price = findViewById(R.id.order_price);
        customselecttv = findViewById(R.id.customselecttv);
        geshutv = findViewById(R.id.geshutv);
        order_state = findViewById(R.id.order_state);
        tv_liuyang = findViewById(R.id.tv_liuyang);
        truepaymoney = findViewById(R.id.truepaymoney);
        btndel = findViewById(R.id.btndel);
        btnmutlistate = findViewById(R.id.btnmutlistate);
        btndial = findViewById(R.id.btndial);
        btnchat = findViewById(R.id.btnchat);
        btn_express = findViewById(R.id.btn_express);
        sureshouhuotishi = findViewById(R.id.sureshouhuotishi);
        btn_zhenyitiaojie = findViewById(R.id.btn_zhenyitiaojie);
        detailitem = findViewById(R.id.detailitem);
        // hebuy_state, first_img, second_img and rl_hebuyheadimg are all written in bindData's
        // purchase-type branch, so they must be bound here.
        hebuy_state = findViewById(R.id.hebuy_state);
        first_img = findViewById(R.id.first_img);
        second_img = findViewById(R.id.second_img);
        rl_hebuyheadimg = findViewById(R.id.rl_hebuyheadimg);
        tradekeycode = findViewById(R.id.tradekeycode);
        ll_yunfee = findViewById(R.id.ll_yunfee);
        tv_yunfee = findViewById(R.id.tv_yunfee);
    }
}
