/*
 * Shows one order from the seller's side and lets the seller ship it, change its courier, or
 * confirm receipt for the buyer. onCreate reads the order id from the Intent and binds the views
 * in findView. initData then posts that id to the server, and a usable reply is parsed into an
 * OrderPayBean by bindData. bindData fills every section of the screen and picks the action
 * buttons from the state code "0" to "4". The ship and change-courier button opens a popup built
 * by showPop from a comma-separated courier list, and its submit posts the courier and tracking
 * number. The handlers that read orderPayBean, customselectexpresscom and mPopupWindow are only
 * attached inside bindData and the methods it calls, so they always run after the reply has been
 * parsed.
 */
package com.valtavel.wanbaowang.market.sell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.market.express.ExpressActivity;
import com.valtavel.wanbaowang.market.goods.GoodsActivity;
import com.valtavel.wanbaowang.market.order.OrderPayBean;
import com.valtavel.wanbaowang.utils.DensityUtil;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.ScreenSizeUtils;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.FlowRadioGroup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class SellOrderInforActivity extends Activity {

    private Context context;
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private LinearLayout ll_address;
    private LinearLayout tohometoshoplabel;
    private TextView shouhuo_nickname;
    private TextView shouhuo_mobilephone;
    private TextView shouhuo_address;
    private LinearLayout goodsitem;
    private ImageView goodsimgfirst;
    private TextView goodsname;
    private TextView order_price;
    private TextView customselecttv;
    private TextView geshutv;
    private TextView order_state;
    private TextView tv_liuyang;
    private TextView truepaymoney;
    private TextView btnmutlistate;
    private TextView btndial;
    private TextView btnchat;
    private TextView btn_express;
    private TextView sureshouhuotishi;
    private TextView btn_maijiazhudongsureshouhuo;
    private TextView detailitem;

    //合买的
    private TextView hebuy_state;
    private ImageView first_img;
    private ImageView second_img;
    private RelativeLayout rl_hebuyheadimg;

    /**
     * Order id taken from the "oid" extra. It is sent to querysellorder and passed on to
     * ExpressActivity, while the confirm-receipt and ship requests send orderPayBean.id instead.
     */
    private String oid;
    /**
     * Parsed server reply. It stays null until bindData runs.
     */
    private OrderPayBean orderPayBean;
    /**
     * Set by the radio group's check listener to the full list entry, not the shortened button
     * text. The submit handler refuses to post while it is empty.
     */
    private String customselectexpresscom;//总选择的快递公司
    /**
     * Replaced by a new window on each showPop call. Its dismiss listener restores the activity
     * window's alpha.
     */
    private PopupWindow mPopupWindow;
    /**
     * Kept as a field because the submit handler reads the tracking number from it after the popup
     * is built.
     */
    private EditText et_express_danhao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_order_infor);
        context = this;

        // The launching Intent must carry extras with an "oid" string, or getExtras() returns null
        // here.
        oid = getIntent().getExtras().getString("oid");

        // findView must run before initData, because the reply callback writes straight into these
        // views.
        findView();
        initData();
    }

    private void initData() {
        // The reply decides the outcome: "delete" shows a not-found toast and closes; a body
        // longer than 10 characters is treated as order JSON; any other reply closes without a
        // message.
        OkGo.<String>post("https://www.market.example/android/market/querysellorder.php?action=querysellorder")
                .params("oid", oid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The request is asynchronous, so the activity may already be destroyed
                        // when the reply arrives. Returning here keeps the callback from toasting
                        // or filling views of a dead screen.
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
     * Parses the JSON into orderPayBean and fills the screen section by section. The final branch
     * on state decides which of btnmutlistate, btn_express, btn_maijiazhudongsureshouhuo and
     * sureshouhuotishi are shown and what they do.
     */
    private void bindData(String jsonstring) {
        orderPayBean = OrderPayBean.objectFromData(jsonstring);
        //收货地址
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
        //商品
        if (!"0".equals(orderPayBean.gkuchunshu)) {
            if ("1".equals(orderPayBean.gissell) && "0".equals(orderPayBean.gisdelete)) {//正在出售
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
        goodsname.setText(orderPayBean.goodsname);
        // The price string is shown as it is with a per-item unit appended, so "12.5" becomes
        // "12.5元/件".
        order_price.setText(orderPayBean.price + "元/件");
        customselecttv.setText(orderPayBean.customselect);
        geshutv.setText("×" + orderPayBean.geshu);

        //订单状态
        order_state.setText("0".equals(orderPayBean.state) ? "未支付,待支付" : "1".equals(orderPayBean.state) ? "已支付,待出货" : "2".equals(orderPayBean.state) ? "已出货,待收货" : "3".equals(orderPayBean.state) ? "已收货,待评价" : "4".equals(orderPayBean.state) ? "交易完成" : "交易完成");
        //图片
        String[] gimages = orderPayBean.gimages.split("\\|");
        Glide.with(context).load("https://www.market.example/" + gimages[0]).into(goodsimgfirst);

        //头像
        if (orderPayBean.ishe.equals("1")) {
            rl_hebuyheadimg.setVisibility(View.VISIBLE);
            //和买
            if (TextUtils.isEmpty(orderPayBean.headimg1)) {
                first_img.setVisibility(View.GONE);
            } else {
                first_img.setVisibility(View.VISIBLE);
                Glide.with(context).load("https://www.market.example/" + orderPayBean.headimg1)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(first_img);
            }
            if (TextUtils.isEmpty(orderPayBean.headimg2)) {
                second_img.setVisibility(View.GONE);
            } else {
                second_img.setVisibility(View.VISIBLE);
                Glide.with(context).load("https://www.market.example/" + orderPayBean.headimg2)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(second_img);
            }
            if (TextUtils.isEmpty(orderPayBean.headimg1) || TextUtils.isEmpty(orderPayBean.headimg2)) {
                hebuy_state.setText("和买:等待和单");
            } else {
                hebuy_state.setText("和买:成功");
            }
        } else {
            //单买
            hebuy_state.setText("单买");
            rl_hebuyheadimg.setVisibility(View.VISIBLE);
            first_img.setVisibility(View.VISIBLE);
            Glide.with(context).load("https://www.market.example/" + orderPayBean.headimg1)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(first_img);
        }

        //留言
        tv_liuyang.setText(orderPayBean.liuyan);

        //实付金额减去运费
        float truemoney = Float.parseFloat(orderPayBean.paymoney) - Float.parseFloat(orderPayBean.yunfee);
        // %.2f rounds to two decimals and uses the default locale's number format.
        truepaymoney.setText("¥" + String.format("%.2f", truemoney) + "元");

        //订单快捷信息
        String xt = orderPayBean.addtime.equals("0") ? "" : "下单时间:" + Utils.getFormatedDateTime2(orderPayBean.addtime) + "\n";
        String zf = orderPayBean.paytime.equals("0") ? "" : "支付时间:" + Utils.getFormatedDateTime2(orderPayBean.paytime) + "\n";
        String ch = orderPayBean.sendtime.equals("0") ? "" : "出货时间:" + Utils.getFormatedDateTime2(orderPayBean.sendtime) + "\n";
        String jj = orderPayBean.receivetime.equals("0") ? "" : "交接时间:" + Utils.getFormatedDateTime2(orderPayBean.receivetime) + "\n";
        String pj = orderPayBean.pingtime.equals("0") ? "" : "评价时间:" + Utils.getFormatedDateTime2(orderPayBean.pingtime);
        detailitem.setText("订单编号:" + orderPayBean.ordersn + "\n" +
                "支付方式:微信\n" +
                xt + zf + ch + jj + pj
        );

        //买家联系方式
        btndial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the buyer's number filled in but does not
                // place the call, so no call permission is involved.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + orderPayBean.phone));
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialIntent);
            }
        });
        btnchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat button opens the buyer's profile in UserHomeActivity, keyed by
                // orderPayBean.userid.
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", orderPayBean.userid);
                context.startActivity(intent);
            }
        });

        //下面的按钮:
        if (orderPayBean.state.equals("0")) {
            //未支付
            sureshouhuotishi.setVisibility(View.GONE);
            btn_maijiazhudongsureshouhuo.setVisibility(View.GONE);
            btnmutlistate.setVisibility(View.GONE);
            btn_express.setVisibility(View.GONE);
        } else if (orderPayBean.state.equals("1")) {
            //已付款,但出货未提交
            sureshouhuotishi.setVisibility(View.GONE);
            btn_maijiazhudongsureshouhuo.setVisibility(View.GONE);
            btn_express.setVisibility(View.GONE);
            btnmutlistate.setText("确认发货");
            // In state "1", inputkuaididanhao makes the button visible and wires it to the courier
            // popup under the confirm-shipment label.
            inputkuaididanhao();
        } else if (orderPayBean.state.equals("2")) {
            //已出货
            if ("1".equals(orderPayBean.dispute)) {
                sureshouhuotishi.setText("买家申请了争议调解,暂停交易,流程冻结");
                sureshouhuotishi.setTextColor(Color.RED);
                sureshouhuotishi.setVisibility(View.VISIBLE);
                btn_maijiazhudongsureshouhuo.setVisibility(View.GONE);
            } else if (System.currentTimeMillis() / 1000 - Integer.parseInt(orderPayBean.sendtime) > 20 * 24 * 60 * 60 && "0".equals(orderPayBean.dispute)) {
                btn_maijiazhudongsureshouhuo.setVisibility(View.VISIBLE);
                btn_maijiazhudongsureshouhuo.setTextColor(Color.RED);
                btn_maijiazhudongsureshouhuo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A confirmation dialog comes first, because, as its message states,
                        // confirming receipt moves the buyer's payment to the seller and cannot be
                        // undone.
                        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                        normalDialog.setIcon(R.drawable.indicator_input_error);
                        normalDialog.setTitle("确认收货?");
                        normalDialog.setMessage("确认收货的同时,买家的货款将转给卖家,无法撤回.如果买家对您的商品服务满意且不再要求售后服务时,再确认收货.");
                        normalDialog.setPositiveButton("收货",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Posts orderPayBean.id rather than oid. Only an "ok"
                                        // reply toasts and closes the screen; any other reply
                                        // leaves it unchanged and silent.
                                        OkGo.<String>post("https://www.market.example/android/market/confirmreceivegoodsbyseller.php?action=confirmreceivegoodsbyseller")
                                                .params("oid", orderPayBean.id)
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onSuccess(Response<String> response) {
                                                        LogUtil.e(response.body());
                                                        if (response.body().equals("ok")) {
                                                            Toast.makeText(context, "已确认收货成功", Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        }
                                                    }
                                                });
                                    }
                                });
                        // The cancel button does nothing beyond the dialog's own dismissal.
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
                btn_maijiazhudongsureshouhuo.setVisibility(View.GONE);
            }
            // In state "2" the same button is relabelled to change the courier and reuses the same
            // popup. The tracking button is also shown.
            btnmutlistate.setText("改快递");
            inputkuaididanhao();
            queryexpress();
        } else if (orderPayBean.state.equals("3")) {
            //已收货
            sureshouhuotishi.setVisibility(View.GONE);
            btn_maijiazhudongsureshouhuo.setVisibility(View.GONE);
            sureshouhuotishi.setVisibility(View.GONE);
            btnmutlistate.setVisibility(View.GONE);
            queryexpress();
        } else if (orderPayBean.state.equals("4")) {
            sureshouhuotishi.setVisibility(View.GONE);
            btn_maijiazhudongsureshouhuo.setVisibility(View.GONE);
            sureshouhuotishi.setVisibility(View.GONE);
            btnmutlistate.setVisibility(View.GONE);
            queryexpress();
        }
    }

    /**
     * Shows the multi-state button and fetches the courier list again on every tap. A reply of 20
     * characters or fewer is ignored, so no popup opens.
     */
    private void inputkuaididanhao() {
        btnmutlistate.setVisibility(View.VISIBLE);
        btnmutlistate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkGo.<String>post("https://www.market.example/android/market/queryexpresscom.php?action=queryexpresscom")
                        .execute(new StringCallback() {

                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                if (response.body().length() > 20) {
                                    showPop(response.body());
                                }
                            }
                        });

            }
        });
    }

    /**
     * Builds a new popup on each call, listing the given comma-separated couriers followed by two
     * fixed choices, other and in-store. Its height is 70% of the screen height, so a 2000 px
     * screen gives 1400 px.
     */
    private void showPop(final String expresscom) {
        //声明 pop和弹出pop显示的位置
        mPopupWindow = new PopupWindow(context);
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_inputexpress, null);
        TextView close_popupwindows = view.findViewById(R.id.closepopwindowicon);
        final FlowRadioGroup select_express_com = view.findViewById(R.id.select_express_com);
        et_express_danhao = view.findViewById(R.id.et_express_danhao);
        Button submit_express_danhao = view.findViewById(R.id.submit_express_danhao);
        mPopupWindow.setContentView(view);

        mPopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight((int) (ScreenSizeUtils.getInstance(context).getScreenHeight() * 0.7));

        // A background drawable together with outside-touchable lets a tap outside close the
        // popup. Being focusable lets its EditText take keyboard input.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.pop_anim);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Shown at the bottom of the sellordermainlayout root view.
        mPopupWindow.showAtLocation((View) findViewById(R.id.sellordermainlayout), Gravity.BOTTOM, 0, 0);
        // Restores full alpha however the popup closes: by the close icon, an outside tap, back,
        // or a successful submit.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });
        // Right after showAtLocation isShowing is true, so this dims the activity window to 0.3.
        if (mPopupWindow.isShowing()) {
            backgroundAlpha(0.3f);
        } else {
            backgroundAlpha(1f);
        }
        close_popupwindows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 10 dp on the sides and 4 dp above and below, converted to pixels for the
        // device density.
        params_rb.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 4));
        final List<String> expresscomnamelist = new ArrayList<String>();
        // Entries are split on commas and kept as they are. Because two fixed choices are appended
        // after them, the list always has at least two entries.
        if (expresscom.length() > 0) {
            String[] strings = expresscom.split(",");
            for (int i = 0; i < strings.length; i++) {
                expresscomnamelist.add(strings[i]);
            }
        }

        //添加其他和到店
        expresscomnamelist.add("其他");
        expresscomnamelist.add("到店");
        for (int i = 0; i < expresscomnamelist.size(); i++) {
            RadioButton tempButton = new RadioButton(this);
            tempButton.setBackgroundResource(R.drawable.radio_group_selector);
            tempButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            tempButton.setPadding(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 4));
            // Button labels are cut to 12 characters, while the selection stored in
            // customselectexpresscom keeps the full name.
            tempButton.setText(expresscomnamelist.get(i).length() > 12 ? expresscomnamelist.get(i).substring(0, 12) : expresscomnamelist.get(i));
            tempButton.setTextColor(getResources().getColorStateList(R.drawable.color_radiobutton));
            tempButton.setTextSize(14);
            // Each button's id is its list index, so checkedId in onCheckedChanged indexes
            // straight into expresscomnamelist.
            tempButton.setId(i);
            tempButton.setGravity(Gravity.CENTER);
            final int finalI = i;
            // The toast shows the full courier name, which can be longer than the shortened label.
            tempButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, expresscomnamelist.get(finalI), Toast.LENGTH_SHORT).show();
                }
            });
            select_express_com.addView(tempButton, params_rb);

        }
        select_express_com.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                customselectexpresscom = expresscomnamelist.get(checkedId);
            }
        });

        submit_express_danhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String danhao = et_express_danhao.getText().toString().trim();
                // Both a courier and a non-blank tracking number are required before anything is
                // posted.
                if (TextUtils.isEmpty(customselectexpresscom) || TextUtils.isEmpty(danhao)) {
                    Toast.makeText(context, "请选择快递公司并填快递单号！", Toast.LENGTH_SHORT).show();
                    return;
                }
                OkGo.<String>post("https://www.market.example/android/market/sendgoodsAct.php?action=sendgoodsAct")
                        .params("oid", orderPayBean.id)
                        .params("expresscom", customselectexpresscom)
                        .params("expressdanhao", danhao)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                if (response.body().equals("ok")) {
                                    order_state.setText("已发货,待收货");
                                    order_state.setTextColor(Color.RED);
                                    Toast.makeText(context, "已确认发货，等待买家收货", Toast.LENGTH_SHORT).show();
                                    btnmutlistate.setVisibility(View.GONE);
                                    btn_express.setVisibility(View.VISIBLE);

                                    // The popup is dismissed and the screen closed only when the
                                    // reply is "ok"; otherwise the popup stays open with a message.
                                    mPopupWindow.dismiss();
                                    finish();
                                } else {
                                    Toast.makeText(context, "发货失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

    }

    /**
     * Sets the whole activity window's alpha: 0.3 while the popup is open and 1 to restore it.
     * FLAG_DIM_BEHIND is added on every call and is never cleared here.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        //背景变暗
        getWindow().
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * Shows the tracking button, which opens ExpressActivity with this order's oid.
     */
    private void queryexpress() {
        btn_express.setVisibility(View.VISIBLE);
        btn_express.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ExpressActivity.class);
                i.putExtra("oid", oid);
                startActivity(i);
            }
        });

    }

    /**
     * Looks up every view used by bindData and wires the back arrow to finish. It must run before
     * any reply is bound.
     */
    private void findView() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("销售订单详情");
        saveRight = findViewById(R.id.save_right);
        // Alpha 0 hides the right-hand icon while it keeps its space in the layout, unlike GONE.
        saveRight.setAlpha(0f);

        ll_address = findViewById(R.id.ll_address);
        tohometoshoplabel = findViewById(R.id.tohometoshoplabel);
        shouhuo_nickname = findViewById(R.id.shouhuo_nickname);
        shouhuo_mobilephone = findViewById(R.id.shouhuo_mobilephone);
        shouhuo_address = findViewById(R.id.shouhuo_address);
        goodsitem = findViewById(R.id.goodsitem);
        goodsimgfirst = findViewById(R.id.goodsimgfirst);
        goodsname = findViewById(R.id.goodsname);
        order_price = findViewById(R.id.order_price);
        customselecttv = findViewById(R.id.customselecttv);
        geshutv = findViewById(R.id.geshutv);
        order_state = findViewById(R.id.order_state);
        tv_liuyang = findViewById(R.id.tv_liuyang);
        truepaymoney = findViewById(R.id.truepaymoney);
        btnmutlistate = findViewById(R.id.btnmutlistate);
        btndial = findViewById(R.id.btndial);
        btnchat = findViewById(R.id.btnchat);
        btn_express = findViewById(R.id.btn_express);
        sureshouhuotishi = findViewById(R.id.sureshouhuotishi);
        btn_maijiazhudongsureshouhuo = findViewById(R.id.btn_maijiazhudongsureshouhuo);
        detailitem = findViewById(R.id.detailitem);
        hebuy_state = findViewById(R.id.hebuy_state);
        first_img = findViewById(R.id.first_img);
        second_img = findViewById(R.id.second_img);
        rl_hebuyheadimg = findViewById(R.id.rl_hebuyheadimg);
    }
}
