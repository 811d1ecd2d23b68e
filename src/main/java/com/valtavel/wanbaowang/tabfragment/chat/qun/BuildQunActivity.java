/*
 * Screen for creating a group: the user types a name and a description, may pick a head image,
 * sets two switches, and presses the create button to post everything to the server. Picking an
 * image opens the gallery picker. Its result arrives in onActivityResult, which uploads the
 * compressed file at once and keeps the returned relative path in qun_headimg_url for the later
 * create request. The switch listeners write master_shenpi and visiblebynearby, and uploadData
 * reads both when it builds the form. The create response then leads to a re-login, the group info
 * screen or a failure message, and requests tagged with the activity are cancelled in onDestroy.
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
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BuildQunActivity extends Activity {

    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private EditText editview_qunname;
    private ImageView qun_Headimg;
    private EditText editview_qun_comment;
    private Switch switchShenpi;
    private Switch switchIsvisiblebynearby;
    private Button btn_newqun;


    private boolean master_shenpi = false;//群主审批，默认关闭
    private boolean visiblebynearby = true;//默认允许附近的人可查到
    private TextView tv_wordnum;
    private Context context;

    /**
     * Filled from the picker result; only its first entry is read, and each new pick replaces the
     * whole list.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private String qunname;
    /**
     * Relative image path returned by the upload in onActivityResult; it stays null until that
     * upload succeeds, and a later pick overwrites it.
     */
    private String qun_headimg_url;
    private String qun_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_qun);
        context = BuildQunActivity.this;
        findViews();
        initData();
    }

    /**
     * Only wires listeners; nothing is sent until the create button is pressed, so the two switch
     * fields keep their defaults unless toggled.
     */
    private void initData() {
        qun_Headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code CHOOSE_REQUEST must match the check in onActivityResult. maxSelectNum(1) is
                // why only index 0 of the result is ever read.
                PictureSelector.create(BuildQunActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(1)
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
        switchShenpi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//群主审批  默认为false
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                master_shenpi = isChecked;
            }
        });

        switchIsvisiblebynearby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//默认可被附近的人搜索到。
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                visiblebynearby = isChecked;
            }
        });

        btn_newqun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });



    }

    private void uploadData() {
        // Both texts are trimmed and then percent-encoded, so " my group " is sent as
        // "my%20group"; the nearby list reverses this with Uri.decode when it shows names.
        qunname = Uri.encode(editview_qunname.getText().toString().trim());
        qun_comment = Uri.encode(editview_qun_comment.getText().toString().trim());
        // Encoding keeps an empty string empty, so this check rejects a name that was blank or
        // only spaces.
        if (TextUtils.isEmpty(qunname)){
            Toast.makeText(this, "群名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.e("https://www.qunchat.example/android/newqun.php?action=newqun");
        // District and coordinates are strings read from CacheUtils, stored there by other code;
        // this screen does not look up a location itself.
        OkGo.<String>post("https://www.qunchat.example/android/newqun.php?action=newqun")
                .tag(this)
                .params("qunname",qunname)
                .params("qun_Headimg",qun_headimg_url)
                .params("qun_comment",qun_comment)
                .params("master_shenpi",master_shenpi)
                .params("visiblebynearby",visiblebynearby)
                .params("district",CacheUtils.getString(context,"district"))
                .params("longitude",CacheUtils.getString(context,"longitude"))
                .params("latitude",CacheUtils.getString(context,"latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        LogUtil.e(s);
                        // The body is read as an integer code: a negative value starts
                        // LoginWithWeixin, a positive value is the new group id, and "0" means
                        // failure. Any other body matches no branch, so the screen stays open with
                        // no message.
                        if (Utils.isString2int(s)&& Integer.parseInt(s)<0){
                            //负数：需要重新登录
                            new LoginWithWeixin(context).login();
                            finish();
                        }else if(Utils.isString2int(s)&& Integer.parseInt(s)>0){
                            //返回的为qunid
                            Intent intent = new Intent(BuildQunActivity.this, QunInforActivity.class);
                            // The id is passed on as the same string, so a body of "57" opens the
                            // info screen with qunid "57".
                            intent.putExtra("qunid",s);
                            startActivity(intent);
                            finish();
                        }else if ("0".equals(s)){
                            Toast.makeText(BuildQunActivity.this, "建群失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    // Errors are only logged; the screen stays open and the user can press create
                    // again.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e(response.getException());
                    }
                });
    }

    /**
     * An OK result with the picker's request code takes the first image's compressed path, uploads
     * it and shows the returned image in the head image view. A null Intent ends the method before
     * anything is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker started with code CHOOSE_REQUEST is handled here.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST){
            if (data != null){
                selectList = PictureSelector.obtainMultipleResult(data);
                LogUtil.e(selectList.get(0).getCompressPath());
            }else{
                return;
            }

            //处理回调数据selectList
            try {
                // The compressed path goes through PictureUtil.bitmapToPath to get the file that
                // is uploaded; an IOException there is caught below and only printed, so no upload
                // happens and qun_headimg_url keeps its old value.
                String resultpath = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                PostRequest<String> request = OkGo.<String>post("https://www.qunchat.example/android/uploadqunheadimg.php?action=newqun");
                request.tag(this);
                request.params("headimg",new File(resultpath));
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //获取到头像url
                        qun_headimg_url = response.body();
                        // The body is stored unchanged and later sent as qun_Headimg by
                        // uploadData.
                        LogUtil.e(qun_headimg_url+"     -----------");
                        // The stored value is relative, so the site root is prefixed for display;
                        // if loading fails the app logo is shown instead.
                        Glide.with(BuildQunActivity.this).load("https://www.qunchat.example/" + qun_headimg_url).apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH)).into(qun_Headimg);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the create request and the image upload, both tagged with this activity, before
        // the screen is torn down.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    private void findViews() {
        backLeft = (ImageView)findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView)findViewById(R.id.title);
        title.setText("新建群");
        saveRight = (ImageView)findViewById(R.id.save_right);
        // The right-hand icon of the title bar is made fully transparent and gets no listener
        // here.
        saveRight.setAlpha(0.0F);
        tv_wordnum = (TextView)findViewById(R.id.tv_wordnum);
        editview_qunname = (EditText)findViewById(R.id.id_qunname);
        qun_Headimg = (ImageView)findViewById(R.id.id_headimg);
        editview_qun_comment = (EditText)findViewById(R.id.qun_comment);
        switchShenpi = (Switch)findViewById(R.id.switch_shenpi);
        switchIsvisiblebynearby = (Switch)findViewById(R.id.switch_isvisiblebynearby);
        btn_newqun = (Button)findViewById(R.id.btn_newqun);
        editview_qun_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter counts down from 100, so 30 typed characters show 70 remaining.
                tv_wordnum.setText("还可输入"+(100-s.length())+"个字");
            }
        });
    }
}
