/*
 * Two steps share the faceOk flag. Picking a photo in onActivityResult uploads it as faceimg to
 * SHUAFACEAPIURL and sets faceOk only when the server replies exactly "ok"; the set-password
 * button does nothing until faceOk is true. It then requires a six-digit password typed the same
 * in both fields and posts that password's MD5 to SHUAFACEUPDATEPPWD. The screen closes on an "ok"
 * reply, and any other reply text is shown as a toast.
 */
package com.valtavel.wanbaowang.tabfragment.user.moneybag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.Constants;

import org.xutils.common.util.MD5;

import java.io.File;
import java.util.List;

/**
 * Sets the wallet's pay password after a face photo (camera or gallery, through the picker): the photo goes to the face check, then the new
 * password (MD5) is sent.
 */
public class ShuafaceActivity extends Activity {
    /**
     * Path of the last picked photo; a new pick replaces it.
     */
    private String facePath;
    /**
     * Set from each check's reply; while a new check is still running, the previous value holds.
     */
    private boolean faceOk;
    private ImageView iv_face;
    private EditText et_ppwd, et_ppwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuaface);
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("刷脸设置支付密码");
        iv_face = (ImageView) findViewById(R.id.iv_face);
        et_ppwd = (EditText) findViewById(R.id.et_ppwd);
        et_ppwd2 = (EditText) findViewById(R.id.et_ppwd2);
        iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 256 ties the picker's result to the face check in onActivityResult.
                PictureSelector.create(ShuafaceActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)
                        .forResult(256);
            }
        });
        findViewById(R.id.btn_setppwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et_ppwd.getText().toString().trim();
                // The checks run in order (face, then format, then match), so only the first
                // problem found is shown.
                if (!faceOk) {
                    Toast.makeText(ShuafaceActivity.this, "请先刷脸", Toast.LENGTH_SHORT).show();
                } else if (pwd.length() != 6 || !TextUtils.isDigitsOnly(pwd)) {
                    Toast.makeText(ShuafaceActivity.this, "支付密码为6位数字", Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(et_ppwd2.getText().toString().trim())) {
                    Toast.makeText(ShuafaceActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the hash of the password is sent in this request.
                    OkGo.<String>post(Constants.SHUAFACEUPDATEPPWD).params("ppwd", MD5.md5(pwd))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    if ("ok".equals(response.body())) {
                                        Toast.makeText(ShuafaceActivity.this, "支付密码已设置", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        // Any reply other than "ok" is shown word for word as the
                                        // error text.
                                        Toast.makeText(ShuafaceActivity.this, response.body(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<LocalMedia> picked = PictureSelector.obtainMultipleResult(data);
        // Continues only for request 256 with RESULT_OK and at least one picked file.
        if (requestCode == 256 && resultCode == RESULT_OK && !picked.isEmpty()) {
            facePath = picked.get(0).getPath();
            // The preview appears at once, before the check replies.
            Glide.with(this).load(new File(facePath)).into(iv_face);
            OkGo.<String>post(Constants.SHUAFACEAPIURL).isMultipart(true).params("faceimg", new File(facePath))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The reply must be exactly "ok"; any other body, including an error
                            // text, leaves faceOk false and is shown in the toast.
                            faceOk = "ok".equals(response.body());
                            Toast.makeText(ShuafaceActivity.this, faceOk ? "刷脸成功,请设置支付密码" : response.body(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
