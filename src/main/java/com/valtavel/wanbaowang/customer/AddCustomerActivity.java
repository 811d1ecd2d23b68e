/*
 * Form that creates a customer for the shop id passed in the launching intent. onCreate binds the
 * views, attaches the listeners and starts a location lookup on a background thread. Widget
 * listeners store their values in the sex, age and rank fields. The avatar is picked with
 * PictureSelector and uploaded in onActivityResult, and the server's reply is kept in
 * customer_headimg_url. The submit button checks first for a cached longitude, then uploadData
 * checks the name and phone and posts every field. The server's reply decides whether
 * CustomerActivity opens for the new id or the form just closes.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utillocation.BDLocationUtils;
import com.valtavel.wanbaowang.utils.CacheUtils;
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
import java.util.ArrayList;
import java.util.List;

public class AddCustomerActivity extends Activity {

    private EditText id_name;
    private EditText id_phone;
    private ImageView backLeft;
    private Context context;
    private TextView title;
    private TextView right_text;
    private ImageView search;
    private EditText et_address;
    private EditText et_beizhu;
    private Switch switch_sex;
    private SeekBar seekBar_age;
    private TextView tv_age;
    /**
     * Age taken from the age seek bar's progress; stays 0 until the bar moves.
     */
    private int age = 0;
    private SeekBar seekBar_rank;
    /**
     * Rating taken from the rank seek bar's progress; stays 0 until the bar moves.
     */
    private int rank = 0;
    private List<LocalMedia> selectList = new ArrayList<>();

    private ImageView id_headimg;
    /**
     * Path returned by the avatar upload, sent as "headimg"; stays null until an upload succeeds.
     */
    private String customer_headimg_url;
    /**
     * Mirrors the switch's checked state and starts as true until the switch is toggled.
     */
    private boolean sex = true;
    private TextView tv_wordnum;
    private Button btn_newcustomer;
    /**
     * Shop id from the "shopid" intent extra; it goes into the create request and is passed on to
     * CustomerActivity.
     */
    private String shopid;
    private EditText et_company;
    /**
     * Flag checked and set inside initLocation's thread so that only one BDLocationUtils is
     * created while it is true.
     */
    private boolean islocation;
    private BDLocationUtils bdLocationUtils;
    private TextView tv_rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcustomer);
        context = this;
        shopid=getIntent().getStringExtra("shopid");
        // Views must be found before setlistener runs, because the listeners are attached to the
        // views that findview stores.
        findview();
        setlistener();
        initLocation();
    }

    /**
     * Runs doLocation off the main thread. The submit check reads coordinates from CacheUtils, not
     * from this object.
     */
    private void initLocation() {
        new Thread() {
            @Override
            public void run() {
                if (!islocation) {
                    islocation = true;
                    bdLocationUtils = new BDLocationUtils(context);
                    bdLocationUtils.doLocation();
                }
            }
        }.start();
    }

    private void uploadData() {
        String name = id_name.getText().toString().trim();
        String mobile = id_phone.getText().toString().trim();
        String company = et_company.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        String beizhu = et_beizhu.getText().toString().trim();
        // After trimming, the name must be 2 to 30 characters long: "A" is rejected and "Li"
        // passes. On failure the method returns and nothing is sent.
        if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 30) {
            Toast.makeText(context, "名称不能为空或太短太长", Toast.LENGTH_SHORT).show();
            id_name.setFocusable(true);
            return;
        }
        // The phone must be 3 to 15 characters long; its content is not checked for digits.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 3 || mobile.length() > 15) {
            Toast.makeText(context, "电话不能为空或太短太长", Toast.LENGTH_SHORT).show();
            id_phone.setFocusable(true);
            return;
        }
        String geturl = "https://www.shop-app.example/android/customer/addcustomerAct.php?action=addcustomerAct";
        // Company, address and notes are sent even when empty. The coordinates come from the same
        // cache keys the submit button checked.
        OkGo.<String>post(geturl)
                .params("shopid", shopid)
                .params("name", name)
                .params("mobile", mobile)
                .params("company", company)
                .params("address", address)
                .params("beizhu", beizhu)
                .params("headimg", customer_headimg_url)
                .params("sex", sex)
                .params("age", age)
                .params("rank", rank)
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    // 返回 cid>0,成功,
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        LogUtil.e(body);
                        // The reply is read as a number when Utils.isString2int accepts it. A
                        // negative number asks the user to log in again and closes the form. A
                        // positive number is the new customer id, so "57" opens CustomerActivity
                        // with cid "57". A body of "0" reports failure and closes the form. Any
                        // other body leaves the form open with no message.
                        if (Utils.isString2int(body) && Integer.parseInt(body) < 0) {
                            Toast.makeText(context, "请重新登入后，再操作", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (Utils.isString2int(body) && Integer.parseInt(body) > 0) {
                            Intent intent = new Intent(context, CustomerActivity.class);
                            intent.putExtra("shopid",shopid);
                            intent.putExtra("cid", body);
                            startActivity(intent);
                            finish();
                        } else if ("0".equals(body)) {
                            Toast.makeText(context, "添加新用户失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }


    private void setlistener() {
        btn_newcustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String longitude = CacheUtils.getString(context, "longitude");
                // No cached longitude, or one below 5, counts as no position yet, so the form is not sent.
                if (TextUtils.isEmpty(longitude) || Double.parseDouble(longitude)<5) {
                    Toast.makeText(context, "没有位置信息,请开位置及权限!", Toast.LENGTH_SHORT).show();
                }else {
                    uploadData();
                }
            }
        });
        id_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery for exactly one image, with the camera allowed and compression
                // on; the choice comes back to onActivityResult with CHOOSE_REQUEST.
                PictureSelector.create(AddCustomerActivity.this).openGallery(PictureMimeType.ofImage())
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

        switch_sex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sex = b;
            }
        });
        seekBar_age.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows the raw progress followed by the age unit, so its range is the
                // seek bar's range from the layout.
                age = i;
                tv_age.setText(age + "岁");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar_rank.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows the raw progress followed by a star.
                rank = i;
                tv_rank.setText(rank + "★");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        et_beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Remaining count is 1024 minus the current length, so 1000 typed characters show
                // 24. It is not clamped here, so the layout's own limit decides whether it can
                // drop below zero.
                tv_wordnum.setText("还可输入" + (1024 - editable.length()) + "个字");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful CHOOSE_REQUEST result is handled; cancels, other requests and null
        // data do nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (data == null) {
                return;
            }
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data);
            // With single selection, the first entry is the chosen image, and its compressed path
            // is what gets uploaded.
            LocalMedia localMedia = selectList.get(0);
            String path = localMedia.getCompressPath();
            LogUtil.e(path);
            try {
                // An IOException from PictureUtil.bitmapToPath is printed, and the avatar and
                // customer_headimg_url stay as they were.
                String file_src = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                String geturl = "https://www.shop-app.example/android/uploadqunheadimg.php?action=newqun";
                PostRequest<String> request = OkGo.post(geturl);
                File picfile = new File(file_src);
                // The file is sent as the multipart field "headimg".
                request.params("headimg", picfile);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the activity has closed, and Glide.with on a
                        // destroyed activity throws, so late replies are dropped.
                        if (isDestroyed()) return;
                        // The raw body is kept as a server-relative path; it is sent as it is with
                        // the form and only gets the server base prefix for display.
                        customer_headimg_url = response.body();
                        LogUtil.e(customer_headimg_url+"     -----------");
                        Glide.with(AddCustomerActivity.this)
                                .load("https://www.shop-app.example/" + customer_headimg_url)
                                .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                                .into(id_headimg);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void findview() {
        backLeft = (ImageView) this.findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) this.findViewById(R.id.title);
        title.setText("添加新的客户");
        search = (ImageView) this.findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) this.findViewById(R.id.right_text);
        // The right-hand header text is made fully transparent but still takes up its space.
        right_text.setAlpha(0F);
        id_name = this.findViewById(R.id.et_id_name);
        id_phone = this.findViewById(R.id.et_id_phone);
        et_beizhu = this.findViewById(R.id.beizhu);
        et_address = this.findViewById(R.id.address);
        switch_sex = this.findViewById(R.id.switch_sex);
        seekBar_age = this.findViewById(R.id.seekBar_age);
        seekBar_rank = this.findViewById(R.id.seekBar_rank);
        tv_age = this.findViewById(R.id.tv_age);
        id_headimg = this.findViewById(R.id.id_headimg);
        tv_wordnum = this.findViewById(R.id.tv_wordnum);
        tv_rank = this.findViewById(R.id.tv_rank);
        btn_newcustomer = this.findViewById(R.id.btn_newcustomer);
        et_company = this.findViewById(R.id.company);
    }
}
