/*
 * Loads one existing coupon from the server by shop id and coupon id and fills an edit form with
 * it. The user can change the start date and time and the background image, then submit. onCreate
 * binds the views, starts the asynchronous load and attaches the handlers; binddata fills the form
 * only when the load response arrives. calendarstart is the one start instant that the load, both
 * pickers, the clear button and uploadData all read or write. customer_headimg_url is set only by
 * the image upload in onActivityResult, and uploadData later sends it as the coupon background.
 */
package com.valtavel.wanbaowang.kaquan.shop;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.kaquan.KaQuanActivity;
import com.valtavel.wanbaowang.kaquan.beans.KaQuanBean;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UpdateKaQuanActivity extends Activity {
    private Context context;
    private ImageView backLeft, search, id_quan_bg;
    private TextView title, right_text, tv_wordnum;
    private String shopid;
    private TextView kaquan_name, quan_money, id_minmoney, id_amount, beizhu, id_goodstype;
    private TextView starttime, setdatestart, settimestart, cleartimestart;
    private Button btn_newkaquan;
    /**
     * Stays null until an image upload response arrives; uploadData passes it as the background
     * parameter either way.
     */
    private String customer_headimg_url;  //背景图片的url
    /**
     * Replaced by the picker result in onActivityResult; only its first entry is ever read.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Start instant of the coupon. binddata loads it from the server, the date and time pickers
     * edit it, the clear button clears it, and uploadData converts it to seconds.
     */
    private Calendar calendarstart = Calendar.getInstance(Locale.CHINA);
    //系统当前的毫秒数
    private long timeInMillis_start = Calendar.getInstance(Locale.CHINESE).getTimeInMillis() + 30000;
    private TextView longdays;
    /**
     * Coupon id from the launching intent; it is sent with both the load and update requests and
     * forwarded to KaQuanActivity on success.
     */
    private String kaid;
    /**
     * Null until the load response is parsed in binddata.
     */
    private KaQuanBean kaQuanBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_ka_quan);
        context = this;
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        kaid = intent.getStringExtra("kaid");
        findview();
        getData();
        setlistener();
        pickdatetime();
    }

    /**
     * Posts shopid and kaid and handles only the success callback. A body longer than 20
     * characters is treated as the coupon data. Anything shorter, such as "0", is treated as a
     * deleted coupon and closes the screen.
     */
    private void getData() {
        String url = "https://www.coupon-shop.example/android/kaquan/getkaquanbykaid.php?action=getkaquanbykaid";
        PostRequest<String> postRequest = OkGo.post(url);
        postRequest
                .params("shopid", shopid)
                .params("kaid", kaid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The response can arrive after the activity has been destroyed; returning
                        // here avoids touching its views or showing a toast.
                        if (isDestroyed()) return;
                        //拿到卡券详细数据
                        String body = response.body();
                        LogUtil.e(body);
                        if (response.body().length() > 20) {
                            binddata(body);
                        } else {
                            //数据为空
                            Toast.makeText(context, "此卡券可能已被删除,不存在了", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    private void binddata(String body) {
        // Fills the form; calendarstart takes the loaded start, which uploadData sends unless the
        // pickers change it.
        kaQuanBean = KaQuanBean.objectFromData(body);
        // The server sends starttime as seconds in text, so it is multiplied by 1000 for the
        // calendar. For example, "1700000000" becomes 1,700,000,000,000 ms. Non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        calendarstart.setTimeInMillis(Long.parseLong(kaQuanBean.starttime) * 1000);
        kaquan_name.setText(kaQuanBean.kaquanname);
        quan_money.setText(kaQuanBean.money);
        id_goodstype.setText(kaQuanBean.goodstype);
        id_minmoney.setText(kaQuanBean.minmoney);
        id_amount.setText(kaQuanBean.amount);
        starttime.setText(Utils.getFormatedDateTime2(kaQuanBean.starttime));
        // The duration in whole days is the difference in seconds divided by 86,400, with integer
        // division. For example, a start of 1,700,000,000 and an end of 1,700,864,000 give 864,000
        // s, which is 10 days. A span of 1.5 days shows as 1.
        longdays.setText((Integer.parseInt(kaQuanBean.endtime) - Integer.parseInt(kaQuanBean.starttime)) / 60 / 60 / 24 + "");
        // The stored background is a path relative to the site root. When it is empty the layout's
        // default image stays, and a failed load shows the logo drawable instead.
        if (!TextUtils.isEmpty(kaQuanBean.background)) {
            Glide.with(context).load("https://www.coupon-shop.example/" + kaQuanBean.background)
                    .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                    .into(id_quan_bg);
        }

        beizhu.setText(kaQuanBean.beizhu);
    }

    /**
     * Attaches three handlers: submit runs uploadData, tapping the background opens the image
     * picker, and the remarks watcher keeps the remaining-character label current.
     */
    private void setlistener() {
        btn_newkaquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });
        id_quan_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single mode with a minimum and maximum of one image. The choice comes back
                // through onActivityResult under PictureConfig.CHOOSE_REQUEST. compress(true) is
                // what gives the result a compressed path for the upload step.
                PictureSelector.create(UpdateKaQuanActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)//图片列表点击动画
                        .compress(true)
                        .synOrAsy(true)//同步true或异步false 压缩 默认同步
                        .glideOverride(160, 160)// 长宽
                        .isGif(true)//是否支持动图
                        .openClickSound(true)// 是否播放拍照按钮音乐 true or false
                        .minimumCompressSize(100)// 图片小于多少kb不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);  //打开选择,返回值为LocalMedia 的 数据
            }
        });
        beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //s:输入结束呈现在输入框中的信息
                tv_wordnum.setText("还可输入" + (1024 - s.length()) + "个字");
            }
        });
    }

    /**
     * Checks the fields in a fixed order: name, face value, minimum spend, issue amount, then
     * duration in days. The first failure shows its toast, marks that field focusable and sends
     * nothing. Goods type and remarks are sent without any check. Only when every check passes is
     * the update request posted.
     */
    private void uploadData() {
        //检测数据有效性
        String kaquan_namestr = kaquan_name.getText().toString().trim();
        String quan_moneystr = quan_money.getText().toString().trim();
        String id_goodstypestr = id_goodstype.getText().toString().trim();
        String id_minmoneystr = id_minmoney.getText().toString().trim();
        String id_amountstr = id_amount.getText().toString().trim();
        String starttimestr = starttime.getText().toString().trim();
        String longdaysstr = longdays.getText().toString().trim();
        String beizhustr = beizhu.getText().toString().trim();
        //名称不为空并且有2-5位
        if (!TextUtils.isEmpty(kaquan_namestr) && kaquan_namestr.length() >= 2 && kaquan_namestr.length() <= 5) {
            // The face value must be 1 to 5 characters. When Utils.isString2int accepts the text,
            // its value must also be 1 to 99999. Text that it rejects passes on length alone.
            if (!TextUtils.isEmpty(quan_moneystr) && quan_moneystr.length() >= 1 && quan_moneystr.length() <= 5 && (!Utils.isString2int(quan_moneystr) || Integer.parseInt(quan_moneystr) >= 1 && Integer.parseInt(quan_moneystr) <= 99999)) {
                // The minimum spend may be up to 6 characters, and 0 to 999999 when it reads as an
                // integer. An empty field is rejected by isEmpty.
                if (!TextUtils.isEmpty(id_minmoneystr) && id_minmoneystr.length() >= 0 && id_minmoneystr.length() <= 6 && (!Utils.isString2int(id_minmoneystr) || Integer.parseInt(id_minmoneystr) >= 0 && Integer.parseInt(id_minmoneystr) <= 999999)) {
                    // The issue amount may be up to 5 characters, and 1 to 99999 when it reads as
                    // an integer.
                    if (!TextUtils.isEmpty(id_amountstr) && id_amountstr.length() >= 0 && id_amountstr.length() <= 5 && (!Utils.isString2int(id_amountstr) || Integer.parseInt(id_amountstr) >= 1 && Integer.parseInt(id_amountstr) <= 99999)) {

                        LogUtil.e(longdaysstr);
                        // The duration in days must be 1 to 3 characters and 1 to 365 as an
                        // integer. For example, "366" has three characters but fails the range.
                        if (!TextUtils.isEmpty(longdaysstr) && longdaysstr.length() >= 1 && longdaysstr.length() <= 3 && (!Utils.isString2int(longdaysstr) || Integer.parseInt(longdaysstr) >= 1 && Integer.parseInt(longdaysstr) <= 365)) {
                            //打印出开始时间
                            if (TextUtils.isEmpty(starttimestr)) calendarstart.setTimeInMillis(System.currentTimeMillis());
                            // This GMT+8 text only goes to the log; the value sent is derived from
                            // the calendar's instant below.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// HH表示24制小时
                            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            String format = df.format(calendarstart.getTime());
                            LogUtil.e(format + "  ****************************************");

                            // Seconds since the epoch of calendarstart's instant (the GMT+8 text is
                            // only logged), narrowed to int; the server gets starttime in seconds,
                            // not milliseconds. For example, 1,700,000,000,000 ms becomes
                            // 1,700,000,000.
                            int timemillistamp = (int) (calendarstart.getTimeInMillis() / 1000);  //秒级别
                            LogUtil.e(timemillistamp + "  ****************************************");

                            String url = "https://www.coupon-shop.example/android/kaquan/updatekaquanAct.php?action=updatekaquanAct";
                            PostRequest<String> postRequest = OkGo.post(url);
                            // Sends the coupon id and shop id together with every form field.
                            // starttime goes as an int count of seconds, and longdays goes as the
                            // raw text that was checked above.
                            postRequest
                                    .params("kaid", kaid)
                                    .params("shopid", shopid)
                                    .params("kaquanname", kaquan_namestr)
                                    .params("money", quan_moneystr)
                                    .params("goodstype", id_goodstypestr)
                                    .params("minmoney", id_minmoneystr)
                                    .params("amount", id_amountstr)
                                    .params("beizhu", beizhustr)
                                    .params("background", customer_headimg_url)
                                    .params("starttime", timemillistamp)  //秒级别
                                    .params("longdays", longdaysstr)

                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            String body = response.body();
                                            LogUtil.e(body);
                                            //判断是否是请登录
                                            if (Utils.isString2int(body) && Integer.parseInt(body) < 0) {
                                                new LoginWithWeixin(context).login();
                                                finish();
                                            } else if (Utils.isString2int(body) && Integer.parseInt(body) > 0) {
                                                //更新卡券成功，进入卡券列表界面
                                                Intent intent = new Intent(context, KaQuanActivity.class);
                                                intent.putExtra("shopid", shopid);
                                                intent.putExtra("kaid", kaid);
                                                startActivity(intent);
                                                UpdateKaQuanActivity.this.finish();
                                            } else if ("0".equals(body)) {
                                                Toast.makeText(context, "更新卡券失败", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        }
                                    });

                        } else {
                            //在界面展示toast
                            Toast.makeText(context, "优惠时长应在1~365天以内", Toast.LENGTH_SHORT).show();
                            longdays.setFocusable(true);
                        }

                    } else {
                        //在界面展示toast
                        Toast.makeText(context, "优惠券发行数应在0~10W以内", Toast.LENGTH_SHORT).show();
                        id_amount.setFocusable(true);
                    }

                } else {
                    //在界面展示toast
                    Toast.makeText(context, "最低消费额应在0~100W以内", Toast.LENGTH_SHORT).show();
                    id_minmoney.setFocusable(true);
                }

            } else {
                //在界面展示toast
                Toast.makeText(context, "优惠券面值应在1~10W以内", Toast.LENGTH_SHORT).show();
                quan_money.setFocusable(true);
            }

        } else {
            //在界面展示toast
            Toast.makeText(context, "名称不能为空或太短太长", Toast.LENGTH_SHORT).show();
            kaquan_name.setFocusable(true);
        }
    }

    /**
     * Besides binding the views, it makes the back arrow close the screen and sets the title. It
     * hides the search icon, and alpha 0 makes the right-hand text invisible while it still takes
     * up its layout space.
     */
    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("更新卡券");
        //常量右上角
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        //右上角2，文字按钮
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setAlpha(0);

        kaquan_name = (TextView) findViewById(R.id.kaquan_name);
        quan_money = (TextView) findViewById(R.id.quan_money);
        id_minmoney = (TextView) findViewById(R.id.id_minmoney);
        id_amount = (TextView) findViewById(R.id.id_amount);
        starttime = (TextView) findViewById(R.id.starttime);
        setdatestart = (TextView) findViewById(R.id.setdatestart);
        settimestart = (TextView) findViewById(R.id.settimestart);
        cleartimestart = (TextView) findViewById(R.id.cleartimestart);
        longdays = (TextView) findViewById(R.id.longdays);
        id_quan_bg = (ImageView) findViewById(R.id.id_quan_bg);
        beizhu = (TextView) findViewById(R.id.beizhu);
        id_goodstype = (TextView) findViewById(R.id.id_goodstype);
        btn_newkaquan = (Button) findViewById(R.id.btn_newkaquan);
        tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);
    }

    //时间选择控件
    private void pickdatetime() {

        // The date dialog opens on calendarstart's date. Picking a date changes only the year,
        // month and day, so the hour and minute set earlier are kept. After the clear button,
        // calendarstart's fields read as 1970-01-01, so the dialog starts there and the min and
        // max dates limit what can be chosen.
        setdatestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new

                        DatePickerDialog(context,
                        5,  //主题
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                calendarstart.set(Calendar.YEAR, year);
                                // month ：0-11
                                calendarstart.set(Calendar.MONTH, month);
                                calendarstart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // The label uses the device's default date-time format. uploadData
                                // only checks whether the label is empty and never parses it, so
                                // the format does not affect what is sent.
                                starttime.setText(DateFormat.getDateTimeInstance().format(calendarstart.getTime()));
                            }
                        },
                        calendarstart.get(Calendar.YEAR), calendarstart.get(Calendar.MONTH),
                        calendarstart.get(Calendar.DAY_OF_MONTH));
                // The allowed range is timeInMillis_start to 15 days later. timeInMillis_start was
                // fixed 30 seconds after this activity object was created and does not move while
                // the screen stays open. 1000*60*60*24*15 is 1,296,000,000 and is computed in int,
                // which holds it. A span of 25 days (2,160,000,000) would exceed the int range.
                dialog.getDatePicker().
                        setMinDate(timeInMillis_start);

                //最多可选15天之后
                dialog.getDatePicker().
                        setMaxDate(timeInMillis_start + 1000 * 60 * 60 * 24 * 15);

                dialog.show();
                // This runs right after show(), before the user picks anything. Unless the label
                // was cleared, it shows the current calendarstart value until the listener sets it again.
                if (!TextUtils.isEmpty(starttime.getText()))
                    starttime.setText(DateFormat.getDateTimeInstance().format(calendarstart.getTime()));
            }
        });
        // The time dialog is 24-hour and opens on calendarstart's hour and minute. The
        // earlier-than-now check runs before the picked hour and minute are applied. So, with
        // calendarstart in the past, it first jumps to the current moment, and then the chosen
        // time is set on today's date. Picking 09:30 at 14:00 therefore gives today at 09:30.
        settimestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new

                        TimePickerDialog(
                        context, 5, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(
                            TimePicker view, int hourOfDay, int minute) {
                        //如果用户选择了时间不大于当前，则更改当前时间为当前
                        if (calendarstart.getTimeInMillis() < Calendar.getInstance(Locale.CHINESE).getTimeInMillis()) {
                            calendarstart.setTimeInMillis(Calendar.getInstance(Locale.CHINESE).getTimeInMillis());
                        }

                        calendarstart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendarstart.set(Calendar.MINUTE, minute);
                        // Zeroing the seconds makes the picked start fall exactly on the chosen
                        // minute once uploadData divides by 1000.
                        calendarstart.set(Calendar.SECOND, 0);
                        starttime.setText(DateFormat.getDateTimeInstance().format(calendarstart.getTime()));
                    }
                }, calendarstart
                        .

                                get(Calendar.HOUR_OF_DAY),

                        calendarstart
                                .

                                        get(Calendar.MINUTE),

                        true)

                        .

                                show();

                // Like the date handler, this runs as soon as show() returns and before any choice
                // is made. It refreshes a non-empty label from calendarstart's current value.
                if (!TextUtils.isEmpty(starttime.getText()))
                    starttime.setText(DateFormat.getDateTimeInstance().format(calendarstart.getTime()));
            }
        });
        cleartimestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starttime.setText("");
                // After clear() the label is empty, so uploadData starts the coupon at the
                // moment of submitting.
                calendarstart.clear();
            }
        });

    }

    //当有图片被选中时执行
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //非空判断很重要不然在下一步的getPath的时候会有空指针的异常
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST && data != null) {////来自相册图片选择结果回调
            //依赖API中的PictureSelector

            selectList = PictureSelector.obtainMultipleResult(data);//得到结果
            // Reading index 0 relies on the picker's minimum of one selected image.
            // getCompressPath is used because compression was turned on when the picker was
            // opened.
            LogUtil.e(selectList.get(0).getCompressPath());   //压缩后的路径

            try {
                // PictureUtil.bitmapToPath can throw IOException. In that case the catch below
                // prints the trace, no upload happens and customer_headimg_url keeps its previous
                // value.
                String headimgpath = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                //上传图片post请求
                String url = "https://www.coupon-shop.example/android/uploadqunheadimg.php?action=newqun";
                PostRequest<String> postRequest = OkGo.post(url);

                // Sent as a single file part named "headimg".
                postRequest.params("headimg", new File(headimgpath));  //上传单张

                postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The upload may finish after the screen has closed; returning here skips
                        // Glide and the view update.
                        if (isDestroyed()) return;
                        //正常回传数据
                        String body = response.body();
                        // The body is stored unchanged as a site-relative path. It is joined to
                        // the site root for display and sent as-is as background on submit.
                        customer_headimg_url = body;
                        LogUtil.e(customer_headimg_url + "     -----------");
                        Glide.with(context)
                                .load("https://www.coupon-shop.example/" + customer_headimg_url)
                                .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                                .into(id_quan_bg);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


}
