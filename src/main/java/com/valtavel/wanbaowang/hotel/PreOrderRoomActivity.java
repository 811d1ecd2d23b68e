/*
 * Shows one hotel room type's details and lets the user book it. onCreate reads the room type id
 * from the intent, findview binds the views, and getData posts the id to the server;
 * bindDatatoView parses the reply into a ShopRoomBean and fills the banner, prices, shop block and
 * click handlers. The booking button opens a bottom popup where the user sets nights, a remark and
 * a check-in moment kept in the activity-level calendarstart field. Submitting posts the order,
 * and a positive order id triggers a second request whose reply goes to WXAppStartPay before the
 * page closes.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.hotel.bean.ShopRoomBean;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.location.ShowLocationMapActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.ScreenSizeUtils;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.wxapi.WXAppStartPay;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PreOrderRoomActivity extends Activity {

    private ImageView backLeft, shop_title_image;//店铺图标
    private TextView title, right_text, shop_title, entershopbtn, shoptextcontent,address;//店铺名称,进店,//店铺简介
    private LinearLayoutManager manager;
    private TextView goodscontenttext, shop_goods_juli;
    private Context context;
    private String roomtypeid;
    private TextView tv_alongbuy_price, roomprice, roomtypename, kuchun_tv;
    private Banner banner;
    private ShopRoomBean roomBean;
    private LinearLayout ll_bottom_gohome, ll_bottom_kefu, ll_bottom_shareweixing, ll_bottom_doublebuy;
    /**
     * Chosen check-in moment, starting at the time the activity is created. The date picker sets
     * only its date fields, the time picker sets hour, minute and second, and the clear action
     * wipes it. Because it is a field rather than popup state, a choice survives closing and
     * reopening the popup.
     */
    private Calendar calendarstart = Calendar.getInstance(Locale.CHINA);
    /**
     * Computed once, when the activity object is created: current time plus 30 * 1000 ms. It is
     * the date picker's minimum and the base of its 15-day maximum, and it does not advance while
     * the page stays open.
     */
    private long timeInMillis_start = Calendar.getInstance(Locale.CHINESE).getTimeInMillis() + 30 * 1000;//最早可选的入住时间
    /**
     * Set by the clear action and reset by either picker. Submission is refused while it is true,
     * so a cleared calendar's default field values are never sent as the check-in time.
     */
    private boolean starttimeCleared = false;//入住时间已清除且未重新选择


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_order_room);
        context = PreOrderRoomActivity.this;
        // This id is the only input for getData and is sent again as roomtypeid when an order is
        // placed.
        roomtypeid = getIntent().getStringExtra("roomtypeid");
        // findview must run first because bindDatatoView writes into the view fields it assigns.
        findview();
        getData();
    }

    private void getData() {
        PostRequest<String> request = OkGo.<String>post("https://www.roomshop.example/android/hotel/getroomtypeinfor.php?action=getroomtypeinfor")//
                .params("roomtypeid", roomtypeid);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A reply of 20 characters or fewer is read as "room offline or deleted": a toast
                // is shown and the page closes. Anything longer is parsed as room data.
                if (response.body().length() > 20) {
                    bindDatatoView(response.body());
                } else {
                    Toast.makeText(context, "此房已下线或删除", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

    }

    private void bindDatatoView(String body) {
        roomBean = ShopRoomBean.objectFromData(body);
        // roomimages holds relative paths separated by '|', which is escaped because split takes a
        // regex. Each path gets the site root prepended, so "a.jpg|b.jpg" becomes two absolute
        // URLs.
        String[] imageArray = roomBean.roomimages.split("\\|");
        for (int i = 0; i < imageArray.length; i++) {
            imageArray[i] = "https://www.roomshop.example/" + imageArray[i];
        }
        final ArrayList<String> imageUrls = new ArrayList<>(Arrays.asList(imageArray));
        String imgUrlstring_only_first = imageUrls.get(0);
        // The banner rotates every 4000 ms and loads each URL through GlideImageLoader.
        banner.setImages(imageUrls)
                .setDelayTime(4000)
                .setImageLoader(new GlideImageLoader())
                .start();

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The tapped index and the same URL list open the full-screen pager at that
                // picture.
                imageBrower(position, imageUrls);
            }
        });

        // Replaces the placeholder title set in findview with the URL-decoded shop name, a dot,
        // and the room type.
        title.setText(Uri.decode(roomBean.name)+"."+roomBean.roomtype);
        kuchun_tv.setText("剩余:"+roomBean.onlineroomshu+"间");
        roomprice.setText(roomBean.price+"元每晚");
        roomtypename.setText(roomBean.roomtype);
        goodscontenttext.setText(roomBean.roominformation);

        // Shop head image is center-cropped, falls back to the logo drawable on error, and is
        // requested at high priority. Tapping it opens the shop home with shopid as a string.
        Glide.with(this)
                .load("https://www.roomshop.example/" + roomBean.headimg)
                .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                .into(shop_title_image);

        shop_title_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(context, ShopHomeActivity.class);
                intent1.putExtra("shopid", roomBean.shopid);
                context.startActivity(intent1);
            }
        });


        shop_title.setText(Uri.decode(roomBean.name));
        // Distance is computed from the user's cached longitude and latitude to the room's
        // coordinates, each pair passed longitude first.
        String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), roomBean.longitude, roomBean.latitude);
        shop_goods_juli.setText("距我"+xtoy);
        address.setText(roomBean.address);

        shop_goods_juli.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//点击距离跳到ShowLocationMapActivity，可显示地图
                Intent intent = new Intent(context, ShowLocationMapActivity.class);
                // shopid, latitude and longitude are parsed with Double.parseDouble only when
                // tapped, so a non-numeric value throws NumberFormatException at that moment. Here
                // shopid travels as a double, unlike the shop-home intents that pass the raw
                // string.
                intent.putExtra("shopid", Double.parseDouble(roomBean.shopid));
                intent.putExtra("lat", Double.parseDouble(roomBean.latitude));// 纬度
                intent.putExtra("lng", Double.parseDouble(roomBean.longitude));// 经度
                intent.putExtra("headimg", "https://www.roomshop.example/" + roomBean.headimg);
                context.startActivity(intent);
            }
        });
        //地址
        address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowLocationMapActivity.class);
                intent.putExtra("shopid", Double.parseDouble(roomBean.shopid));
                intent.putExtra("lat", Double.parseDouble(roomBean.latitude));// 纬度
                intent.putExtra("lng", Double.parseDouble(roomBean.longitude));// 经度
                intent.putExtra("headimg", "https://www.roomshop.example/" + roomBean.headimg);
                context.startActivity(intent);
            }
        });
        entershopbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + roomBean.phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        shoptextcontent.setText(Uri.decode(roomBean.information));


        // Price appears twice: here as "¥price/夜" in the bottom bar and above as "price元每晚".
        tv_alongbuy_price.setText("¥" + roomBean.price + "/夜");//每晚价格

        // 底部按钮
        //首页按钮
        ll_bottom_gohome.setOnClickListener(new View.OnClickListener() {//首页
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(context, ShopHomeActivity.class);
                intent1.putExtra("shopid", roomBean.shopid);
                context.startActivity(intent1);
            }
        });
        //客服按钮
        ll_bottom_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", roomBean.userid);
                context.startActivity(intent);
            }
        });
        //马上订房
        ll_bottom_doublebuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopseletservice();
            }
        });
    }

    /**
     * Builds a new PopupWindow and inflates fresh input fields on every call; only calendarstart
     * and starttimeCleared carry over between openings.
     */
    private void showPopseletservice() {
        PopupWindow mPopupWindow;
        mPopupWindow = new PopupWindow(context);
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_dinghotelroom, null);

        final TextView close_popupwindows = (TextView) view.findViewById(R.id.closepopwindowicon);
        final EditText beizhu = (EditText) view.findViewById(R.id.etbeizhu);
        final EditText daylong = (EditText) view.findViewById(R.id.daylong);

        final TextView starttime = (TextView) view.findViewById(R.id.starttime);
        TextView setdatestart = (TextView) view.findViewById(R.id.setdatestart);
        TextView settimestart = (TextView) view.findViewById(R.id.settimestart);
        TextView cleartimestart = (TextView) view.findViewById(R.id.cleartimestart);

        Button btn_preorderandpay = (Button) view.findViewById(R.id.btn_preorderandpay);


        mPopupWindow.setContentView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is 70% of the screen height, e.g. 1920 px gives (int) 1344.0 = 1344 px.
        mPopupWindow.setHeight((int) (ScreenSizeUtils.getInstance(context).getScreenHeight() * 0.7));
        // A background drawable (color 0, fully transparent) is set so that focus plus outside
        // touch can dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setAnimationStyle(R.style.pop_anim);
        // 使其聚集
        mPopupWindow.setFocusable(true);
        // 设置允许在外点击消失
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 关闭时恢复背景透明度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // Anchored to the root layout_main at the bottom with zero offsets.
        mPopupWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
        //设置背景半透明
        if (mPopupWindow.isShowing()) {
            backgroundAlpha(0.3f);
        } else {
            backgroundAlpha(1.0f);
        }
        close_popupwindows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        btn_preorderandpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String days = daylong.getText().toString().trim();
                String remarkText = beizhu.getText().toString().trim();
                // Rejects an empty field, a value above 31, or zero; "7" passes, "32" and "0" are
                // refused. The check parses the text twice with Integer.parseInt.
                if(TextUtils.isEmpty(days)||Integer.parseInt(days)>31||Integer.parseInt(days)==0){
                    Toast.makeText(context,"入住时长不正确",Toast.LENGTH_SHORT).show();
                    daylong.setFocusable(true);
                    return;
                }
                // Blocks submission after the clear action until a date or time is picked again.
                if (starttimeCleared) {
                    Toast.makeText(context, "请选择入住时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The calendar is formatted as wall-clock text in GMT+8, then Timestamp.valueOf
                // reads that text in the device's default zone. The pair yields the calendar's own
                // instant when the device zone is GMT+8; the result is divided by 1000 into Unix
                // seconds and narrowed to int.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                String time = df.format(calendarstart.getTime());
                int times=(int)(Timestamp.valueOf(time).getTime()/1000);

               // Order request carries the room type id, nights as entered text, check-in seconds
               // as toshoptime, and the remark as beizhu.
               PostRequest<String>request= OkGo.<String>post("https://www.roomshop.example/android/hotel/orderandpay.php?action=orderandpay")
                        .tag(this)
                        .params("roomtypeid", roomtypeid)
                        .params("days", days)
                       .params("toshoptime", times)
                       .params("beizhu", remarkText);

                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        String strreturn = response.body();
                        // A reply that is a positive integer is the new order id; it is cached
                        // under "oid" and used for the payment request. "-9" means out of stock.
                        // Any other reply is ignored and the popup stays open.
                        if(Utils.isString2int(strreturn)&&Integer.parseInt(strreturn)>0){
                            CacheUtils.putString(context, "oid", strreturn);
                            // Second request asks for the payment parameters of that order id.
                            PostRequest<String> request = OkGo.<String>post("https://www.roomshop.example/android/hotel/orderandpaying.php?action=orderandpaying")
                                    .tag(this)
                                    .params("oid", strreturn);
                            request.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    // A reply longer than 20 characters is handed to
                                    // WXAppStartPay, "payfrom" is cached as "orderroom", and the
                                    // activity closes. A shorter reply does nothing.
                                    if (response.body().length() > 20) {
                                        WXAppStartPay.proceedData(context, response.body());
                                        CacheUtils.putString(context, "payfrom", "orderroom");
                                        finish();
                                    }

                                }
                            });

                        }else if(strreturn.equals("-9")){
                            Toast.makeText(context,"库存不足,下单失败,不能购买",Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        });
        setdatestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示日期 时间 对话框
                DatePickerDialog   datePickerDialog= new DatePickerDialog(
                        PreOrderRoomActivity.this,DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int month,
                                          int dayOfMonth) {
                        // Only year, month and day change, so a time picked earlier is kept.
                        calendarstart.set(Calendar.YEAR, year);
                        calendarstart.set(Calendar.MONTH, month);
                        calendarstart.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                        starttimeCleared = false;
                        starttime.setText(DateFormat.getDateTimeInstance()
                                .format(calendarstart.getTime()));

                    }
                }, calendarstart.get(Calendar.YEAR), // 传入年份
                        calendarstart.get(Calendar.MONTH), // 传入月份
                        calendarstart.get(Calendar.DAY_OF_MONTH)); // 传入天数
               // Allowed range runs from timeInMillis_start to 15 days later. 15 * 86400000 =
               // 1,296,000,000 ms, below the int limit of 2,147,483,647, so the int product does
               // not overflow before being added to the long.
               datePickerDialog.getDatePicker().setMinDate(timeInMillis_start);
               datePickerDialog.getDatePicker().setMaxDate(timeInMillis_start + 15*86400000);
               datePickerDialog.show();
                // show() does not block, so this runs at once and displays the current calendar
                // value before any pick.
                starttime.setText(DateFormat.getDateTimeInstance()
                        .format(calendarstart.getTime()));
            }
        });

        settimestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        context,TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view,
                                          int hourOfDay, int minute) {
                        // A calendar earlier than now (for example after clear(), which resets it
                        // to the epoch) is first moved to the current moment, so the chosen hour
                        // and minute land on today's date.
                        if(calendarstart.getTimeInMillis()<Calendar.getInstance(Locale.CHINESE).getTimeInMillis()){
                            calendarstart.setTimeInMillis(Calendar.getInstance(Locale.CHINESE).getTimeInMillis());
                        }
                        calendarstart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendarstart.set(Calendar.MINUTE, minute);
                        calendarstart.set(Calendar.SECOND, 0);
                        starttimeCleared = false;
                        starttime.setText(DateFormat.getDateTimeInstance()
                                .format(calendarstart.getTime()));
                    }
                },
                        calendarstart.get(Calendar.HOUR_OF_DAY), // 传入小时
                        calendarstart.get(Calendar.MINUTE), true); // 传入分钟和true表示24小时
                timePickerDialog.show();
                starttime.setText(DateFormat.getDateTimeInstance()
                        .format(calendarstart.getTime()));

            }
        });

        cleartimestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starttime.setText("");
                // clear() unsets every field; the flag keeps this state from being submitted.
                calendarstart.clear();
                starttimeCleared = true;
            }
        });

    }

    /**
     * 设置背景半透明
     *
     * @param bgAlpha 背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window and adds FLAG_DIM_BEHIND. The flag is
        // added on every call, including the restore to 1, and is never removed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void findview() {

        // Back arrow simply closes the page.
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("房间详情");
        right_text = (TextView) findViewById(R.id.right_submit_text);
        right_text.setText("菜单");
        // Alpha 0 hides the "菜单" text while it still takes its place in the layout.
        right_text.setAlpha(0);


        // 商品属性
        banner = (Banner) findViewById(R.id.banner);


        roomprice = (TextView) findViewById(R.id.roomprice);
        roomtypename = (TextView) findViewById(R.id.roomtypename);
        kuchun_tv = (TextView) findViewById(R.id.kuchun_tv);
        goodscontenttext = (TextView) findViewById(R.id.goodscontenttext);
        tv_alongbuy_price = (TextView) findViewById(R.id.tv_alongbuy_price);

        // 店铺属性

        shop_title_image = (ImageView) findViewById(R.id.shop_title_image);
        shop_title = (TextView) findViewById(R.id.shop_title);
        shop_goods_juli = (TextView) findViewById(R.id.shop_goods_juli);
        entershopbtn = (TextView) findViewById(R.id.entershopbtn);
        shoptextcontent = (TextView) findViewById(R.id.shoptextcontent);


        // 底部按钮
        ll_bottom_gohome = (LinearLayout) findViewById(R.id.ll_bottom_gohome);
        ll_bottom_kefu = (LinearLayout) findViewById(R.id.ll_bottom_kefu);
        ll_bottom_doublebuy = (LinearLayout) findViewById(R.id.ll_bottom_doublebuy);//马上订房


        address=(TextView)findViewById(R.id.address);
    }


    /**
     * Adapts the Banner's image loader to Glide; path is one of the absolute URL strings from
     * bindDatatoView.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     * Sends the whole URL list and the tapped index under "image_urls" and "image_index", so the
     * pager can open at the chosen picture and swipe to the others.
     */
    public void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // 图片url,图片的总数是动态拼接的
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}
