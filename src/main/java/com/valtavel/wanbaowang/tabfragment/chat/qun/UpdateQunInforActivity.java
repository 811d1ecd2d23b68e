/*
 * Edits a group's name, avatar, description, join-approval switch and nearby-visibility switch,
 * then saves them to the server. onCreate fetches the current group record for the "qunid" extra,
 * and bindData copies it into the fields and views and then attaches the listeners. Picking a
 * picture in onActivityResult uploads it at once and keeps the returned path in qun_headimg_url.
 * uploadData encodes the edited text, posts it with the cached district and coordinates, and on
 * success opens QunInforActivity for the same group and closes this screen. Every request is
 * tagged with the activity, so onDestroy can cancel whatever is still pending.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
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

public class UpdateQunInforActivity extends Activity {

    // 控件
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;

    /**
     * Null until the fetch replies; the avatar click and the save button are only wired in
     * bindData, so before that reply they do nothing.
     */
    private GongGongQunBean qunInfor;
    private Context context;
    private EditText idQunname;
    private ImageView idHeadimg;
    private EditText editQunComment;
    private TextView tv_wordnum;
    private Switch switchShenpi;
    private Switch switchIsvisiblebynearby;
    private Button btnUpdatequninfor;

    // 操作变量
    private List<LocalMedia> selectList = new ArrayList<>();
    private String qunname;
    /**
     * Starts as the stored relative path from the fetched record, is replaced by the upload reply
     * when a new picture is chosen, and is sent unchanged in uploadData.
     */
    private String qun_headimg_url;
    private String qun_comment;
    private String qunid;
    /**
     * These two flags copy the switch states, first from the record and then from the switch
     * listeners; uploadData sends these fields, not the switches.
     */
    private boolean master_shenpi;
    private boolean visiblebynearby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        qunid = getIntent().getStringExtra("qunid");
        LogUtil.e(qunid);

        // The request goes out before setContentView, which works because its callback runs on the
        // main thread only after onCreate has returned and findViews has run.
        OkGo.<String>post("https://www.qunapp.example/android/getquninforofgonggong.php?action=getquninfor")
                .tag(this)
                .params("wxunionid", CacheUtils.getString(context, "wxunionid"))
                .params("userid", CacheUtils.getString(context, "userid"))
                .params("qunid", qunid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        qunInfor = GongGongQunBean.objectFromData(response.body());
                        bindData();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e(response.getException());
                    }
                });
        setContentView(R.layout.activity_update_qun_infor);
        findViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops any pending fetch, upload or save, so no callback touches the
        // views of a destroyed activity.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    private void bindData() {
        // The name is stored URL-encoded; it is decoded for display here and encoded again in
        // uploadData, so an unedited name round-trips unchanged.
        idQunname.setText(Uri.decode(qunInfor.getGname()));
        qun_headimg_url = qunInfor.getGheadimg();
        // Only the exact string "1" counts as enabled; any other value, including "0" or an empty
        // string, gives false.
        master_shenpi = qunInfor.getAllow().equals("1");
        visiblebynearby = qunInfor.getVisiblebynearby().equals("1");
        Glide.with(context)
                .load("https://www.qunapp.example/" + qunInfor.getGheadimg())
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.logo)
                        .priority(Priority.HIGH))
                .into(idHeadimg);
        // Non-breaking-space entities are turned into plain spaces before decoding. Setting this
        // text also fires the word-count watcher added in findViews, so the counter matches the
        // loaded description.
        editQunComment.setText(Uri.decode(qunInfor.getSummary().replace("&#160;", " ")));
        // The switches are set before their listeners are attached, so this first setChecked does
        // not fire them; the flags were already filled from the record above.
        switchShenpi.setChecked(qunInfor.getAllow().equals("1"));
        switchIsvisiblebynearby.setChecked(qunInfor.getVisiblebynearby().equals("1"));
        idHeadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a gallery for picking one image, with camera capture and compression
                // turned on; the result comes back to onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(UpdateQunInforActivity.this)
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
        switchShenpi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                master_shenpi = isChecked;
            }
        });

        switchIsvisiblebynearby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                visiblebynearby = isChecked;
            }
        });

        btnUpdatequninfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    // In single-selection mode the list holds exactly the one chosen image, so
                    // index 0 is read.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    LogUtil.e(selectList.get(0).getCompressPath());
                    try {
                        // The compressed image is rewritten to a file for upload; if that throws,
                        // the trace is printed and the old avatar and path stay in place.
                        String fpath = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                        PostRequest<String> request = OkGo.<String>post("https://www.qunapp.example/android/uploadqunheadimg.php?action=newqun");
                        request.tag(this);
                        request.params("headimg", new File(fpath));
                        request.execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // The whole reply body is taken as the new relative path, and the
                                // same site-root prefix is added to show the new picture at once.
                                qun_headimg_url = response.body();
                                LogUtil.e(qun_headimg_url + "     -----------");
                                Glide.with(UpdateQunInforActivity.this)
                                        .load("https://www.qunapp.example/" + qun_headimg_url)
                                        .apply(new RequestOptions()
                                                .centerCrop()
                                                .error(R.drawable.logo)
                                                .priority(Priority.HIGH))
                                        .into(idHeadimg);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void uploadData() {
        // Both texts are trimmed before encoding, so a name of only spaces becomes empty and is
        // refused below; for example "  " trims to "" and shows the empty-name toast.
        qunname = Uri.encode(idQunname.getText().toString().trim());
        qun_comment = Uri.encode(editQunComment.getText().toString().trim());

        if (TextUtils.isEmpty(qunname)) {
            Toast.makeText(context, "群名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.e("https://www.qunapp.example/android/updatequndata.php?action=updatequndata");
        // The current avatar path, both flags and the location values cached under "district",
        // "longitude" and "latitude" are sent along with the encoded text.
        OkGo.<String>post("https://www.qunapp.example/android/updatequndata.php?action=updatequndata")
                .tag(this)
                .params("qunid", qunid)
                .params("qunname", qunname)
                .params("qun_Headimg", qun_headimg_url)
                .params("qun_comment", qun_comment)
                .params("master_shenpi", master_shenpi)
                .params("visiblebynearby", visiblebynearby)
                .params("district", CacheUtils.getString(context, "district"))
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        LogUtil.e(body);
                        // Any successful reply, whatever its body, reopens the group info screen
                        // for the same qunid and closes this one.
                        Intent intent = new Intent(UpdateQunInforActivity.this, QunInforActivity.class);
                        intent.putExtra("qunid", qunid);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On error the exception is only logged and the screen stays open with the
                        // edits kept, so the user can press save again.
                        super.onError(response);
                        LogUtil.e(response.getException());
                    }
                });
    }




    private void findViews() {

        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = findViewById(R.id.title);
        title.setText("更新群信息");

        saveRight = findViewById(R.id.save_right);
        // The right-hand icon of the shared title bar is made fully transparent.
        saveRight.setAlpha((float) 0);

        tv_wordnum = findViewById(R.id.tv_wordnum);
        idQunname = findViewById(R.id.id_qunname);
        idHeadimg = findViewById(R.id.id_headimg);
        editQunComment = findViewById(R.id.edit_qun_comment);
        switchShenpi = findViewById(R.id.switch_shenpi);
        switchIsvisiblebynearby = findViewById(R.id.switch_isvisiblebynearby);
        btnUpdatequninfor = findViewById(R.id.btn_updatequninfor);

        editQunComment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows 100 minus the current length; for example, 30 characters shows
                // 70 remaining, and a text longer than 100 gives a negative number.
                tv_wordnum.setText("还可输入" + (100 - s.length()) + "个字");
            }
        });
    }
}
