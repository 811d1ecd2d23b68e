/*
 * Shows one room-booking order fetched by the order id passed in the Intent and lets the user act
 * on it according to its state. onCreate binds the views first, then initData posts the id; when
 * the reply is long enough, bindData parses it into roomOrderBeans and fills every view. bindData
 * also attaches the listeners, so the buttons that read roomOrderBeans only work after a
 * successful load. The order state string decides which action the multi-purpose button offers:
 * paying, confirming check-in, or rating through PingJiaActivity. onActivityResult updates the
 * screen after a rating is submitted.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.hotel.bean.MyPreRoomOrderBeans;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.wxapi.WXAppStartPay;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class MyProOrderHotelRoomActivity extends Activity {

    private Context context;
    private ImageView backLeft,saveRight,userimg,shop_img,goodsimgfirst;
    /**
     * Every view here is looked up once in findView; the texts and images are only filled in
     * bindData after the network reply arrives.
     */
    private TextView title,username,userphone,shoptitle,shopphone,shopaddress,tomejuli,goodsname,order_price,customselecttv,geshutv,order_state,tv_liuyang,truepaymoney,btndel,btnmutlistate,btndial,btnchat,btn_zhenyitiaojie,detailitem;
    private LinearLayout shopinforll;

    /**
     * Stays null until bindData parses the server reply; the listeners that read it are attached
     * in bindData, after it is set.
     */
    private MyPreRoomOrderBeans roomOrderBeans;
    /**
     * Order id taken from the launching Intent; it is sent to the detail and delete endpoints,
     * while pay and check-in send roomOrderBeans.id instead.
     */
    private String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prehotelroomorder_infor);
        context = this;
        // The caller must put an "oid" string extra in the Intent; getExtras() returns null when
        // no extras were added at all.
        oid = getIntent().getExtras().getString("oid");
        // Views must be bound before initData, because the async reply writes into them.
        findView();
        initData();
    }

    private void initData() {
        OkGo.<String> post("https://www.hotelshop.example/android/hotel/getpreorderroominfor.php?action=getpreorderroominfor")
                .params("oid",oid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the user has left the screen, so it is
                        // dropped once the activity is destroyed.
                        if (isDestroyed()) return;
                        LogUtil.e(response.body());
                        // The literal reply "delete" means the order is gone. Any other reply of
                        // 10 characters or fewer is treated as invalid and closes the screen
                        // without a message; longer text is taken as the order data.
                        if (response.body().equals("delete")){
                            Toast.makeText(context,"订单不存在或已删除",Toast.LENGTH_SHORT).show();
                            finish();
                        }else if (response.body().length()>10){
                            bindData(response.body());
                        }else {
                            finish();
                        }

                    }
                });
    }


    private void bindData(String s) {
        // Parses the reply text into the bean; every later field read depends on this succeeding.
        roomOrderBeans = MyPreRoomOrderBeans.objectFromData(s);

        // Image fields hold paths relative to the server root, so the host is prefixed before
        // Glide loads them.
        Glide.with(context).load("https://www.hotelshop.example/"+roomOrderBeans.wxheadimg).into(userimg);
        username.setText(roomOrderBeans.nickname);
        userphone.setText(roomOrderBeans.mobile);

        Glide.with(context).load("https://www.hotelshop.example/"+roomOrderBeans.headimg).into(shop_img);
        // The shop name is URL-decoded before display; the other text fields are shown as
        // received.
        shoptitle.setText(Uri.decode(roomOrderBeans.name));
        shopphone.setText(roomOrderBeans.phone);
        shopaddress.setText(roomOrderBeans.address);
        shopinforll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", roomOrderBeans.shopid);
                context.startActivity(intent);
            }
        });
        // Distance is computed from the user's position cached as strings under "longitude" and
        // "latitude", then the shop's coordinates, passed longitude first in both pairs.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"),
                CacheUtils.getString(context, "latitude"),
                roomOrderBeans.longitude,
                roomOrderBeans.latitude);
        tomejuli.setText("距我" + xtoy);

        goodsname.setText(roomOrderBeans.roomtype);
        order_price.setText(roomOrderBeans.price+"元/夜");
        customselecttv.setText(Utils.getFormatedDateTime2(roomOrderBeans.toshoptime));
        geshutv.setText("×" + roomOrderBeans.days + "夜");

        // Maps states "0" to "4" to their status texts; any other value also shows the completed
        // text.
        order_state.setText("0".equals(roomOrderBeans.state) ? "未支付,待支付" : "1".equals(roomOrderBeans.state) ? "已支付,待确认" : "2".equals(roomOrderBeans.state) ? "已确认,待入住" : "3".equals(roomOrderBeans.state) ? "已入住,待评价" : "4".equals(roomOrderBeans.state) ? "交易完成" : "交易完成");

        // The room images come as one "|"-separated string and only the first is shown; the pipe
        // is escaped because split takes a regex. For example, "a.jpg|b.jpg" loads "a.jpg". An
        // empty string still yields one empty element, so a[0] exists.
        String[] a = roomOrderBeans.roomimages.split("\\|");
        Glide.with(context).load("https://www.hotelshop.example/" + a[0]).into(goodsimgfirst);

        tv_liuyang.setText(roomOrderBeans.beizhu);
        truepaymoney.setText("¥" + roomOrderBeans.money + "元");

        String xdtimestr,qdtimestr,surestr,jdtimestr,pjtimestr;
        // Each timeline line stays empty unless its timestamp is set; a value of "0" marks a step
        // that has not happened yet.
        xdtimestr=qdtimestr=surestr=jdtimestr=pjtimestr="";
        if (!roomOrderBeans.addtime.equals("0")){
            xdtimestr="下单时间:"+Utils.getFormatedDateTime2(roomOrderBeans.addtime)+"\n";
        }
        if (!roomOrderBeans.toshoptime.equals("0")){
            qdtimestr="预计到店:"+Utils.getFormatedDateTime2(roomOrderBeans.toshoptime)+"\n";
        }
        if(!roomOrderBeans.suretime.equals("0")){
            surestr="确认时间:"+Utils.getFormatedDateTime2(roomOrderBeans.suretime)+"\n";
        }
        if(!roomOrderBeans.intoshoptime.equals("0")){
            jdtimestr="入住时间:"+Utils.getFormatedDateTime2(roomOrderBeans.intoshoptime)+"\n";
        }
        if (!roomOrderBeans.pingtime.equals("0")) {
            // The rating time is the last line, so it gets no trailing newline.
            pjtimestr="评价时间:" + Utils.getFormatedDateTime2(roomOrderBeans.pingtime);
        }
        detailitem.setText("订单编号:" + roomOrderBeans.id + "\n支付方式:微信" + "\n"
                +xdtimestr
                + qdtimestr
                + surestr
                + jdtimestr
                + pjtimestr
        );

        // Deleting is only offered for unpaid orders; in every other state the button is removed
        // from the layout.
        if ("0".equals(roomOrderBeans.state)) {
            btndel.setVisibility(View.VISIBLE);
            btndel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OkGo.<String> post("https://www.hotelshop.example/android/hotel/deleteorder.php?action=deleteorder")
                            .params("oid",oid)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    // The screen closes only on the exact reply "delok"; any other
                                    // reply leaves it open with no message.
                                    if (response.body().equals("delok")){
                                        Toast.makeText(context,"预订订单删除成功",Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            });
                }
            });

        } else {
            btndel.setVisibility(View.GONE);
        }
        btndial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the shop's number filled in and does not
                // place the call, so no call permission is used here.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + roomOrderBeans.phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        btnchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile of the shop owner, whose id comes from bossuid.
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", roomOrderBeans.bossuid);
                context.startActivity(intent);
            }
        });

        // This chain sets the multi-purpose button for states "0" to "4"; any other state leaves
        // it as the layout defines it.
        if (roomOrderBeans.state.equals("0")){
            btnmutlistate.setVisibility(View.VISIBLE);
            btnmutlistate.setText("微信支付");
            btnmutlistate.setTextColor(Color.RED);
            btnmutlistate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OkGo.<String> post("https://www.hotelshop.example/android/hotel/repayorder.php?action=repayorder")
                            .params("oid",roomOrderBeans.id)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    String s=response.body();
                                    // The order id is cached before the reply is inspected, so it
                                    // is stored whatever the outcome.
                                    CacheUtils.putString(context,"oid",roomOrderBeans.id);
                                    // An integer reply below zero leads to the WeChat login flow.
                                    // Zero means the room can no longer be paid for. Text longer
                                    // than 15 characters is taken as payment parameters. A
                                    // non-integer reply of 15 characters or fewer does nothing.
                                    if (Utils.isString2int(s) && Integer.parseInt(s)<0){//出错
                                        new LoginWithWeixin(context).login();
                                        finish();
                                    }else if (Utils.isString2int(s) && Integer.parseInt(s)==0){
                                        Toast.makeText(context,"此品已库存不足或停售,已不能支付了",Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else if (response.body().length()>15){//微信支付参数返回
                                        // The payment parameters are handed to WXAppStartPay, and
                                        // "payfrom" is cached as "orderroom" before this screen
                                        // closes.
                                        WXAppStartPay.proceedData(context,response.body());
                                        CacheUtils.putString(context,"payfrom","orderroom");
                                        finish();
                                    }
                                }
                            });

                }
            });

        }else if (roomOrderBeans.state.equals("1")){//已预付
            btnmutlistate.setVisibility(View.GONE);

        }else if (roomOrderBeans.state.equals("2")){//请确认入住
            btnmutlistate.setVisibility(View.GONE);
        }else if (roomOrderBeans.state.equals("3")){//待评价
            // In state "3" the button asks the user to confirm check-in. A dialog warns that
            // confirming releases the full payment to the seller and cannot be undone.
            btnmutlistate.setVisibility(View.VISIBLE);
            btnmutlistate.setText("确认入住");
            btnmutlistate.setTextColor(Color.RED);
            btnmutlistate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认已办理入住");
                    normalDialog.setMessage("确认已办理入住的同时,您的全部房款将转给卖家,无法撤回.如果您对店家服务满意,不再要求提出退房时,请确认已入住.");
                    normalDialog.setPositiveButton("已入住",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request only goes out after the positive button is
                                    // pressed. A success toast appears only for the exact reply
                                    // "ok", and the screen's state and button are not updated
                                    // afterwards.
                                    OkGo.<String> post("https://www.hotelshop.example/android/hotel/confirmruzhuact.php?action=confirmruzhuact")
                                            .params("oid",roomOrderBeans.id)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    LogUtil.e(response.body());
                                                    if (response.body().equals("ok")){
                                                        Toast.makeText(context,"确认已入住,您支付的款项已转给酒店,您可以评价此酒店",Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                }
                            });
                    // The negative button does nothing beyond the dialog closing itself.
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    normalDialog.show();

                }
            });
        }else if (roomOrderBeans.state.equals("4")){//待评价
            // State "4" first shows the completed text at the status line, then setPingjiaBtn
            // overwrites it with the awaiting-rating text.
            setPingjiaBtn();
        }

    }

    /**
     * Turns the multi-purpose button into a rating entry. It opens PingJiaActivity with the order
     * id under request code 256, which onActivityResult checks.
     */
    private void setPingjiaBtn(){
        order_state.setText("已入住,待评价");
        btnmutlistate.setText("评价酒店");
        btnmutlistate.setTextColor(Color.RED);
        btnmutlistate.setVisibility(View.VISIBLE);
        btnmutlistate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,PingJiaActivity.class);
                intent.putExtra("oid",roomOrderBeans.id);
                startActivityForResult(intent,256);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen changes only when the rating screen returns result code 375 for request 256.
        // After that the button is hidden and the status reads as rated and complete, with no
        // reload from the server.
        if (requestCode==256 && resultCode==375){
            btnmutlistate.setVisibility(View.GONE);
            order_state.setText("已评价,交易完成");
        }
    }

    private void findView() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("预订酒店订单详情");
        saveRight = findViewById(R.id.save_right);
        // Alpha 0 makes the right header icon invisible while it still keeps its space in the
        // layout.
        saveRight.setAlpha(0f);

        shopinforll=findViewById(R.id.shopinforll);
        userimg=findViewById(R.id.userimg);
        username=findViewById(R.id.username);
        userphone=findViewById(R.id.userphone);
        shop_img=findViewById(R.id.shop_img);
        shoptitle=findViewById(R.id.shoptitle);
        shopphone=findViewById(R.id.shopphone);
        shopaddress=findViewById(R.id.shopaddress);
        tomejuli=findViewById(R.id.tomejuli);
        goodsimgfirst=findViewById(R.id.goodsimgfirst);
        goodsname=findViewById(R.id.goodsname);
        order_price=findViewById(R.id.order_price);
        customselecttv=findViewById(R.id.customselecttv);
        geshutv=findViewById(R.id.geshutv);
        order_state=findViewById(R.id.order_state);
        tv_liuyang=findViewById(R.id.tv_liuyang);
        truepaymoney=findViewById(R.id.truepaymoney);
        btndel=findViewById(R.id.btndel);
        btnmutlistate=findViewById(R.id.btnmutlistate);
        btndial=findViewById(R.id.btndial);
        btnchat=findViewById(R.id.btnchat);
        btn_zhenyitiaojie=findViewById(R.id.btn_zhenyitiaojie);
        detailitem=findViewById(R.id.detailitem);
    }
}
