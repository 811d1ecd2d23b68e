/*
 * Loads one customer's record into an editable form and sends the edited values back to the
 * server. onCreate takes the shop id and customer id from the intent, starts the fetch, then binds
 * views and listeners; the fetch reply fills the fields, and setting the seek bars there also
 * updates the age and rank fields through their listeners. Switches and seek bars mirror their
 * state into fields, while text inputs are read only at submit. Choosing a head image uploads it
 * at once and keeps the returned path for the submit, whose reply either starts LoginWithWeixin's
 * login, reopens CustomerActivity for this customer, or leaves the form open.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.customer.bean.CustomerBean;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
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

public class CustomerUpdateActivity extends Activity {
    private String cid;
    private ImageView  id_headimg;
    private Switch switch_sex;
    private Switch switch_update_location;
    private TextView title;
    private ImageView backLeft;
    private ImageView search;
    private TextView right_text;
    private EditText id_name;
    private EditText id_phone,et_company;
    private EditText et_beizhu;
    private TextView tv_age,tv_rank;
    private TextView tv_wordnum;
    private SeekBar seekBar_age,seekBar_rank;
    private EditText et_address;
    private Context context;
    /**
     * Holds the picker's latest result; only its first entry is used.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private Button btn_newcustomer;
    private String shopid;
    /**
     * Server-relative path of the uploaded head image; it stays null until an upload reply arrives
     * and is sent as it stands with the submit.
     */
    private String customer_headimg_url;
    /**
     * sex, age and rank mirror the sex switch and the two seek bars through their listeners and
     * are the values the submit sends; sex is also re-read from the switch at submit.
     */
    private boolean sex = true;
    private int age = 0;
    private int rank = 0;

    /**
     * Updated by its switch and re-read at submit; it decides whether 1 or 0 is sent as
     * isupdatelocation.
     */
    private boolean isupdate_loaction = false;
    private CustomerBean customerBean;
    private RelativeLayout rl_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcustomer);
        context =this;
        Intent intent=getIntent();
        shopid   =intent.getStringExtra("shopid");
        cid   =intent.getStringExtra("cid");
        getData();
        findview();
        setlinstener();
    }

    /**
     * Fetches the customer by cid. It starts before findview() in onCreate, and the reply is
     * delivered later on the main thread, after onCreate has bound the views.
     */
    private void getData() {
        PostRequest<String> request = OkGo.<String>post("https://www.customerapp.example/android/customer/getcustomerbycid.php?action=getcustomerbycid")
                .params("cid",cid);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Drops the reply if the screen was already closed, so views of a destroyed
                // activity are never touched.
                if (isDestroyed()) return;
                String s = response.body();
                LogUtil.e(s);
                // A body of 20 characters or fewer means no such customer, so the screen closes
                // instead of showing an empty form.
                if (response.body().length()>20){
                   binddata(s);
                }else {
                    Toast.makeText(context,"此客户不存在",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Parses the reply into customerBean and copies its values into the form.
     */
    private void binddata(String s) {
        customerBean = CustomerBean.CustomerBeanFromData(s);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
        // Same avatar rule as the customer list: an empty headimg shows the default avatar,
        // otherwise the path is appended to the site root.
        Glide.with(context).load(TextUtils.isEmpty(customerBean.headimg)?TextUtils.isEmpty(customerBean.headimg)?"https://www.customerapp.example/android/user/himg.jpg":customerBean.headimg:"https://www.customerapp.example/"+customerBean.headimg)
                .apply(requestOptions)
                .into(id_headimg);
        id_name.setText(customerBean.name);
        id_phone.setText(customerBean.mobile);
        et_company.setText(customerBean.company);
        et_address.setText(customerBean.address);
        et_beizhu.setText(customerBean.beizhu);
        tv_rank.setText(customerBean.rank+"★");
        et_company.setText(customerBean.company);
        tv_age.setText(customerBean.age+"岁");
        // The sex switch is on exactly when the stored sex is the string "1".
        switch_sex.setChecked("1".equals(customerBean.sex));
        // age and rank must be integer strings, as Integer.parseInt throws NumberFormatException
        // otherwise. Setting progress fires the seek bar listener when the value changes, so an
        // age of "35" sets the age field to 35 and the label to "35岁".
        seekBar_age.setProgress(Integer.parseInt(customerBean.age));
        seekBar_rank.setProgress(Integer.parseInt(customerBean.rank));
        }

    /**
     * Checks the trimmed inputs in order and stops at the first failure with a toast: name 2 to 30
     * characters, phone 5 to 15 characters, address not empty; company and remark are not checked.
     * Example: name "Li" with phone "1234" passes the name check and fails on the phone.
     */
    private void uploadData() {
        String  name =id_name.getText().toString().trim();
        String  mobile =id_phone.getText().toString().trim();
        String company =   et_company.getText().toString().trim();
        String  address =et_address.getText().toString().trim();
        String  beizhu =et_beizhu.getText().toString().trim();
        if (TextUtils.isEmpty(name)||name.length()<2||name.length()>30){
            Toast.makeText(context,"名称不能为空或太长",Toast.LENGTH_SHORT).show();
            id_name.setFocusable(true);
        }else if (TextUtils.isEmpty(mobile)||mobile.length()<5||mobile.length()>15){
            Toast.makeText(context,"电话不能为空或太长",Toast.LENGTH_SHORT).show();
            id_phone.setFocusable(true);
        }else if (TextUtils.isEmpty(address)){
            Toast.makeText(context,"地址不能为空或太短太长",Toast.LENGTH_SHORT).show();
            et_address.setFocusable(true);
        }else {
        sex = switch_sex.isChecked();
        isupdate_loaction = switch_update_location.isChecked();
        // Sends every form value plus the cached longitude and latitude; sex goes as the switch's
        // boolean, while the location flag goes as 1 or 0.
        PostRequest<String> request = OkGo.<String>post("https://www.customerapp.example/android/customer/customerUpdateAct.php?action=customerUpdateAct")
                .params("shopid",shopid)
                .params("cid",cid)
                .params("name",name)
                .params("headimg",customer_headimg_url)
                .params("mobile",mobile)
                .params("company",company)
                .params("address", address)
                .params("beizhu",beizhu)
                .params("sex",sex)
                .params("age",age)
                .params("rank",rank)
                .params("longitude", CacheUtils.getString(context,"longitude"))
                .params("latitude",CacheUtils.getString(context,"latitude"))
                .params("isupdatelocation",isupdate_loaction?1:0);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                LogUtil.e(s);
                // The reply is read as an integer when it parses: a negative number starts
                // LoginWithWeixin's login and closes this screen, and a positive number shows the
                // update-failed toast and reopens CustomerActivity. Any other reply longer than 4
                // characters is shown as a toast before reopening CustomerActivity; "0" or another
                // short non-number leaves the form open.
                if (Utils.isString2int(s)&&Integer.parseInt(s)<0){
                    LoginWithWeixin loginWithWeixin=new LoginWithWeixin(context);
                    loginWithWeixin.login();
                    finish();
                }else if (Utils.isString2int(s)&&Integer.parseInt(s)>0){
                    Toast.makeText(context,"更新客户信息失败",Toast.LENGTH_SHORT).show();
                    Intent intent =new Intent(context, CustomerActivity.class);
                    intent.putExtra("shopid",shopid);
                    intent.putExtra("cid",cid);
                    startActivity(intent);
                    finish();
                }else if (s.length()>4){
                    Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                    Intent  intent = new Intent(context, CustomerActivity.class);
                    intent.putExtra("cid",cid);
                    intent.putExtra("shopid",shopid);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
    }

    private void setlinstener() {
        switch_update_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isupdate_loaction=isChecked;
            }
        });
        btn_newcustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });
        id_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks exactly one image. Request code CHOOSE_REQUEST must match the case in
                // onActivityResult.
                PictureSelector.create(CustomerUpdateActivity.this)
                        .openGallery(PictureMimeType.ofImage())// 只选图片
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(3)// 每行显示个数
                        .selectionMode(1)// 选择模式
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .compress(true)// 是否压缩
                        .synOrAsy(true)//同步true或异步false 压缩
                        .glideOverride(160, 160)// glide 加载宽高
                        .isGif(true)// 是否显示gif图片
                        .openClickSound(true)// 是否开启点击声音
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            }
        });
        switch_sex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sex=isChecked;
            }
        });
       seekBar_age.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
           @Override
           public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Also fires for the setProgress calls in binddata, which is how loaded values
               // reach age and the label.
               age  =  progress;
               tv_age.setText(age+"岁");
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same as the age bar: the slider position becomes rank and is shown with a star.
                rank = progress;
                tv_rank.setText(rank+"★");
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the remaining allowance out of 1024 characters, e.g. 1000 typed characters
                // give "还可输入24个字".
                tv_wordnum.setText("还可输入"+(1024-s.length())+"个字");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results without data.
        if (resultCode == RESULT_OK && data != null) {
            // 图片选择结果回调
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // The picker allows exactly one image, so index 0 is the chosen one.
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    selectList=result;
                    LogUtil.e(selectList.get(0).getCompressPath() );
                    try {
                        // The compressed image path goes through PictureUtil.bitmapToPath and the
                        // file at the returned path is uploaded right away; if that throws
                        // IOException nothing is uploaded and customer_headimg_url keeps its
                        // earlier value.
                        String path = PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                        PostRequest<String> request = OkGo.<String>post("https://www.customerapp.example/android/uploadqunheadimg.php?action=newqun");
                        request.params("headimg",new File(path));
                        request.execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                if (isDestroyed()) return;
                                // The body becomes the new head image path for a later submit; the
                                // preview loads it from the site root and falls back to the logo
                                // drawable on error.
                                customer_headimg_url = response.body();
                                LogUtil.e(customer_headimg_url+"     -----------");
                                Glide.with(CustomerUpdateActivity.this)
                                        .load("https://www.customerapp.example/"+customer_headimg_url)
                                        .apply(new RequestOptions().centerCrop()
                                                .error(R.drawable.logo)
                                                .priority(Priority.HIGH))
                                        .into(id_headimg);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Reuses the add-customer layout, so this retitles the screen and button, hides the search
     * icon, makes the right-hand text invisible and shows the location section.
     */
    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title= (TextView) findViewById(R.id.title);
        title.setText("更新客户信息");
        search= (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text= (TextView) findViewById(R.id.right_text);
        right_text.setAlpha(0);
        id_name= (EditText) findViewById(R.id.et_id_name);
        id_phone= (EditText) findViewById(R.id.et_id_phone);
        et_beizhu= (EditText) findViewById(R.id.beizhu);
        et_address= (EditText) findViewById(R.id.address);
        switch_sex= (Switch) findViewById(R.id.switch_sex);
        seekBar_age= (SeekBar) findViewById(R.id.seekBar_age);
        seekBar_rank= (SeekBar) findViewById(R.id.seekBar_rank);
        tv_age  = (TextView) findViewById(R.id.tv_age);
        id_headimg  = (ImageView) findViewById(R.id.id_headimg);
        tv_wordnum  = (TextView) findViewById(R.id.tv_wordnum);
        switch_update_location  = (Switch) findViewById(R.id.switch_update_location);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        btn_newcustomer  = (Button) findViewById(R.id.btn_newcustomer);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        rl_location.setVisibility(View.VISIBLE);
        et_company = (EditText) findViewById(R.id.company);
        btn_newcustomer.setText("修改客户信息");
    }
}
