/*
 * Shows the current stay in one occupied room and lets staff add consumption, change rooms, renew
 * the stay with a payment, print a check-in receipt and check the guest out. getData sends two
 * independent POSTs. bindData turns the room reply into inforBean and fills the header views,
 * while bindDatatorecycler turns the consumption reply into beans and consumemoney. The exchange,
 * renewal, print and checkout handlers read those shared fields at click time and return early
 * until the first room reply has set inforBean. Each receipt is built line by line through
 * LinkPrintActivity's static print methods.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.hotel.bean.ExchangeToRoomBean;
import com.valtavel.wanbaowang.hotel.bean.OrderGoodsBean;
import com.valtavel.wanbaowang.hotel.bean.RoomOpenInforBean;
import com.valtavel.wanbaowang.tabfragment.user.LinkPrintActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

/**
 * One screen per shop and room pair; every server request below sends shopid and roomid, and
 * requests that act on the stay also send inforBean.orderid.
 */
public class RoomOrderInforActivity extends Activity{
    /**
     * Read once from the starting intent and never changed here; a room exchange opens a new
     * instance of this screen for the new room instead of updating this field.
     */
    private String shopid;
    private String roomid;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private Context context;
    private TextView roomhao;
    private TextView idroomtype;
    private ImageView id_headimg;
    private TextView days;
    private TextView inouttime;
    private TextView tv_price;
    private TextView tv_money;
    private TextView tv_remainmoney;
    private TextView oswhoer;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_mobile;
    private TextView tv_address;
    private TextView tv_company;
    private TextView tv_cardid;
    private TextView tv_rank;
    private TextView tv_beizhu;
    /**
     * Null until a room reply longer than 20 characters has been parsed, and replaced on every
     * reload; all receipt and dialog text reads it at the moment of use.
     */
    private RoomOpenInforBean inforBean;
    /**
     * Null until the first consumption reply arrives; the adapter, summoney and the checkout
     * receipt all read this same list, and each reload replaces it with a new list.
     */
    private ArrayList<OrderGoodsBean>beans;
    private RecyclerView recyclerviewaddconsume;
    private ImageView roomtypeimg;
    private TextView day;
    private TextView allconsumemoney;
    private TextView tv_xuroom;
    private TextView tv_exchangeroom;
    private TextView tv_printinbill;
    private TextView tv_checkin;
    private TextView tv_addconsume;
    /**
     * Sum of price times quantity over beans, rebuilt by summoney; if a reload's consumption reply
     * is too short to parse, this keeps the value from the previous load, and before any reply it
     * is 0.
     */
    private float consumemoney=0.0f;
    private TextView tv_paytype;
    private TextView tv_fromwhere;
    /**
     * Pay type code sent with a renewal: 0 cash, 1 WeChat, 2 Alipay, 3 card, 4 online. The radio
     * listener only fires on a change, so each renewal dialog first sets it from the button checked
     * when the dialog opens, 0 if none is checked.
     */
    private int paytype=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_bill);
        context = this;
        // The extras "shopid" and "roomid" are the only inputs; the exchange success path starts
        // this activity with the same two extras.
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        roomid =intent.getStringExtra("roomid");
        // Views must be bound before getData() runs in onResume, because its callbacks write into
        // them. Listeners are set last and read inforBean, which is filled only when the room reply arrives.
        findview();
        setlistener();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so consumption added on another screen is included.
        getData();
    }
    /**
     * Sets up five buttons; each handler is built once here but looks at inforBean, beans and
     * consumemoney only when clicked, so it always sees the latest reload.
     */
    private void setlistener() {
        tv_addconsume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same shop and room on; when that screen closes, onResume runs getData
                // again and the consumption list and total are rebuilt.
                Intent intent=new Intent(context, AddConsumeActivity.class);
                intent.putExtra("shopid",shopid);
                intent.putExtra("roomid",roomid);
                startActivity(intent);
            }
        });
        tv_exchangeroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first room reply there is no order id to send, so the click is
                // ignored.
                if (inforBean==null){
                    return;
                }
                // Asks the server for the free rooms this order can move to, identified by shop,
                // current room and order id.
                OkGo.<String>post("https://www.hotel-shop.example/android/hotel/getallfreeroomforexchangerroom.php?action=getallfreeroomforexchangerroom")
                        .params("shopid",shopid)
                        .params("roomid",roomid)
                        .params("oid",inforBean.orderid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String s = response.body();
                                LogUtil.e(s);
                                // A reply of 20 characters or fewer is taken to carry no room
                                // list, and no dialog opens.
                                if (s.length()>20){
                                    reslist=new ArrayList<>();
                                    reslist= ExchangeToRoomBean.arrayExchangeToRoomBeanFromData(s);
                                    // items holds the visible labels and id the matching room ids
                                    // at the same index, e.g. room name "302", type "Double",
                                    // price "128" gives "302 (Double128)" with its id in id[0].
                                    String[] items=new String[reslist.size()];
                                    final String[] id=new String[reslist.size()];
                                    for (int i=0;i<reslist.size();i++){
                                        items[i]=reslist.get(i).roomname+" ("+reslist.get(i).roomtype+reslist.get(i).price+")";
                                        id[i]=reslist.get(i).id;
                                    }
                                    // The dialog opens with index 0 checked, but the choice
                                    // listener fires only on a tap, so toroomid is preset to the
                                    // first room; confirming without tapping moves the guest
                                    // there.
                                    toroomid=id[0];
                                    AlertDialog.Builder builder=new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setTitle("请选择要换到哪个房间");
                                    builder.setIcon(R.mipmap.ic_launcher);
                                    builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Toast.makeText(context, items[i], Toast.LENGTH_SHORT).show();
                                            // Records the tapped room; the confirm button reads
                                            // toroomid, not the dialog's checked position.
                                            toroomid=id[i];
                                        }
                                    });
                                    builder.setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Moves the order from roomid to toroomid; both ids
                                                    // and the order id go in one request.
                                                    OkGo.<String>post("https://www.hotel-shop.example/android/hotel/exchangeroomAct.php?action=exchangeroomAct")
                                                            .params("shopid",shopid)
                                                            .params("roomid",roomid)
                                                            .params("toroomid",toroomid)
                                                            .params("oid",inforBean.orderid)
                                                            .execute(new StringCallback() {
                                                                @Override
                                                                public void onSuccess(Response<String> response) {
                                                                    LogUtil.e(response.body());
                                                                    // Success means the reply is a whole number above 0,
                                                                    // and that number is the new room's id. For example,
                                                                    // a reply "57" shows success and opens this screen
                                                                    // for room 57, while "0" or any non-numeric text
                                                                    // shows the failure toast.
                                                                    if (Utils.isString2int(response.body())&&Integer.parseInt(response.body())>0){
                                                                        Toast.makeText(context, "换房成功", Toast.LENGTH_SHORT).show();
                                                                        Intent intent=new Intent(context,RoomOrderInforActivity.class);
                                                                        intent.putExtra("shopid",shopid);
                                                                        intent.putExtra("roomid",response.body());
                                                                        startActivity(intent);
                                                                    }else {
                                                                        Toast.makeText(context, "换房失败", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    // Runs as soon as the request is queued, so this
                                                    // screen closes before the reply; the reply handler
                                                    // still shows its toast and starts the new screen
                                                    // through the captured context.
                                                    finish();
                                                }
                                            });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });
            }
        });
        tv_xuroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renewal needs the order id and the hourly-room flag, both from inforBean.
                if (inforBean==null){
                    return;
                }
                final View view=LayoutInflater.from(context).inflate(R.layout.hotel_jiaofeixufangdialog,null);
                LinearLayout ll_tips= (LinearLayout) view.findViewById(R.id.ll_tips);
                // The tip block is shown only when the stay is flagged "1" as an hourly room.
                if (inforBean.ishourroom.equals("1")){
                    ll_tips.setVisibility(View.VISIBLE);
                }else {
                    ll_tips.setVisibility(View.GONE);
                }
                final EditText howmangnight= (EditText) view.findViewById(R.id.howmangnight);
                final RadioGroup rg_paytype= (RadioGroup) view.findViewById(R.id.rg_paytype);
                // Turns the checked radio button into the numeric pay-type code; an id that
                // matches none of the five buttons leaves paytype as it was.
                RadioGroup.OnCheckedChangeListener paytypelistener = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rb_xianjing) {
                            paytype = 0;
                        } else if (checkedId == R.id.rb_weixin) {
                            paytype = 1;
                        } else if (checkedId == R.id.rb_alipay) {
                            paytype = 2;
                        } else if (checkedId == R.id.rb_card) {
                            paytype = 3;
                        } else if (checkedId == R.id.rb_onlinepay) {
                            paytype = 4;
                        }
                        LogUtil.e(paytype+"");
                    }
                };
                rg_paytype.setOnCheckedChangeListener(paytypelistener);
                // The dialog opens with its default button checked, so paytype starts from that button.
                paytype=0;
                paytypelistener.onCheckedChanged(rg_paytype, rg_paytype.getCheckedRadioButtonId());
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.indicator_input_error);
                builder.setTitle("请输入续房时长及金额");
                builder.setView(view);
                builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The amount field is looked up from the inflated dialog view when confirm
                        // is pressed, so it reads whatever the user typed last.
                        EditText jiaofeeshu=view.findViewById(R.id.jiaofeeshu);
                        String nights = howmangnight.getText().toString();
                        String money=jiaofeeshu.getText().toString();
                        // Nights must be non-empty and parse to 0 through 31 inclusive. The money
                        // check that follows needs a whole number from 1 to 1,000,000. For
                        // example, "3" nights with "300" passes, "40" nights shows the nights
                        // toast, and "0.5" money does not parse as a whole number.
                        if (!TextUtils.isEmpty(nights)&&!TextUtils.isEmpty(nights)&&Integer.parseInt(nights)<=31&&Integer.parseInt(nights)>=0){
                            if (!TextUtils.isEmpty(money)&&!TextUtils.isEmpty(money)&&Integer.parseInt(money)<=1*1000*1000&&Integer.parseInt(money)>=1){
                                // Sends nights and money as the typed strings and paytype as the
                                // code current at confirm time.
                                OkGo.<String>post("https://www.hotel-shop.example/android/hotel/jiaofeixufangact.php?action=jiaofeixufangact")
                                        .params("shopid",shopid)
                                        .params("roomid",roomid)
                                        .params("oid",inforBean.orderid)
                                        .params("days",nights)
                                        .params("money",money)
                                        .params("paytype",paytype)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                String s = response.body();
                                                LogUtil.e(s);
                                                // Only an exact "ok" counts as success; any other
                                                // reply shows nothing to the user and only reaches
                                                // the log.
                                                if ("ok".equals(s)){
                                                    Toast.makeText(context, "交费续房成功", Toast.LENGTH_SHORT).show();
                                                    // The room is loaded again, and the receipt printed
                                                    // from that reply, which carries the checkout time
                                                    // after this renewal.
                                                    OkGo.<String>post("https://www.hotel-shop.example/android/hotel/getroomopeninfor.php?action=getroomopeninfor")
                                                            .params("shopid",shopid)
                                                            .params("roomid",roomid)
                                                            .execute(new StringCallback() {
                                                                @Override
                                                                public void onSuccess(Response<String> response) {
                                                                    // Rebinds only if the reply is long enough and the
                                                                    // screen still exists; the receipt below prints
                                                                    // either way, from whatever inforBean then holds.
                                                                    if (response.body().length()>20 && !isDestroyed()){
                                                                        bindData(response.body());
                                                                    }
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printonelinestandard("       --交费 续房小票--");
                                                                    LinkPrintActivity.printsinglelinkbigword(Uri.decode(inforBean.shoptitle));
                                                                    LinkPrintActivity.printonelinestandard("电话:" + inforBean.shopphone);
                                                                    LinkPrintActivity.printonelinestandard("地址:" + inforBean.shopaddress);
                                                                    LinkPrintActivity.printonelinehrline();
                                                                    LinkPrintActivity.printsinglelinkmiddleword("房间号:" + inforBean.roomname);
                                                                    // Sex code "1" prints male and any other value
                                                                    // prints female, the same rule used in bindData.
                                                                    LinkPrintActivity.printonelinestandard("顾客:" + inforBean.name + "  性别:" + ("1".equals(inforBean.sex) ? "男" : "女"));
                                                                    LinkPrintActivity.printonelinestandard("入住时间:" + Utils.getFormatedDateTime2(inforBean.intime));
                                                                    // prelefttime is turned into a string before
                                                                    // formatting, so the formatter gets the same kind of
                                                                    // timestamp text as intime.
                                                                    LinkPrintActivity.printonelinestandard("退房时间:" + Utils.getFormatedDateTime2(inforBean.prelefttime + "") + "之前");
                                                                    LinkPrintActivity.printonelinehrline();
                                                                    // Nights and the amount come from the dialog's
                                                                    // inputs captured by this callback, not from the
                                                                    // server reply, so they show exactly what was
                                                                    // entered.
                                                                    LinkPrintActivity.printtwolantandard("续住时长:", (nights + "夜"));
                                                                    LinkPrintActivity.printsinglelinkmiddleword("实收:"+money+"元");
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printtwolantandard("开单:", inforBean.nickname);
                                                                    LinkPrintActivity.printtwolantandard("开单时间:", Utils.getFormatedDateTime2(Utils.timeStamp()));
                                                                    LinkPrintActivity.printonelinestandard("       欢迎光临,谢谢惠顾!");
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printnewline();
                                                                    LinkPrintActivity.printnewline();
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }else {
                                Toast.makeText(context, "最小1元,最大1百万元", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(context, "最少0夜,最多31夜", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Both buttons are standard dialog buttons, so the dialog closes after any click,
                // including a confirm that fails validation; the toast is then the only feedback
                // and the inputs are lost.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create();
                builder.show();
            }
        });
        tv_printinbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printing needs every field of the stay, so it waits for the first room reply.
                if (inforBean==null){
                    return;
                }
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printonelinestandard("       --入住小票--");
                LinkPrintActivity.printsinglelinkbigword(Uri.decode(inforBean.shoptitle));
                LinkPrintActivity.printonelinestandard("电话:" + inforBean.shopphone);
                LinkPrintActivity.printonelinestandard("地址:" + inforBean.shopaddress);
                LinkPrintActivity.printonelinehrline();
                LinkPrintActivity.printonelinestandard("顾客:" + inforBean.name + "  性别:" + ("1".equals(inforBean.sex) ? "男" : "女"));
                // Source code "0" prints as the store itself, "1" to "3" as three named booking
                // channels, and anything else as "other"; the same mapping fills tv_fromwhere in
                // bindData.
                LinkPrintActivity.printtwolantandard("来源:", inforBean.fromwhere.equals("0")?"门店":inforBean.fromwhere.equals("1")?"美团":inforBean.fromwhere.equals("2")?"携程":inforBean.fromwhere.equals("3")?"飞猪":"其他");
                LinkPrintActivity.printsinglelinkmiddleword("房间号:" + inforBean.roomname);
                LinkPrintActivity.printonelinestandard("入住时间:" + Utils.getFormatedDateTime2(inforBean.intime));
                LinkPrintActivity.printonelinestandard("退房时间:" + Utils.getFormatedDateTime2(inforBean.prelefttime + "") + "之前");
                LinkPrintActivity.printonelinehrline();
                LinkPrintActivity.printthreelantandard("品名","数量","金额");
                // Room type name followed by the price rounded to a whole number, e.g. type
                // "Double" with price "128.4" gives "Double128".
                String fangjianci=inforBean.roomtypename+Math.round(Float.parseFloat(inforBean.price));
                // A days value of "0" marks an hourly stay, labelled as three hours; otherwise the
                // label is the night count, e.g. "2夜".
                String night=("0".equals(inforBean.days)?"钟点房3h":inforBean.days+"夜");
                String jine;
                // Hourly stays multiply price by the current night counter day and round, e.g.
                // "60" × "1" gives "60元". Nightly stays multiply price by the booked days without
                // rounding, e.g. "128" × "2" gives "256.0元".
                if ("0".equals(inforBean.days)) {
                    jine = Math.round(Float.parseFloat(inforBean.price)* Float.parseFloat(inforBean.day))+"元";
                } else {
                    jine = (Float.parseFloat(inforBean.price)* Float.parseFloat(inforBean.days))+"元";
                }
                LinkPrintActivity.printthreelantandard(fangjianci,night, jine);
                LinkPrintActivity.printsinglelinkmiddleword("实收:"+inforBean.money+"元");
                // Pay type codes "0" to "3" map to four labels and any other value to the
                // online-order label, matching the codes sent by the renewal dialog.
                LinkPrintActivity.printtwolantandard("支付方式:", inforBean.paytype.equals("0")?"现金":inforBean.paytype.equals("1")?"微信":inforBean.paytype.equals("2")?"支付宝":inforBean.paytype.equals("3")?"刷卡":"线上单");
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printtwolantandard("开单:", inforBean.nickname);
                LinkPrintActivity.printtwolantandard("开单时间:", Utils.getFormatedDateTime2(Utils.timeStamp()));
                LinkPrintActivity.printonelinestandard("       欢迎光临,谢谢惠顾!");
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printnewline();
                LinkPrintActivity.printnewline();
            }
        });
        tv_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance check needs the paid amount and price from inforBean.
                if (inforBean==null){
                    return;
                }
                // Balance is paid money minus price times the current night counter day, minus
                // added consumption. For example, paid "500", price "128", day "2" and consumption
                // 35 give 500 − 256 − 35 = 209.
                final float zl = Float.parseFloat(inforBean.money) - Float.parseFloat(inforBean.price) * Float.parseFloat(inforBean.day)-consumemoney;
                LogUtil.e("余额为负数不能退房,余额:" + String.format("%.2f", zl));
                // A negative balance blocks checkout until more money is paid; a balance of
                // exactly 0 is allowed.
                if (zl < 0) {
                    Toast.makeText(context, "余额小于0,不能退房,先交费,再退房", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认退房结账?");
                    // The refund shown is the same zl computed above, fixed when the button was
                    // clicked and not recomputed if data reloads while the dialog is open.
                    normalDialog.setMessage("顾客退房结账后,账单将形成永久保存的记录并且入账,不可修改,确认退房结账吗?\n需要给顾客退余额:" + String.format("%.2f", zl) + "元");
                    normalDialog.setPositiveButton("退房结账",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes the order on the server; only the order id identifies
                                    // which stay is closed.
                                    OkGo.<String>post("https://www.hotel-shop.example/android/hotel/confirmoffchecklefthotel.php?action=confirmoffchecklefthotel")
                                            .params("shopid", shopid)
                                            .params("roomid", roomid)
                                            .params("oid", inforBean.orderid)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    LogUtil.e(response.body());
                                                    // A reply beginning with "ok" is success, and the
                                                    // text after those two characters is the checkout
                                                    // timestamp that the receipt prints; any other reply
                                                    // leaves the screen open with no message.
                                                    if (response.body().startsWith("ok")) {
                                                        Toast.makeText(context, "已结账成功", Toast.LENGTH_SHORT).show();

                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printonelinestandard("       --结账小票--");
                                                        LinkPrintActivity.printsinglelinkbigword(Uri.decode(inforBean.shoptitle));
                                                        LinkPrintActivity.printonelinestandard("电话:" + inforBean.shopphone);
                                                        LinkPrintActivity.printonelinestandard("地址:" + inforBean.shopaddress);
                                                        LinkPrintActivity.printonelinehrline();
                                                        LinkPrintActivity.printonelinestandard("顾客:" + inforBean.name + "  性别:" + ("1".equals(inforBean.sex) ? "男" : "女"));
                                                        LinkPrintActivity.printsinglelinkmiddleword("房间号:" + inforBean.roomname);
                                                        LinkPrintActivity.printonelinestandard("入住时间:" + Utils.getFormatedDateTime2(inforBean.intime));
                                                        LinkPrintActivity.printonelinestandard("退房时间:" + Utils.getFormatedDateTime2(response.body().substring(2)));
                                                        LinkPrintActivity.printonelinehrline();
                                                        LinkPrintActivity.printthreelantandard("品名","数量","金额");
                                                        String fangjianci=inforBean.roomtypename+Math.round(Float.parseFloat(inforBean.price));
                                                        String night=("0".equals(inforBean.days)?"钟点房3h":inforBean.days+"夜");
                                                        String jine;
                                                        if ("0".equals(inforBean.days)) {
                                                            jine = Math.round(Float.parseFloat(inforBean.price)* Float.parseFloat(inforBean.day))+"元";
                                                        } else {
                                                            jine = (Float.parseFloat(inforBean.price)* Float.parseFloat(inforBean.days))+"元";
                                                        }
                                                        LinkPrintActivity.printthreelantandard(fangjianci,night, jine);
                                                        // beans can still be null if the consumption reply
                                                        // never arrived; each line prints name, quantity and
                                                        // price times quantity, e.g. "12.5" × "2" prints
                                                        // 25.0.
                                                        if (beans != null && beans.size()>0) {
                                                            for (int i = 0; i < beans.size(); i++) {
                                                                OrderGoodsBean orderGoodsBean = beans.get(i);
                                                                LinkPrintActivity.printthreelantandard(orderGoodsBean.goodsname,orderGoodsBean.goodsshu,Float.parseFloat(orderGoodsBean.price)*Float.parseFloat(orderGoodsBean.goodsshu)+"");
                                                            }
                                                        }
                                                        LinkPrintActivity.printonelinehrline();
                                                        LinkPrintActivity.printsinglelinkmiddleword("实收:"+inforBean.money+"元");
                                                        LinkPrintActivity.printtwolantandard("增加消费:", consumemoney+"元");
                                                        LinkPrintActivity.printtwolantandard("退余额:", String.format("%.2f", zl)+"元");
                                                        // Total spent is price times day plus consumemoney,
                                                        // the same terms subtracted in zl, so paid minus
                                                        // this line equals the refund line. For example, 500
                                                        // − (256 + 35) = 209.
                                                        LinkPrintActivity.printtwolantandard("消费金额:",((Float.parseFloat(inforBean.price)*Float.parseFloat(inforBean.day))+consumemoney)+"元");
                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printtwolantandard("开单:", inforBean.nickname);
                                                        LinkPrintActivity.printtwolantandard("开单时间:", Utils.getFormatedDateTime2(Utils.timeStamp()));
                                                        LinkPrintActivity.printonelinestandard("       欢迎光临,谢谢惠顾!");
                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printnewline();
                                                        LinkPrintActivity.printnewline();


                                                        // Closes the screen only after a successful checkout
                                                        // and the printed receipt.
                                                        finish();
                                                    }
                                                }
                                            });
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    normalDialog.show();
                }
            }
        });
    }
    /**
     * The two requests run independently and either reply can arrive first; the room header and
     * the consumption list do not depend on each other, but checkout reads both.
     */
    private void getData() {
        OkGo.<String>post("https://www.hotel-shop.example/android/hotel/getroomopeninfor.php?action=getroomopeninfor")
                .params("shopid",shopid)
                .params("roomid",roomid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply that arrives after the screen is gone is dropped, so no view or
                        // field is touched.
                        if (isDestroyed()) return;
                        LogUtil.e(response.body());
                        // A reply of 20 characters or fewer is taken as no open stay, and the
                        // previous data stays on screen.
                        if (response.body().length()>20){
                            bindData(response.body());
                        }
                    }
                });
        OkGo.<String>post("https://www.hotel-shop.example/android/hotel/getroomaddconsume.php?action=getroomaddconsume")
                .params("shopid",shopid)
                .params("roomid",roomid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // The same length test applies; a short reply leaves beans, the list and
                        // consumemoney from the last load as they were.
                        if (response.body().length()>20){
                            bindDatatorecycler(response.body());
                        }
                    }
                });
    }
    /**
     * Replaces beans and attaches a new adapter and layout manager on every load, then recomputes
     * the total from the new list.
     */
    private void bindDatatorecycler(String json) {
        beans = OrderGoodsBean.arrayOrderGoodsBeanFromData(json);
        OrderGoodsAdapter adapter = new OrderGoodsAdapter();
        recyclerviewaddconsume.setAdapter(adapter);
        LinearLayoutManager managerright = new LinearLayoutManager(context);
        recyclerviewaddconsume.setLayoutManager(managerright);
        summoney();
    }
    /**
     * Sums price times quantity over every item, parsing quantity as an integer here. For example,
     * items "5.5" × "2" and "12" × "1" give 23.0.
     */
    private void summoney() {
        consumemoney=0.0f;
        for (int i = 0; i <beans.size() ; i++) {
            OrderGoodsBean orderGoodsBean = beans.get(i);
            consumemoney+=(Float.parseFloat(orderGoodsBean.price)*Integer.parseInt(orderGoodsBean.goodsshu));
        }
        // The total line is written only when the sum is positive, so a total that falls to 0
        // leaves the text from an earlier load.
        if (consumemoney>0.0f){
            allconsumemoney.setText("以下为此房间顾客增加消费合计"+consumemoney+"元▽");
        }
    }
    private void bindData(String json) {
         // Everything below reads the freshly parsed bean, and the click handlers elsewhere read
         // this same field later.
         inforBean = RoomOpenInforBean.RoomOpenInforBeanFromData(json);
        tv_paytype.setText("支付方式:"+(inforBean.paytype.equals("0")?"现金":inforBean.paytype.equals("1")?"微信":inforBean.paytype.equals("2")?"支付宝":inforBean.paytype.equals("3")?"刷卡":"线上单"));
        tv_fromwhere.setText("顾客来源:"+(inforBean.fromwhere.equals("0")?"门店":inforBean.fromwhere.equals("1")?"美团":inforBean.fromwhere.equals("2")?"携程":inforBean.fromwhere.equals("3")?"飞猪":"其他"));
        roomhao.setText(inforBean.roomname);
        // The three-hour price is appended only when the room allows hourly use ("1"), e.g.
        // "Double ¥128/¥60 预授权:¥200".
        String threehouzhu = "1".equals(inforBean.canhourroom)?"/¥"+inforBean.threehoursprice :"";
        idroomtype.setText(inforBean.roomtypename+" ¥"+ inforBean.roomprice+threehouzhu+" 预授权:¥"+inforBean.premoney);
        Glide.with(this).load("https://www.hotel-shop.example/"+ inforBean.headimg)
                .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                .into(id_headimg);
        Glide.with(this).load("https://www.hotel-shop.example/"+ inforBean.roomimage)
                .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                .into(roomtypeimg);
        // days is the booked length, with "0" meaning an hourly stay; day below is the current
        // night counter, which checkout also uses for its charge.
        days.setText(("0".equals(inforBean.days)?"钟点房3h":inforBean.days+"夜"));
        inouttime.setText("入住:" + Utils.getFormatedDateTime2(inforBean.intime)+"\n退房:"+ Utils.getFormatedDateTime2(inforBean.prelefttime)+"之前");
        day.setText("第" + inforBean.day+"夜");
        tv_price.setText("房价:¥"+ inforBean.price);
        tv_money.setText("收费:¥"+ inforBean.money);
        tv_remainmoney.setText("余:¥"+inforBean.yu);
        oswhoer.setText(inforBean.nickname);
        tv_name.setText("姓名:"+ inforBean.name);
        tv_sex.setText("性别:"+(inforBean.sex.equals("1")?"男":"女"));
        // Age is derived from the birth time by Utils.getage rather than sent by the server.
        tv_age.setText("年龄:"+ Utils.getage(inforBean.birthtime));
        tv_mobile.setText("手机:"+ inforBean.mobile);
        tv_address.setText("地址:"+ inforBean.address);
        tv_company.setText("单位:"+ inforBean.company);
        tv_cardid.setText("身份证号:"+ inforBean.cardid);
        tv_rank.setText("级别:"+ inforBean.rank+"★");
        tv_beizhu.setText("备注:"+ inforBean.beizhu);

        // New listeners are attached on each bind; each looks up the image path from inforBean
        // when tapped.
        id_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showbigimg(inforBean.headimg);
            }
        });
        roomtypeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showbigimg(inforBean.roomimage);
            }
        });
    }
    /**
     * The pager receives a list with one absolute image URL and starts at index 0.
     */
    private void showbigimg(String headimg) {
        Intent intent=new Intent(context, ImagePagerActivity.class);
        ArrayList<String> images=new ArrayList<>();
        // An empty path falls back to a default avatar path under the same host.
        headimg = TextUtils.isEmpty(headimg)?"android/user/himg.jpg":headimg;
        images.add("https://www.hotel-shop.example/"+headimg);
        intent.putExtra("image_urls",images);
        intent.putExtra("image_index",0);
        context.startActivity(intent);
    }
    /**
     * Binds all views and sets the fixed header: the back arrow closes the screen, the search icon
     * is hidden and the right-hand text is made fully transparent.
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
        title.setText("客房使用信息");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        search.setImageResource(R.drawable.rizhi);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        right_text.setAlpha(0);
        roomhao = (TextView) findViewById(R.id.roomhao);
        idroomtype = (TextView) findViewById(R.id.idroomtype);
        id_headimg = (ImageView) findViewById(R.id.id_headimg);
        days = (TextView) findViewById(R.id.days);
        inouttime = (TextView) findViewById(R.id.inouttime);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_remainmoney = (TextView) findViewById(R.id.tv_remainmoney);
        oswhoer = (TextView) findViewById(R.id.oswhoer);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_cardid = (TextView) findViewById(R.id.tv_cardid);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
        recyclerviewaddconsume = (RecyclerView) findViewById(R.id.recyclerviewaddconsume);
        roomtypeimg = (ImageView) findViewById(R.id.roomtypeimg);
        day = (TextView) findViewById(R.id.day);
        allconsumemoney = (TextView) findViewById(R.id.allconsumemoney);
        tv_xuroom = (TextView) findViewById(R.id.tv_xuroom);
        tv_exchangeroom = (TextView) findViewById(R.id.tv_exchangeroom);
        tv_printinbill = (TextView) findViewById(R.id.tv_printinbill);
        tv_checkin = (TextView) findViewById(R.id.tv_checkin);
        tv_addconsume = (TextView) findViewById(R.id.tv_addconsume);
        tv_paytype = (TextView) findViewById(R.id.tv_paytype);
        tv_fromwhere = (TextView) findViewById(R.id.tv_fromwhere);
    }
    /**
     * Target room for an exchange, preset to the first free room and changed by taps in the choice
     * dialog.
     */
    private String toroomid;
    /**
     * The free-room list from the latest exchange query.
     */
    private ArrayList<ExchangeToRoomBean> reslist;
    /**
     * Reads the activity's beans directly rather than a copy, so its item count and rows follow
     * whatever list that field holds.
     */
    class OrderGoodsAdapter extends RecyclerView.Adapter<OrderGoodsAdapter.ViewHolder> {
        private String previousday;
        private String previousmonth;

        @Override
        public OrderGoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.addconsume_recycler_itemforlook, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }

        @Override
        public void onBindViewHolder(final OrderGoodsAdapter.ViewHolder viewHolder, final int i) {
            OrderGoodsBean orderGoodsBean = beans.get(i);
            viewHolder.goodsname.setText(orderGoodsBean.goodsname);
            viewHolder.goodsprice.setText(orderGoodsBean.price+"　×"+orderGoodsBean.goodsshu);
            // Row total is price times integer quantity, e.g. "12.5" × "2" shows "25.0元".
            float ft = Float.parseFloat(orderGoodsBean.price)* Integer.parseInt(orderGoodsBean.goodsshu);
            viewHolder.number.setText(ft+"元");

            String thisday = Utils.timeStampToDay(orderGoodsBean.addtime);
            String thismonth = Utils.timeStampToMonth(orderGoodsBean.addtime);
            Utils.timeStampToYear(orderGoodsBean.addtime);
            // the date header is shown only on the first item of each day
            if (i==0){
                viewHolder.addtime.setVisibility(View.VISIBLE);
                viewHolder.addtime.setText(Utils.getFormatedDateTime2(orderGoodsBean.addtime));
            }else {
                // Grouping compares day-of-month and month with the item just above, so items
                // added on the same date share one header only when they are adjacent in the order
                // the server returned.
                previousday = Utils.timeStampToDay(beans.get(i - 1).addtime);
                previousmonth = Utils.timeStampToMonth(beans.get(i - 1).addtime);
                if (thisday.equals(previousday) && thismonth.equals(previousmonth)){
                    viewHolder.addtime.setVisibility(View.GONE);
                }else {
                    viewHolder.addtime.setVisibility(View.VISIBLE);
                    viewHolder.addtime.setText(Utils.getFormatedDateTime2(orderGoodsBean.addtime));
                }
            }
            // Item image paths are relative and get the same host prefix as the room and guest
            // images, with the logo shown on error.
            Glide.with(context).load("https://www.hotel-shop.example/"+orderGoodsBean.goodsimg)
                    .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                    .into(viewHolder.goodsimg);

        }

        /**
         * Holds the five views of one consumption row so onBindViewHolder need not look them up
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView goodsprice;
            private TextView number;
            private ImageView goodsimg;
            private TextView goodsname;
            private TextView addtime;

            public ViewHolder(View itemView) {
                super(itemView);
                goodsimg = itemView.findViewById(R.id.goodsimg);
                goodsname = itemView.findViewById(R.id.goodsname);
                goodsprice = itemView.findViewById(R.id.goodsprice);
                number = itemView.findViewById(R.id.number);
                addtime = itemView.findViewById(R.id.addtime);
            }
        }
    }
}
