/*
 * Loads one existing goods record by the id passed in the starting intent, fills an edit form with
 * it, and posts the edited form back as a multipart request. onCreate binds the views first, then
 * fetches the record asynchronously, so bindData fills the form only when the response arrives.
 * The update button either uploads straight away or first asks whether newly picked images should
 * replace the old ones, turning each picked image into a file path for the upload. The calendar
 * field and the start-time label work as a pair: the label only says whether a start is set, and
 * the calendar supplies the instant that is sent.
 */
package com.valtavel.wanbaowang.market.goods;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.tabfragment.FullyGridLayoutManager;
import com.valtavel.wanbaowang.tabfragment.GridImageAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UpdateGoodsActivity extends Activity {
    private Context context;
    private EditText et_goodsname;
    private EditText et_shopprice;
    private EditText et_sellprice;
    private EditText et_small_sort;
    private EditText et_goods_comment;
    private Button btn_updategoods;
    private TextView title;
    private ImageView backLeft, saveRight;
    private RecyclerView goodsimages;
    private GridImageAdapter adapter;
    private Switch switch_waibai_goods;
    private Switch switch_waibai_foods;
    private Switch switch_chuxiao_goods;
    private EditText et_kuchunshu;
    /**
     * Read from the intent extra in onCreate, and used both in the fetch query string and as the
     * upload's goodsid parameter.
     */
    private String goodsid;
    private String goodsname;
    private String sort;
    private int sortid;
    private String kuchunshu;
    private String shopprice;
    private String sellprice;
    private String goods_comment;
    private int themeId = R.style.picture_default_style;
    /**
     * Images picked in the gallery. onActivityResult replaces the whole list, and the cancel
     * button in the confirm dialog empties it.
     */
    private List<LocalMedia> selectListimg = new ArrayList<>();
    /**
     * File paths that are attached to the upload. Only the confirm button in showcommondialog
     * fills this list, so picked images are sent only after that confirmation.
     */
    private List<String> tempUpLoadPhotos = new ArrayList<>();
    private String small_sort;
    private TextView userselectsort;
    private GoodsBean goodsBean;
    private TextView miaosa_starttime, setdate, settime, cleartime;
    /**
     * Shared by the date and time pickers and by uploadData. It starts at the moment the screen
     * was created, and bindData loads miaostarttime into it, so an untouched picker sends the
     * loaded start.
     */
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    private ProgressBar progressBar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_goods);
        context = this;
        // Comes straight from the extra, with no check, so a missing extra leaves it null for both
        // requests.
        goodsid = getIntent().getStringExtra("goodsid");
        LogUtil.e("    goodsid:   " + goodsid);
        // findView must run first, because every later step uses the view fields that it assigns.
        findView();
        getGoodsinfor();
        photoPicker();
        initData();
        pickdatetime();
    }


    /**
     * Wires the date, time and clear controls. All three edit the shared calendar and then refresh
     * or empty the label.
     */
    private void pickdatetime() {
        setdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's current date, which is either the loaded
                // start or the moment the screen was created.
                DatePickerDialog dig = new DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                updateTimeShow();
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), // 这里month相当于月份-1
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Both limits come from the current moment. The span is 1000*60*60*24*15 =
                // 1,296,000,000 ms, which still fits in an int (max 2,147,483,647), so the sum
                // stays correct.
                dig.getDatePicker().setMinDate(Calendar.getInstance(Locale.CHINESE).getTimeInMillis());// 可选日期为今天起15天内
                dig.getDatePicker().setMaxDate(Calendar.getInstance(Locale.CHINESE).getTimeInMillis() + (1000 * 60 * 60 * 24 * 15));
                dig.show();
                // Shows the calendar's current value at once when a start time is set, before the
                // dialog returns a choice.
                if (!TextUtils.isEmpty(miaosa_starttime.getText())) {
                    updateTimeShow();
                }
            }
        });

        settime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens in 24-hour mode on the calendar's current hour and minute.
                TimePickerDialog tpd = new TimePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                // Zeroes the seconds so the chosen time falls on a whole minute.
                                // Milliseconds are left alone, but uploadData divides by 1000,
                                // which drops them.
                                calendar.set(Calendar.SECOND, 0);
                                updateTimeShow();
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true);
                tpd.show();
                if (!TextUtils.isEmpty(miaosa_starttime.getText())) {
                    updateTimeShow();
                }
            }
        });
        cleartime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miaosa_starttime.setText("");
                // Resets every field to the epoch; with the label empty the next upload sends 0
                // instead of the calendar's previous value.
                calendar.clear();
            }
        });
    }

    /**
     * Formats the calendar in the device's default locale, for display only. uploadData never
     * parses this text and only checks whether it is empty.
     */
    private void updateTimeShow() {
        miaosa_starttime.setText(
                DateFormat
                        .getDateTimeInstance()
                        .format(calendar.getTime()));
    }

    /**
     * Returns -1 for text that is not a number, so the < 0.01 checks reject it. For example, "abc"
     * gives -1 and "0.005" gives 0.005, and both are rejected, while "0.01" passes.
     */
    private static double parsePrice(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * With no new images picked, the button uploads at once and sends only the text fields.
     * Otherwise it asks first whether the old images should be replaced.
     */
    private void initData() {

        btn_updategoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListimg.isEmpty()) {
                    uploadData();
                } else if (selectListimg.size() == 0) {
                    uploadData();
                } else {
                    showcommondialog();
                }


            }
        });

    }

    /**
     * The confirm button converts each picked image's compressed path through
     * PictureUtil.bitmapToPath and then uploads. An image whose conversion throws is only logged,
     * so fewer files than were picked may be sent. The cancel button drops the picks and refreshes
     * the grid, and nothing is uploaded.
     */
    private void showcommondialog() {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(context);
        normalDialog.setIcon(R.drawable.indicator_input_error);
        normalDialog.setTitle("确认要替换以前的图片?");
        normalDialog.setMessage("新图片将替换以前的图片，请确定；" +
                "如果不想替换，请取消!");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before refilling, so confirming more than once does not attach
                        // the same images twice.
                        tempUpLoadPhotos.clear();
                        for (int i = 0; i < selectListimg.size(); i++) {
                            try {
                                String tempName = PictureUtil.bitmapToPath(selectListimg.get(i).getCompressPath());
                                tempUpLoadPhotos.add(tempName);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        uploadData();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectListimg.clear();
                        tempUpLoadPhotos.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Reads and trims every field, then checks them in a fixed order. The first failing check
     * shows a toast, puts the cursor at the end of that field and returns without sending
     * anything.
     */
    private void uploadData() {
        goodsname = et_goodsname.getText().toString().trim();
        kuchunshu = et_kuchunshu.getText().toString().trim();
        shopprice = et_shopprice.getText().toString().trim();
        sellprice = et_sellprice.getText().toString().trim();
        String s = et_small_sort.getText().toString().trim();
        // Only input longer than one character goes through the three Utils helpers with ',' as
        // the separator. A single character, such as "a", is sent as an empty customeroption.
        if (!TextUtils.isEmpty(s) && (et_small_sort.getText().length() > 1)) {
            s = Utils.replaceBlank(s);
            s = Utils.removeRepeatChar(s, ',');
            small_sort = Utils.trimFirstAndLastChar(s, ',');
        } else {
            small_sort = "";
        }
        goods_comment = et_goods_comment.getText().toString().trim();
        // The name must have at least 3 characters after trimming, so "ab" is rejected.
        if (TextUtils.isEmpty(goodsname) || et_goodsname.getText().length() < 3) {
            Toast.makeText(context, "商品名称3-50个字以内", Toast.LENGTH_SHORT).show();
            et_goodsname.requestFocus();
            et_goodsname.setSelection(et_goodsname.getText().length());
        } else if (TextUtils.isEmpty(shopprice) || (parsePrice(shopprice) < 0.01)) {
            Toast.makeText(context, "单买价格不正确", Toast.LENGTH_SHORT).show();
            et_shopprice.requestFocus();
            et_shopprice.setSelection(et_shopprice.getText().length());
        } else if (TextUtils.isEmpty(sellprice) || (parsePrice(sellprice) < 0.01)) {
            Toast.makeText(context, "合买价格不正确", Toast.LENGTH_SHORT).show();
            et_sellprice.requestFocus();
            et_sellprice.setSelection(et_sellprice.getText().length());
        } else if (Double.parseDouble(shopprice) <= Double.parseDouble(sellprice)) {
            Toast.makeText(context, "合买价格应小于单买价格", Toast.LENGTH_SHORT).show();
            et_sellprice.requestFocus();
            et_sellprice.setSelection(et_sellprice.getText().length());
        } else {
            // This GMT+8 string feeds only the log line below. The request sends the epoch seconds
            // instead.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String time = df.format(calendar.getTime());
            LogUtil.e(time + "  ****************************************");
            // The calendar's own instant in seconds, or 0 with no start set, the value bindData
            // shows as an empty start time.
            int times = TextUtils.isEmpty(miaosa_starttime.getText()) ? 0 : (int) (calendar.getTimeInMillis() / 1000);
            LogUtil.e(times + "  ****************************************");
            LogUtil.e(shopprice + "             " + sellprice);

            // Shown while the request runs. Each of the two callbacks hides it again.
            progressBar1.setVisibility(View.VISIBLE);
            // tag(this) groups the request under this activity in OkGo. Each switch is sent as 1
            // when on and 0 when off.
            PostRequest<String> request = OkGo.<String>post("https://www.shop.example/android/market/updategoodsAct.php?action=updategoodsAct")
                    .tag(this)
                    .params("goodsid", goodsid)
                    .params("goodsname", goodsname)
                    .params("kuchunshu", kuchunshu)
                    .params("iswaimai", (switch_waibai_goods.isChecked()) ? 1 : 0)
                    .params("waimai", (switch_waibai_foods.isChecked()) ? 1 : 0)
                    .params("ischuxiaoping", (switch_chuxiao_goods.isChecked()) ? 1 : 0)
                    .params("miaostarttime", times)
                    .params("aloneprice", shopprice)
                    .params("alongprice", sellprice)
                    .params("customeroption", small_sort)
                    .params("goodscontent", goods_comment);
            // Each path that still exists is attached as "images" plus its list index. A skipped
            // entry leaves a gap: if only paths 0 and 2 exist, the parts are images0 and images2.
            if (tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty() && tempUpLoadPhotos.size() >= 1) {
                for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
                    if (tempUpLoadPhotos.get(i) != null && Utils.isFileExist(tempUpLoadPhotos.get(i))) {
                        request.params("images" + i, new File(tempUpLoadPhotos.get(i)));//这种方式为单个文件上传
                    }
                }
            }
            // A negative number sends the user to LoginWithWeixin and closes the screen. A
            // positive number is treated as the goods id and opens GoodsActivity with it. "0" and
            // "tooquickly" show a toast and close the screen. Any other body only hides the
            // progress bar and leaves the form open.
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String s = response.body();
                    progressBar1.setVisibility(View.GONE);
                    LogUtil.e(s);
                    if (Utils.isString2int(s) && (Integer.parseInt(s) < 0)) {
                        new LoginWithWeixin(context).login();
                        finish();
                    } else if (Utils.isString2int(s) && (Integer.parseInt(s) > 0)) {
                        Intent intent = new Intent(UpdateGoodsActivity.this, GoodsActivity.class);
                        intent.putExtra("goodsid", s);
                        startActivity(intent);
                        Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if ("0".equals(s)) {
                        Toast.makeText(context, "更新失败,请稍侯再试", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if ("tooquickly".equals(s)) {
                        Toast.makeText(context, "您更新的太快了,60秒后再试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                // Hides the progress bar and logs the exception. The form stays filled, so the
                // user can press update again.
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    progressBar1.setVisibility(View.GONE);
                    LogUtil.e(response.getException());
                }
            });
        }
    }


    /**
     * Fetches the record for goodsid. A negative number triggers login, 0 means the record was not
     * found, a body longer than 20 characters is bound to the form, and any other body closes the
     * screen.
     */
    private void getGoodsinfor() {
        OkGo.<String>get("https://www.shop.example/android/market/getGoodsInforself.php?action=getGoodsInforself&goodsid=" + goodsid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                String s = response.body();
                if (Utils.isString2int(s) && (Integer.parseInt(s) < 0)) {
                    new LoginWithWeixin(context).login();
                    finish();
                } else if (Utils.isString2int(s) && (Integer.parseInt(s) == 0)) {
                    Toast.makeText(context, "查无此品", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (response.body().length() > 20) {
                        bindData(response.body());
                    } else {
                        finish();
                    }
                }
            }
        });


    }

    /**
     * Parses the body with GoodsBean.objectFromData and copies each field into its view. A flag
     * counts as on only when it is exactly "1".
     */
    private void bindData(String body) {
        goodsBean = GoodsBean.objectFromData(body);
        et_goodsname.setText(goodsBean.goodsname);
        et_shopprice.setText(goodsBean.aloneprice);
        et_sellprice.setText(goodsBean.alongprice);
        et_small_sort.setText(goodsBean.customeroption);
        et_goods_comment.setText(goodsBean.goodscontent);
        userselectsort.setText(goodsBean.category);
        et_kuchunshu.setText(goodsBean.kuchunshu);
        // setChecked fires the switch listeners from findView. If both iswaimai and waimai are
        // "1", the goods switch turns on first, then the foods switch turns on and switches it off
        // again, so only the foods switch ends up on.
        if ("1".equals(goodsBean.iswaimai)) {
            switch_waibai_goods.setChecked(true);
        } else {
            switch_waibai_goods.setChecked(false);
        }

        if ("1".equals(goodsBean.waimai)) {
            switch_waibai_foods.setChecked(true);
        } else {
            switch_waibai_foods.setChecked(false);
        }
        if ("1".equals(goodsBean.ischuxiaoping)) {
            switch_chuxiao_goods.setChecked(true);
        } else {
            switch_chuxiao_goods.setChecked(false);
        }
        // "0" is the marker for no start time. It matches the times value sent with the label
        // empty. The calendar starts from the loaded time, so saving keeps it.
        if (goodsBean.miaostarttime.equals("0")) {
            miaosa_starttime.setText("");
            calendar.clear();
        } else {
            miaosa_starttime.setText(Utils.getFormatedDateTime2(goodsBean.miaostarttime));
            // The server stores seconds and Calendar takes milliseconds, so for example "60"
            // becomes 60,000 ms.
            calendar.setTimeInMillis(Long.parseLong(goodsBean.miaostarttime) * 1000);
        }

    }

    /**
     * Handles only a successful result with data for CHOOSE_REQUEST. Other results leave the
     * current picks as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST must match the request code passed to forResult in onAddPicClickListener.
        if (resultCode == RESULT_OK) {
            // 图片、视频、音频选择结果回调
            if (requestCode == PictureConfig.CHOOSE_REQUEST && data != null) {
                // selectListimg now refers to the list returned by the picker, so it is handed to
                // the adapter again below. tempUpLoadPhotos is not touched until the confirm
                // dialog.
                selectListimg = PictureSelector.obtainMultipleResult(data);
                adapter.setList(selectListimg);


                adapter.notifyDataSetChanged();

            }
        }
    }


    /**
     * Opens the gallery for 1 to 9 images with the camera allowed and the current picks
     * preselected. Compression is switched on, and showcommondialog relies on it because it reads
     * getCompressPath.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(UpdateGoodsActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(themeId)
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .compress(true)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .isGif(true)
                    .selectionMedia(selectListimg)
                    .previewEggs(false)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    /**
     * Sets up a four-column grid with the same nine-image limit as the picker, and an item click
     * previews the picked media by its type.
     */
    private void photoPicker() {
        FullyGridLayoutManager manager;
        manager = new FullyGridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        goodsimages.setLayoutManager(manager);
        adapter = new GridImageAdapter(context, onAddPicClickListener);
        adapter.setList(selectListimg);
        adapter.setSelectMax(9);
        goodsimages.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The grid holds nothing to preview until something has been picked, so clicks on
                // an empty list do nothing.
                if (selectListimg.size() > 0) {
                    LocalMedia media = selectListimg.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(UpdateGoodsActivity.this).themeStyle(themeId).openExternalPreview(position, selectListimg);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(UpdateGoodsActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(UpdateGoodsActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });


        // Asks for storage permission once, when the screen is set up. If it is granted, the
        // picker's cache directory is deleted before anything is picked. If it is refused, a toast
        // is shown.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {//已获得存储权限时清理图片缓存
                            PictureFileUtils.deleteCacheDirFile(UpdateGoodsActivity.this);
                        } else {
                            Toast.makeText(context, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }


    /**
     * Binds every view and wires the back button, which closes the screen without saving. The save
     * icon is kept in the layout but made fully transparent.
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
        title.setText("修改更新商品或服务");
        saveRight = findViewById(R.id.save_right);
        saveRight.setAlpha(0.00f);

        et_goodsname = findViewById(R.id.et_goodsname);
        et_shopprice = findViewById(R.id.et_shopprice);
        et_sellprice = findViewById(R.id.et_sellprice);
        et_small_sort = findViewById(R.id.et_small_sort);
        et_goods_comment = findViewById(R.id.et_goods_comment);
        et_kuchunshu = findViewById(R.id.et_kuchunshu);
        switch_waibai_goods = findViewById(R.id.switch_waibai_goods);
        // Turning either delivery switch on turns the other one off, so at most one of them is on
        // at a time. This listener refers to switch_waibai_foods, which is assigned a few lines
        // below, and that works because the listener only runs after findView has finished.
        switch_waibai_goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    switch_waibai_foods.setChecked(false);
                }
            }
        });
        switch_waibai_foods = findViewById(R.id.switch_waibai_foods);
        switch_waibai_foods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    switch_waibai_goods.setChecked(false);
                }
            }
        });
        switch_chuxiao_goods = findViewById(R.id.switch_chuxiao_goods);
        btn_updategoods = findViewById(R.id.btn_updategoods);
        goodsimages = findViewById(R.id.goodsimages);
        userselectsort = findViewById(R.id.userselectsort);
        miaosa_starttime = findViewById(R.id.miaosa_starttime);
        setdate = findViewById(R.id.setdate);
        settime = findViewById(R.id.settime);
        cleartime = findViewById(R.id.cleartime);
        progressBar1 = findViewById(R.id.progressBar1);

    }
}
