/*
 * Builds a new coupon for one shop: the user fills in text fields, may pick a start date and time
 * and a background image, and the form is checked and posted to the server. The background image
 * is picked in a gallery, uploaded as soon as it returns, and the server's answer is kept in
 * customer_headimg_url, which the later submit sends as the background. The date, time and clear
 * controls all edit the shared calendarstart, and uploadData turns it into whole seconds when
 * sending. The server's reply to the submit decides the next screen: login again, the new coupon,
 * the shop editor, or just closing.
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
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.shop.UpdateShopActiviy;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreateKaQuanActivity extends Activity {

    private Context context;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private TextView kaquan_name;
    private TextView quan_money;
    private TextView id_minmoney;
    private TextView id_amount;
    private TextView id_goodstype;
    private TextView starttime;
    private TextView setdatestart;
    private TextView settimestart;
    private TextView cleartimestart;
    private TextView longdays;
    private ImageView id_quan_bg;
    private TextView beizhu;
    private Button btn_newkaquan;
    private TextView tv_wordnum;
    /**
     * Holds the chosen start moment, sent as seconds on submit; with the start-time label empty
     * the coupon starts at the moment of submitting.
     */
    private Calendar calendarstart = Calendar.getInstance(Locale.CHINA);
    /**
     * Computed once, when the activity object is built, as that moment plus 30 seconds; the date
     * picker's lower and upper bounds both come from it, so they do not move forward while the
     * screen stays open.
     */
    private long timeInMillis_start = Calendar.getInstance(Locale.CHINESE).getTimeInMillis() + 1000 * 30;
    /**
     * Replaced by the picker's result in onActivityResult; only its first entry is used.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Server reply from the background-image upload; it stays null until an upload succeeds and is
     * sent as the background parameter on submit.
     */
    private String customer_headimg_url;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ka_quan);
        context = this;
        // Forwarded with the submit and again to KaQuanActivity on success; getStringExtra gives
        // null when the extra is absent.
        shopid = getIntent().getStringExtra("shopid");
        // Must run before setlistener and pickdatetime, which attach listeners to the views this
        // call looks up.
        findview();
        setlistener();
        pickdatetime();
    }

    private void setlistener() {
        btn_newkaquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });
        // Opens the gallery for exactly one compressed image, with a camera option; the choice
        // comes back through onActivityResult under CHOOSE_REQUEST.
        id_quan_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调图库
                PictureSelector.create(CreateKaQuanActivity.this)
                        .openGallery(PictureMimeType.ofImage())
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
        beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from 1024 as the note grows; for example, 24 characters shows 1000
                // left.
                tv_wordnum.setText("还可输入" + (1024 - s.length()) + "个字");
            }
        });
    }

    /**
     * Reads and trims every field, then checks name, face value, minimum spend, issue count and
     * duration in that order; the first failing check shows a toast, calls setFocusable on that
     * field and returns without any request. Only when all pass is the start time worked out and
     * the coupon posted.
     */
    private void uploadData() {
        String kaquanname = kaquan_name.getText().toString().trim();
        String money = quan_money.getText().toString().trim();
        String minmoney = id_minmoney.getText().toString().trim();
        String amount = id_amount.getText().toString().trim();
        String startime = starttime.getText().toString().trim();
        String longday = longdays.getText().toString().trim();
        String quanbeizhu = beizhu.getText().toString().trim();
        String goodstype = id_goodstype.getText().toString().trim();
        // The name must be 2 to 5 characters after trimming: "A" and a six-character name are both
        // rejected.
        if (TextUtils.isEmpty(kaquanname) || kaquanname.length() < 2 || kaquanname.length() > 5) {
            Toast.makeText(context, "名称不能为空或太短太长", Toast.LENGTH_SHORT).show();
            kaquan_name.setFocusable(true);
            return;
        } else if (TextUtils.isEmpty(money) || money.length() < 1 || money.length() > 5
                || (Utils.isString2int(money) && (Integer.parseInt(money) < 1 || Integer.parseInt(money) > 99999))) {
            Toast.makeText(context, "优惠券面值应在1~10W以内", Toast.LENGTH_SHORT).show();
            quan_money.setFocusable(true);
            return;
        } else if (TextUtils.isEmpty(minmoney) || minmoney.length() < 0 || minmoney.length() > 6
                || (Utils.isString2int(minmoney) && (Integer.parseInt(minmoney) < 0 || Integer.parseInt(minmoney) > 999999))) {
            Toast.makeText(context, "最低消费额应在0~100W以内", Toast.LENGTH_SHORT).show();
            id_minmoney.setFocusable(true);
            return;
        } else if (TextUtils.isEmpty(amount) || amount.length() < 0 || amount.length() > 5
                || (Utils.isString2int(amount) && (Integer.parseInt(amount) < 1 || Integer.parseInt(amount) > 99999))) {
            Toast.makeText(context, "优惠券发行数应在0~10W以内", Toast.LENGTH_SHORT).show();
            id_amount.setFocusable(true);
            return;
        } else {
            LogUtil.e(longday);
            // Duration in days: up to 3 characters and, when it parses, from 1 to 365, so "366" is
            // rejected.
            if (TextUtils.isEmpty(longday) || longday.length() < 1 || longday.length() > 3
                    || (Utils.isString2int(longday) && (Integer.parseInt(longday) < 1 || Integer.parseInt(longday) > 365))) {
                Toast.makeText(context, "优惠时长应在1~365天以内", Toast.LENGTH_SHORT).show();
                longdays.setFocusable(true);
                return;
            } else {
                // 开始时间
                if (TextUtils.isEmpty(startime)) calendarstart.setTimeInMillis(System.currentTimeMillis());
                // Milliseconds are divided by 1000 and cast to int to send seconds; for example
                // 1,700,000,000,000 ms becomes 1,700,000,000, which fits in an int. When the label
                // is not empty, whatever calendarstart holds is sent.
                int times = (int) (calendarstart.getTimeInMillis() / 1000);
                // 提交新卡券
                OkGo.<String>post("https://www.coupon-shop.example/android/kaquan/addkaquanAct.php?action=addkaquanAct")
                        .params("shopid", shopid)
                        .params("kaquanname", kaquanname)
                        .params("money", money)
                        .params("goodstype", goodstype)
                        .params("minmoney", minmoney)
                        .params("amount", amount)
                        .params("beizhu", quanbeizhu)
                        .params("background", customer_headimg_url)
                        .params("starttime", times)
                        .params("longdays", longday)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                LogUtil.e(body);
                                if (Utils.isString2int(body) && Integer.parseInt(body) < 0) {
                                    // A negative reply starts the WeChat login helper and closes
                                    // this screen.
                                    new LoginWithWeixin(context).login();
                                    finish();
                                } else if (Utils.isString2int(body) && Integer.parseInt(body) > 0) {
                                    // A positive reply is the new coupon's id, passed on as the
                                    // kaid extra, still as a string, together with the shop id.
                                    Intent intent = new Intent(context, KaQuanActivity.class);
                                    intent.putExtra("shopid", shopid);
                                    intent.putExtra("kaid", body);
                                    startActivity(intent);
                                    finish();
                                } else if ("0".equals(body)) {
                                    Toast.makeText(context, "添加新卡券失败", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if ("updateshop".equals(response.body())) {
                                    Toast.makeText(context, "请先更新店铺信息再添加卡券", Toast.LENGTH_SHORT).show();
                                    // The shop must be updated first; the shop editor opens
                                    // without a shop id extra.
                                    Intent intent = new Intent(context, UpdateShopActiviy.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Looks up all views and sets up the title bar: the back arrow closes the screen, search is
     * hidden, and the right-hand text is made fully transparent with alpha 0, which keeps its
     * space in the layout.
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
        title.setText("添加新的卡券");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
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
        btn_newkaquan = (Button) findViewById(R.id.btn_newkaquan);
        tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);
        id_goodstype = (TextView) findViewById(R.id.id_goodstype);
    }


    /**
     * Attaches the date, time and clear handlers, which all write calendarstart and the start-time
     * label.
     */
    private void pickdatetime() {
        // 拾取日期
        setdatestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on calendarstart's current date, and onDateSet changes only
                // year, month and day, so an hour and minute chosen earlier are kept.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendarstart.set(Calendar.YEAR, year);
                        calendarstart.set(Calendar.MONTH, month);
                        calendarstart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        starttime.setText(DateFormat.getDateTimeInstance().format(calendarstart.getTime()));
                    }
                }, calendarstart.get(Calendar.YEAR), calendarstart.get(Calendar.MONTH), calendarstart.get(Calendar.DAY_OF_MONTH));
                // 以毫秒为单位，可选范围为当前时间30秒后起15天内
                datePickerDialog.getDatePicker().setMinDate(timeInMillis_start);
                // Fifteen days is 1000 × 60 × 60 × 24 × 15 = 1,296,000,000 ms, which still fits in
                // int arithmetic before being added to the long base.
                datePickerDialog.getDatePicker().setMaxDate(timeInMillis_start + 1000 * 60 * 60 * 24 * 15);
                datePickerDialog.show();
                // Runs as soon as the dialog opens, before any choice, so a non-empty label shows
                // the current calendarstart value until onDateSet replaces it.
                if (!TextUtils.isEmpty(starttime.getText()))
                    starttime.setText(DateFormat.getDateTimeInstance().format(calendarstart.getTime()));
            }
        });
        // 拾取时间
        settimestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the 24-hour clock (the final true) and opens on calendarstart's hour and
                // minute.
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // 如果当前时间早于系统时间，则重设置为系统时间
                        if (calendarstart.getTimeInMillis() < Calendar.getInstance(Locale.CHINESE).getTimeInMillis())
                            calendarstart.setTimeInMillis(Calendar.getInstance(Locale.CHINESE).getTimeInMillis());
                        // The check above compares the old value, and the chosen hour and minute
                        // then overwrite those of the result, keeping its date. For example, with
                        // calendarstart on yesterday 09:00 and now at 14:30 today, the value is
                        // first moved to today 14:30, and choosing 10:15 gives today 10:15:00.
                        calendarstart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendarstart.set(Calendar.MINUTE, minute);
                        calendarstart.set(Calendar.SECOND, 0);
                        starttime.setText(DateFormat.getDateTimeInstance().format(calendarstart.getTime()));
                    }
                }, calendarstart.get(Calendar.HOUR_OF_DAY),
                        calendarstart.get(Calendar.MINUTE),
                        true);
                timePickerDialog.show();
                if (!TextUtils.isEmpty(starttime.getText()))
                    starttime.setText(DateFormat.getDateTimeInstance().format(calendarstart.getTime()));
            }
        });
        // 清空日期
        cleartimestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the label is what makes submit use the current moment, whatever
                // calendarstart holds.
                starttime.setText("");
                // Unsets every calendar field; with the label empty, a later submit starts the
                // coupon at that moment.
                calendarstart.clear();
            }
        });
    }


    /**
     * Only RESULT_OK results are handled, so a cancelled picker leaves the background image
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Matches forResult(PictureConfig.CHOOSE_REQUEST) in the background-image picker.
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    if (data != null) {
                        // The picker is limited to one image, so index 0 is the chosen one and its
                        // compressed path is the one used.
                        selectList = PictureSelector.obtainMultipleResult(data);
                        LogUtil.e(selectList.get(0).getCompressPath());
                        try {
                            // PictureUtil turns the compressed image into a file path, which is
                            // uploaded straight away; an IOException is printed and the previous
                            // background value stays.
                            String headimg = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                            PostRequest<String> request = OkGo.post("https://www.coupon-shop.example/android/uploadqunheadimg.php?action=newqun");
                            request.params("headimg", new File(headimg));
                            request.execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    // The upload can finish after the screen is closed, and Glide
                                    // rejects a destroyed activity, so the result is dropped then.
                                    if (isDestroyed()) return;
                                    // The body is a path relative to the site root; it is kept for
                                    // submit and joined to the root here to show a preview, with
                                    // the logo as the error image.
                                    customer_headimg_url = response.body();
                                    LogUtil.e(customer_headimg_url + "     -----------");
                                    Glide.with(context)
                                            .load("https://www.coupon-shop.example/" + customer_headimg_url)
                                            .apply(new RequestOptions()
                                                    .centerCrop()
                                                    .error(R.drawable.logo).priority(Priority.HIGH))
                                            .into(id_quan_bg);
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
}
