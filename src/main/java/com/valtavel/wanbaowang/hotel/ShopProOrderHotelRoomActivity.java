/*
 * Shows one prepaid hotel-room order to the hotel side and lets staff move it forward. onCreate
 * looks up the views, fetches the order by the id passed in the Intent, and binds it. bindData
 * then wires the bottom controls from the order's state string: state "1" offers confirming the
 * order and state "2" reveals a check-in form. The form can be filled from an earlier customer
 * record found by phone number, and its head image can be replaced through the gallery picker and
 * an upload in onActivityResult. Checking in first fetches the free rooms and lets staff pick one,
 * then posts the form and opens that room's order page on success.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.hotel.bean.CustomerBean;
import com.valtavel.wanbaowang.hotel.bean.ExchangeToRoomBean;
import com.valtavel.wanbaowang.hotel.bean.MyPreRoomOrderBeans;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every network reply here is read as the plain text of the response body. That text is either
 * data for the bean classes to parse, or a short marker string or signed integer that decides what
 * happens next.
 */
public class ShopProOrderHotelRoomActivity extends Activity {
    private ImageView backLeft, saveRight;
    private TextView title;
    private LinearLayout shopinforll;
    private ImageView userimg;
    private TextView username, userphone;
    private ImageView shop_img;
    private TextView shoptitle, shopphone, shopaddress, tomejuli;
    private ImageView goodsimgfirst;
    private TextView goodsname, order_price, customselecttv, geshutv, order_state, tv_liuyang, truepaymoney, btndel, btnmutlistate, btndial, btnchat;
    private TextView btn_zhenyitiaojie;
    private TextView detailitem;
    private Context context;
    /**
     * Used only by initData; later requests send roomOrderBeans.id instead.
     */
    private String oid;
    /**
     * The order from the latest load. Click listeners read shopid, id, mobile and userid from this
     * field when clicked, so after initData runs again they see the newer order.
     */
    private MyPreRoomOrderBeans roomOrderBeans;
    private EditText et_id_phone;
    private TextView searchcustomer;
    private ImageView customer_headimg;
    private EditText et_id_name;
    private Switch switch_sex;
    private SeekBar seekBar_age;
    private TextView tv_age;
    private EditText et_address;
    private EditText et_card_id;
    private EditText et_company;
    private EditText beizhu;
    private SeekBar seekBar_rank;
    private TextView tv_rank;
    private LinearLayout ll_toshop;
    /**
     * Mirrors switch_sex through its change listener and is the only source of the posted sex
     * value, sent as 1 when checked and 0 otherwise.
     */
    private boolean sex;
    /**
     * The age and rank fields keep the seek-bar labels up to date, but the check-in post reads the
     * bars directly into local variables of the same names.
     */
    private int age;
    private int rank;
    private TextView tv_wordnum;
    /**
     * Relative path of the customer's head image, appended to the site root when shown. It is
     * written both by a phone lookup and by a finished gallery upload, so whichever finished last
     * wins, and it is posted as headimg at check-in.
     */
    private String customer_headimg_url;
    private Button btn_dowithorder;
    /**
     * Result of the last gallery pick; only its first entry is used.
     */
    private List<LocalMedia> selectList;
    /**
     * Free rooms from the last room-list request, in the same order as the dialog items and the id
     * array built from it.
     */
    private ArrayList<ExchangeToRoomBean> reslist;
    /**
     * Id of the room chosen in the check-in dialog. It is preset to the first room because the
     * dialog opens with index 0 checked.
     */
    private String toroomid;

    /**
     * findView has to run before initData and setlistener because both use the views. initData is
     * asynchronous, so its reply arrives after the listeners are already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prehotelroomorder_inforforhotel);
        context = this;
        //接收传递的订单id
        oid = this.getIntent().getExtras().getString("oid");
        findView();
        initData();
        setlistener();
    }

    /**
     * Fills the check-in form from a customer record returned by the phone lookup. An empty
     * headimg shows the default picture but still stores the empty value in customer_headimg_url.
     * setChecked and setProgress notify the listeners from setlistener when the value changes,
     * which keeps sex, age and rank in step; the labels are also set here directly. Age is derived
     * from birthtime by Utils.getage, and rank has to be an integer string because it goes through
     * Integer.parseInt.
     */
    private void bindDatatoform(String res) {
        CustomerBean beans = CustomerBean.objectHotelCustomerFromData(res);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
        String goodsimg = "https://www.hotelbooking.example/android/user/himg.jpg";
        if (!TextUtils.isEmpty(beans.headimg)) {
            goodsimg = "https://www.hotelbooking.example/" + beans.headimg;
        }
        Glide.with(context).load(goodsimg).apply(options).into(customer_headimg);
        customer_headimg_url = beans.headimg;
        et_id_name.setText(beans.name);
        switch_sex.setChecked("1".equals(beans.sex));
        seekBar_age.setProgress(Utils.getage(beans.birthtime));
        tv_age.setText(Utils.getage(beans.birthtime) + "岁");
        et_address.setText(beans.address);
        et_card_id.setText(beans.cardid);
        et_company.setText(beans.company);
        beizhu.setText(beans.beizhu);
        seekBar_rank.setProgress(Integer.parseInt(beans.rank));
        tv_rank.setText(beans.rank + "★");
    }

    /**
     * Requests the order details for oid. A body of exactly "delete" shows a not-found toast and
     * closes the page; a body longer than 10 characters is bound; anything shorter, such as an
     * empty body, closes the page with no message. The isDestroyed check drops replies that arrive
     * after the page is gone. Confirming an order calls this again to redraw the page.
     */
    private void initData() {
        OkGo.<String>post("https://www.hotelbooking.example/android/hotel/getpreorderroominfor.php?action=getpreorderroominfor").params("oid", oid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (isDestroyed()) return;
                LogUtil.e(response.body());
                if (response.body().equals("delete")) {
                    Toast.makeText(context, "订单不存在或已删除", Toast.LENGTH_SHORT).show();
                    ShopProOrderHotelRoomActivity.this.finish();
                } else {
                    if (response.body().length() > 10) {
                        bindData(response.body());
                    } else {
                        ShopProOrderHotelRoomActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * Parses the order, fills the customer, shop, room, price and time sections, and then sets the
     * bottom actions by state. The listeners are set again on each call and replace the earlier
     * ones.
     */
    private void bindData(String res) {
        roomOrderBeans = MyPreRoomOrderBeans.objectFromData(res);
        // Image paths in the order are relative and get the site root as a prefix.
        Glide.with(context).load("https://www.hotelbooking.example/" + roomOrderBeans.wxheadimg).into(userimg);
        username.setText(roomOrderBeans.nickname);
        userphone.setText(roomOrderBeans.mobile);
        Glide.with(context).load("https://www.hotelbooking.example/" + roomOrderBeans.headimg).into(shop_img);
        // The shop name arrives URL-encoded and is decoded with Uri.decode before display.
        shoptitle.setText(Uri.decode(roomOrderBeans.name));
        shopphone.setText(roomOrderBeans.phone);
        shopaddress.setText(roomOrderBeans.address);
        shopinforll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", roomOrderBeans.shopid);
                context.startActivity(intent);
            }
        });
        // Distance from the device's cached longitude and latitude to the shop's coordinates,
        // formatted by Utils.GetJWDistance and shown after the "距我" prefix.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), roomOrderBeans.longitude, roomOrderBeans.latitude);
        tomejuli.setText("距我" + xtoy);
        // Price and nights form the per-night line, for example price "199" and days "2" show
        // "199元/夜" and "×2夜".
        goodsname.setText(roomOrderBeans.roomtype);
        order_price.setText(roomOrderBeans.price + "元/夜");
        customselecttv.setText(Utils.getFormatedDateTime2(roomOrderBeans.toshoptime));
        geshutv.setText("×" + roomOrderBeans.days + "夜");

        // Maps the state code to a label. Any code other than "0" to "3" keeps the default "交易完成",
        // the same label as "4". For example, "2" gives "已确认,待入住".
        String statestr = "交易完成";
        if ("0".equals(roomOrderBeans.state)) {
            statestr = "未支付,待支付";
        } else if ("1".equals(roomOrderBeans.state)) {
            statestr = "已支付,待确认";
        } else if ("2".equals(roomOrderBeans.state)) {
            statestr = "已确认,待入住";
        } else if ("3".equals(roomOrderBeans.state)) {
            statestr = "已入住,待评价";
        } else if ("4".equals(roomOrderBeans.state)) {
            statestr = "交易完成";
        }
        order_state.setText(statestr);

        // roomimages holds image paths joined by "|", and only the first is shown, so
        // "a.jpg|b.jpg" loads the site root plus "a.jpg". The pipe is escaped because split takes
        // a regular expression.
        String[] a = roomOrderBeans.roomimages.split("\\|");
        Glide.with(context).load("https://www.hotelbooking.example/" + a[0]).into(goodsimgfirst);
        tv_liuyang.setText(roomOrderBeans.beizhu);
        truepaymoney.setText("¥" + roomOrderBeans.money + "元");

        // Each timestamp uses "0" to mean the step has not happened, and such a time is left out
        // of the detail text. For example, suretime "0" drops the confirmation line. The last
        // entry has no trailing newline, so the text does not end with a blank line.
        String xiadanshijian;
        if (roomOrderBeans.addtime.equals("0")) {
            xiadanshijian = "";
        } else {
            xiadanshijian = "下单时间:" + Utils.getFormatedDateTime2(roomOrderBeans.addtime) + "\n";
        }
        String yujidaodianshijian;
        if (roomOrderBeans.toshoptime.equals("0")) {
            yujidaodianshijian = "";
        } else {
            yujidaodianshijian = "预计到店:" + Utils.getFormatedDateTime2(roomOrderBeans.toshoptime) + "\n";
        }

        String querendingdanshijian;
        if (roomOrderBeans.suretime.equals("0")) {
            querendingdanshijian = "";
        } else {
            querendingdanshijian = "确认时间:" + Utils.getFormatedDateTime2(roomOrderBeans.suretime) + "\n";
        }

        String ruzhushijian;
        if (roomOrderBeans.intoshoptime.equals("0")) {
            ruzhushijian = "";
        } else {
            ruzhushijian = "入住时间:" + Utils.getFormatedDateTime2(roomOrderBeans.intoshoptime) + "\n";
        }
        String pingjiashijian = "";
        if (!roomOrderBeans.pingtime.equals("0")) {
            pingjiashijian = "评价时间:" + Utils.getFormatedDateTime2(roomOrderBeans.pingtime);
        }
        // The order number always comes first and the payment method line is fixed text; the
        // optional time lines follow in order.
        detailitem.setText("订单编号:" + roomOrderBeans.id + "\n支付方式:微信\n" + xiadanshijian + yujidaodianshijian + querendingdanshijian + ruzhushijian + pingjiashijian);

        // Opens the dialer prefilled with the ordering customer's mobile. ACTION_DIAL only fills
        // in the number; nothing is called until the user presses call.
        btndial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + roomOrderBeans.mobile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Opens the ordering customer's home page by userid.
        btnchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", roomOrderBeans.userid);
                context.startActivity(intent);

            }
        });

        // The state decides the bottom controls. "0", "3" and "4" hide both the state button and
        // the check-in form, "1" shows only the confirm button, and "2" shows only the check-in
        // form.
        if (roomOrderBeans.state.equals("0")) {
            btnmutlistate.setVisibility(View.GONE);
            ll_toshop.setVisibility(View.GONE);
        } else if (roomOrderBeans.state.equals("1")) {
            btnmutlistate.setVisibility(View.VISIBLE);
            ll_toshop.setVisibility(View.GONE);
            btnmutlistate.setText("确认订单");
            btnmutlistate.setTextColor(Color.RED);
            // Confirmation asks first in a dialog; only its positive button sends the request.
            btnmutlistate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                    normalDialog.setIcon(R.drawable.indicator_input_error);
                    normalDialog.setTitle("确认订单?");
                    normalDialog.setMessage("顾客在线订房并支付成功,酒店前台确认此订单可以办理入住,顾客则可以前住.");
                    normalDialog.setPositiveButton("确认此订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A negative integer body such as "-1" is handled as a login problem:
                            // it calls LoginWithWeixin(context).login() and closes the page.
                            // "sureok" shows success and reloads through initData so the page
                            // redraws from the server's data. Any other body changes nothing.
                            OkGo.<String>post("https://www.hotelbooking.example/android/hotel/surepreorderact.php?action=surepreorderact").params("oid", roomOrderBeans.id).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());
                                    String res = response.body();
                                    if (Utils.isString2int(res) && Integer.parseInt(res) < 0) {
                                        new LoginWithWeixin(context).login();
                                        finish();
                                    } else if (response.body().equals("sureok")) {
                                        Toast.makeText(context, "确认顾客可以入住成功!", Toast.LENGTH_LONG).show();
                                        initData();
                                    }
                                }
                            });
                        }
                    });
                    // Cancelling only closes the dialog.
                    normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    normalDialog.show();

                }
            });
        } else if (roomOrderBeans.state.equals("2")) {
            btnmutlistate.setVisibility(View.GONE);
            ll_toshop.setVisibility(View.VISIBLE);
            // Check-in reads the form when the button is pressed, checks the name, and then
            // fetches the free rooms before anything is posted for the order.
            btn_dowithorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mobile, age and rank are declared final so the nested callbacks can use
                    // them. The other strings are assigned once and are captured the same way.
                    final String mobile = et_id_phone.getText().toString().trim();
                    String name = et_id_name.getText().toString().trim();
                    final int age = seekBar_age.getProgress();
                    final int rank = seekBar_rank.getProgress();
                    String address = et_address.getText().toString().trim();
                    String card_id = et_card_id.getText().toString().trim();
                    String company = et_company.getText().toString().trim();
                    String beizhucontent = beizhu.getText().toString().trim();
                    //名字基本判断
                    if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 30) {
                        Toast.makeText(context, "姓名不能为空或太短太长", Toast.LENGTH_SHORT).show();
                        et_id_name.setFocusable(true);
                        return;
                    }
                    // The room list is requested for this shop and order. A body of 20 characters
                    // or fewer is ignored, so no dialog appears.
                    OkGo.<String>post("https://www.hotelbooking.example/android/hotel/getallfreeroomforexchangerroom.php?action=getallfreeroomforexchangerroom").params("shopid", roomOrderBeans.shopid).params("oid", roomOrderBeans.id).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String res = response.body();
                            LogUtil.e(res);
                            if (res.length() > 20) {
                                reslist = new ArrayList<>();
                                reslist = ExchangeToRoomBean.arrayExchangeToRoomBeanFromData(res);
                                // items and id share indexes, so the checked index maps to a room
                                // id. Each label is the room name followed by type and price in
                                // parentheses; for example, name "301", type "大床房" and price "199"
                                // give "301 (大床房199)".
                                final String[] items = new String[reslist.size()];
                                final String[] id = new String[reslist.size()];

                                for (int i = 0; i < reslist.size(); i++) {
                                    items[i] = reslist.get(i).roomname + " (" + reslist.get(i).roomtype + reslist.get(i).price + ")";
                                    id[i] = reslist.get(i).id;
                                }
                                toroomid = id[0];
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setTitle("办理入住");
                                builder.setIcon(R.mipmap.ic_launcher);
                                // Tapping a room shows its label in a toast and stores its id. The
                                // dialog stays open until one of its buttons is pressed.
                                builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(context, items[which], Toast.LENGTH_SHORT).show();
                                        toroomid = id[which];
                                    }
                                });
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The posted values were read when the check-in button was
                                        // pressed, except sex, roomid and headimg, which are read
                                        // from fields now. customer_headimg_url is set by a phone
                                        // lookup and replaced by a gallery upload.
                                        OkGo.<String>post("https://www.hotelbooking.example/android/hotel/openroomforpreorderAct.php?action=openroomforpreorderAct")
                                                .params("shopid", roomOrderBeans.shopid)
                                                .params("oid", roomOrderBeans.id)
                                                .params("roomid", toroomid)
                                                .params("mobile", mobile)
                                                .params("headimg", customer_headimg_url)
                                                .params("name", name)
                                                .params("sex", sex ? 1 : 0)
                                                .params("age", age)
                                                .params("address", address)
                                                .params("cardid", card_id)
                                                .params("company", company)
                                                .params("beizhu", beizhucontent)
                                                .params("rank", rank)
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onSuccess(Response<String> response) {
                                                        // A negative integer asks for a new login and closes
                                                        // the page. A positive integer means the room was
                                                        // opened: it goes to RoomOrderInforActivity for the
                                                        // same shop and room and closes this page. "0"
                                                        // reports failure and closes. Any other body leaves
                                                        // the page as it is.
                                                        String res = response.body();
                                                        LogUtil.e(res);
                                                        if (Utils.isString2int(res) && Integer.parseInt(res) < 0) {
                                                            Toast.makeText(context, "请重新登入后，再操作", Toast.LENGTH_SHORT).show();
                                                            ShopProOrderHotelRoomActivity.this.finish();
                                                        } else if (Utils.isString2int(res) && Integer.parseInt(res) > 0) {
                                                            Toast.makeText(context, "开房成功", Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent(context, RoomOrderInforActivity.class);
                                                            intent.putExtra("shopid", roomOrderBeans.shopid);
                                                            intent.putExtra("roomid", toroomid);
                                                            startActivity(intent);
                                                            finish();
                                                        } else if ("0".equals(res)) {
                                                            Toast.makeText(context, "订单提交失败6", Toast.LENGTH_SHORT).show();
                                                            ShopProOrderHotelRoomActivity.this.finish();
                                                        }
                                                    }
                                                });
                                    }
                                });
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

        } else if (roomOrderBeans.state.equals("3")) {
            // In states "3" and "4" there is nothing left for staff to do, so both controls stay
            // hidden.
            btnmutlistate.setVisibility(View.GONE);
            ll_toshop.setVisibility(View.GONE);
        } else if (roomOrderBeans.state.equals("4")) {
            btnmutlistate.setVisibility(View.GONE);
            ll_toshop.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view once. This has to happen before any other method touches the views; the
     * back arrow just finishes the page.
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
        title.setText("预订酒店订单详情");
        saveRight = findViewById(R.id.save_right);
        // Made fully transparent rather than removed, so the save button keeps its space in the
        // title bar; no listener is set on it here.
        saveRight.setAlpha((float) 0);
        shopinforll = findViewById(R.id.shopinforll);
        userimg = findViewById(R.id.userimg);
        username = findViewById(R.id.username);
        userphone = findViewById(R.id.userphone);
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
        btn_zhenyitiaojie = findViewById(R.id.btn_zhenyitiaojie);

        detailitem = findViewById(R.id.detailitem);

        et_id_phone = findViewById(R.id.et_id_phone);
        searchcustomer = findViewById(R.id.searchcustomer);
        customer_headimg = findViewById(R.id.customer_headimg);
        et_id_name = findViewById(R.id.et_id_name);
        switch_sex = findViewById(R.id.switch_sex);
        seekBar_age = findViewById(R.id.seekBar_age);
        tv_age = findViewById(R.id.tv_age);
        et_address = findViewById(R.id.et_address);
        et_card_id = findViewById(R.id.et_card_id);
        et_company = findViewById(R.id.et_company);
        beizhu = findViewById(R.id.beizhu);
        seekBar_rank = findViewById(R.id.seekBar_rank);
        tv_rank = findViewById(R.id.tv_rank);
        ll_toshop = findViewById(R.id.ll_toshop);
        tv_wordnum = findViewById(R.id.tv_wordnum);
        btn_dowithorder = findViewById(R.id.btn_dowithorder);
    }

    /**
     * Only a RESULT_OK reply to CHOOSE_REQUEST is handled; any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST://图片选择结果回调
                    if (data != null) {
                        selectList = PictureSelector.obtainMultipleResult(data);
                        LogUtil.e(selectList.get(0).getCompressPath());
                        try {
                            // Takes the compressed path of the first pick, rewrites it with
                            // PictureUtil.bitmapToPath, and uploads that file as headimg. The
                            // reply body is taken as the new relative image path, stored in
                            // customer_headimg_url and shown center-cropped, with the logo
                            // drawable if loading fails. An IOException from the conversion is
                            // only printed, so the previous image and path stay in place.
                            String newimgpath = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                            PostRequest<String> stringPostRequest = OkGo.post("https://www.hotelbooking.example/android/uploadqunheadimg.php?action=newqun");
                            stringPostRequest.params("headimg", new File(newimgpath));
                            stringPostRequest.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    if (isDestroyed()) return;
                                    customer_headimg_url = response.body();
                                    LogUtil.e(customer_headimg_url + "     -----------");
                                    Glide.with(ShopProOrderHotelRoomActivity.this)
                                            .load("https://www.hotelbooking.example/" + customer_headimg_url)
                                            .apply(new RequestOptions()
                                                    .centerCrop()
                                                    .error(R.drawable.logo)
                                                    .priority(Priority.HIGH))
                                            .into(customer_headimg);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Wires the form controls so that each one keeps a field or label in step. The check-in post
     * later reads these fields.
     */
    private void setlistener() {
        switch_sex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sex = isChecked;
            }
        });
        // Progress is the age in years, so progress 30 shows "30岁". fromUser is not checked, so
        // changes made in code also update the field and label.
        seekBar_age.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                age = progress;
                tv_age.setText(age + "岁");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress is the star rank, so 3 shows "3★".
        seekBar_rank.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rank = progress;
                tv_rank.setText(rank + "★");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Counts down from 1024 as the note grows; for example, 24 characters show "还可输入1000个字".
        beizhu.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_wordnum.setText("还可输入" + (1024 - s.length()) + "个字");
            }
        });

        // Tapping the head image opens the picker for exactly one image, with camera, preview and
        // compression enabled. The result comes back to onActivityResult under CHOOSE_REQUEST.
        customer_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelector.create(ShopProOrderHotelRoomActivity.this).openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .compress(true)
                        .synOrAsy(true)
                        .glideOverride(160, 160)
                        .isGif(true)
                        .openClickSound(true)
                        .minimumCompressSize(100)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // Looks up an earlier customer of this shop by mobile, which must pass Utils.isMobile. A
        // body over 20 characters is treated as a record and copied into the form by
        // bindDatatoform; a shorter reply reports that there is no such customer and leaves the
        // form unchanged. The request reads roomOrderBeans.shopid, so it depends on the order
        // having been loaded.
        searchcustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = et_id_phone.getText().toString().trim();
                if (TextUtils.isEmpty(mobile) || !Utils.isMobile(mobile)) {
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                OkGo.<String>post("https://www.hotelbooking.example/android/hotel/getcustomerinfor.php?action=getcustomerinfor")
                        .params("shopid", roomOrderBeans.shopid)
                        .params("mobile", mobile)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                if (isDestroyed()) return;
                                LogUtil.e(response.body());
                                if (response.body().length() > 20) {
                                    Toast.makeText(context, "找到此手机号的顾客", Toast.LENGTH_SHORT).show();
                                    bindDatatoform(response.body());
                                } else {
                                    Toast.makeText(context, "没有此手机号的顾客", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}
