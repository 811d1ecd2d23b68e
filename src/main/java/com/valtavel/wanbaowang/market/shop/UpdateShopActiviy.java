/*
 * Lets a shop owner edit an existing shop. onCreate starts a background location lookup and binds
 * the views. It then fetches the current shop from the server to fill the form, and sets up the
 * photo grid and the submit button. The avatar is picked as a single image and uploaded at once;
 * the path the server returns is kept in shop_headimg_url. Up to 9 shop photos are picked into
 * selectListimg. Submit turns the compressed photos into files, validates the fields and posts
 * everything in one multipart request, and the server's integer reply decides where the user goes
 * next. findView must run before getShopinfor, photoPicker and initData, because all three use the
 * views it binds.
 */
package com.valtavel.wanbaowang.market.shop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.tabfragment.FullyGridLayoutManager;
import com.valtavel.wanbaowang.tabfragment.GridImageAdapter;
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
import java.util.ArrayList;
import java.util.List;

public class UpdateShopActiviy extends Activity {
    private Context context;
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;

    private EditText id_dianname;
    private EditText id_dianaddress;
    private EditText id_dianphone;
    private EditText id_workingtime;

    private TextView addressloaction;
    private EditText dian_comment;
    private RecyclerView recycler_view_shopimages;
    /**
     * The avatar picker's last result. It is passed back to the picker as the preselection, and
     * onActivityResult replaces it with the new single-item list.
     */
    private List<LocalMedia> selectListhead = new ArrayList<>();
    /**
     * The current shop photos. The adapter shows this list. onActivityResult swaps in a new list
     * and hands it to the adapter, so the field and the grid keep pointing at the same list. The
     * submit handler reads it when building the upload files.
     */
    private List<LocalMedia> selectListimg = new ArrayList<>();
    private GridImageAdapter adapter;

    private ImageView id_shopheadimg;

    private TextView tv_wordnum;
    private Switch switch_gotoshop_daohang;
    private Switch switch_has_waibai;
    private EditText kdf_firstkm;
    private EditText kdf_afterkm;
    private Button btn_newshop;
    private LinearLayout id_ll_kuaidefei;//快递费

    /**
     * Set to true before the location helper is created, so a later initLocation call on this
     * instance does not start a second lookup.
     */
    private boolean islocation;
    private BDLocationUtils bdLocationUtils;
    private String shop_name;
    private String shop_address;
    private String shop_phone;
    private String shop_worktime;
    /**
     * Stays empty until an avatar upload succeeds; then it holds the server's reply body exactly
     * as returned. It is sent as the headimg parameter, and validation treats a length of 10 or
     * more as a real upload.
     */
    private String shop_headimg_url = "";
    private String shop_comment;
    /**
     * These two flags follow the switches' change listeners in findView. Switch.setChecked in
     * bindData fires those listeners too, but only when it actually changes the state. The flags
     * are sent as 1 or 0.
     */
    private boolean isshow_baidumap = true;
    private boolean ishas_waimai = false;
    private String kdf_first;
    private String kdf_after;

    private int themeId = R.style.picture_default_style;
    /**
     * Rebuilt from selectListimg on every submit press. Each path that still exists on disk
     * becomes one image file part of the update request.
     */
    private List<String> tempUpLoadPhotos = new ArrayList<>();//压缩的临时文件地址

    /**
     * Null until getShopinfor gets a shop back; uploadData checks for null before reading headimg.
     */
    private ShopBean shopBean;
    private ProgressBar progressBar1;//上传进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_shop);
        this.context = this;
        initLocation();
        //初始化视图
        findView();
        //接口  展示用户的店铺
        getShopinfor();
        //图片选择器设置
        photoPicker();
        //各种初始化
        initData();
    }

    /*初始化定位*/
    private void initLocation() {
        // The BDLocationUtils creation and doLocation call run on a new thread rather than the
        // main thread. uploadData later reads coordinates from CacheUtils, not from this object.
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

    /*接口0代表没开店,负数代表未登陆*/
    private void getShopinfor() {
        OkGo.
        <String>get("https://www.shop-market.example/android/market/selectUserShop.php?action=selectUserShop&updateshop=updateshop").
                execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The reply can arrive after the user has left the screen; returning early avoids
                // touching destroyed views or starting another activity.
                if (isDestroyed()) return;
                LogUtil.e(response.body());
                String s = response.body();
                LogUtil.e(s);
                // Replies are checked in this order: a negative integer means the session is
                // invalid, so login starts and the screen closes. "0" means there is no shop.
                // Anything longer than 20 characters is taken as the shop JSON. Anything else gets
                // the busy toast and the screen closes. For example, "-1" leads to login and a
                // JSON object goes to bindData. A short text such as "error" gets the busy toast.
                // parseInt runs only after Utils.isString2int returns true.
                if (Utils.isString2int(s) && Integer.parseInt(s)<0){
                    //重新登陆
                    new LoginWithWeixin(context).login();
                    finish();
                }else if ("0".equals(s)){
                    //没开店
                    Toast.makeText(context, "您还没有开店,请先开店", Toast.LENGTH_SHORT).show();
                    finish();
                }else if (s.length()>20){
                    //获取店铺信息成功
                    bindData(response.body());
                }else {
                    //获取失败
                    Toast.makeText(context, "系统暂时繁忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /*绑定店铺信息*/
    private void bindData(String json) {
        // ShopBean parses the reply. The name and introduction are decoded here because uploadData
        // URI-encodes exactly those two before sending; address, phone and worktime are shown as
        // stored. headimg is a path relative to the site root, so it is prefixed with the host
        // when Glide loads it. The logo drawable is shown if loading fails.
        shopBean = ShopBean.objectFromData(json);
        //店铺名称
        id_dianname.setText(Uri.decode(shopBean.name));
        //店铺地址
        id_dianaddress.setText(shopBean.address);
        //店铺电话
        id_dianphone.setText(shopBean.phone);
        //营业时间
        id_workingtime.setText(shopBean.worktime);
        //店铺介绍
        dian_comment.setText(Uri.decode(shopBean.information));

        //店铺头像
        Glide.with(UpdateShopActiviy.this)
                .load("https://www.shop-market.example/"+shopBean.headimg)
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.logo)
                        .priority(Priority.HIGH))
                .into(id_shopheadimg);
        //是否是地图导航
        switch_gotoshop_daohang.setChecked(shopBean.isnavigation.equals("1")?true:false);
        //是否有外卖
        switch_has_waibai.setChecked(shopBean.haswaimai.equals("1")?true:false);
        //快递费
        if (shopBean.haswaimai.equals("1")){
            // The fee row is shown and filled only when haswaimai is "1". Otherwise the fee fields
            // keep their text, and uploadData sends "0" for any field left empty.
            id_ll_kuaidefei.setVisibility(View.VISIBLE);
            kdf_firstkm.setText(shopBean.firstkm);
            kdf_afterkm.setText(shopBean.afterkm);
        }else {
            id_ll_kuaidefei.setVisibility(View.GONE);
        }

    }

    /*图片选择器设置*/
    private void photoPicker() {
        // A 4-column grid over selectListimg. The adapter's maximum of 9 matches the picker's
        // maxSelectNum, so the add tile and the picker agree on the cap.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_view_shopimages.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectListimg);
        adapter.setSelectMax(9);
        recycler_view_shopimages.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The gallery opens with ofImage, so case 1 is the usual path. The size check
                // stops a click from reading an empty list.
                if (selectListimg.size() > 0) {
                    LocalMedia media = selectListimg.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(UpdateShopActiviy.this).themeStyle(themeId).openExternalPreview(position, selectListimg);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(UpdateShopActiviy.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(UpdateShopActiviy.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });


        //读取SDCard
        RxPermissions rxPermissions = new RxPermissions(this);
        // Asks for storage write permission. When it is granted, the picker's cache directory is
        // cleared, removing compressed temp files left by earlier picks; when it is denied, only a
        // toast is shown. Errors and completion are ignored.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(UpdateShopActiviy.this);
                        } else {
                            Toast.makeText(context,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /*图片选择列表点击回调*/
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Request code 178 sends the result to the photo-list branch of onActivityResult.
            // Because selectListimg is passed as the preselection, the result is the full new set
            // of photos. It replaces the old list instead of being appended to it.
            PictureSelector.create(UpdateShopActiviy.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(themeId)
                    .maxSelectNum(9)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .compress(true)// 是否压缩 true or false
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .glideOverride(160, 160)// int
                    .isGif(true)// 是否显示gif图片 true or false
                    .selectionMedia(selectListimg)// 是否传入已选图片 List<LocalMedia> list
                    .previewEggs(false)//预览图片 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(178);//结果回调onActivityResult code
        }
    };

    /*各种初始化*/
    private void initData() {

        btn_newshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //按当前选中的图片重新生成待上传的文件
                tempUpLoadPhotos.clear();
                // Each photo's compressed path is written to a new file by
                // PictureUtil.bitmapToPath on the main thread. If one photo throws IOException,
                // only that photo is skipped; the others are still added.
                for (int i = 0; i < selectListimg.size(); i++) {
                    try {
                        //获取到压缩的路径 设置进去 并且创建文件
                        String tempName = PictureUtil.bitmapToPath(selectListimg.get(i).getCompressPath());
                        tempUpLoadPhotos.add(tempName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //上传图片
                uploadData();
            }
        });
    }

    /*上传图片信息,上传图片*/
    private void uploadData() {
        //判断是否有位置
        if (CacheUtils.getFloat(context, "longitude_")<10.0f){
            // A cached longitude below 10.0, such as 0.0, counts as no location and blocks the
            // update. The dialog cannot be cancelled, so the user must either open app settings,
            // which come back with request code 124, or tap cancel, which closes this screen.
            new AlertDialog.Builder(this).setTitle("位置权限不可用,更新店失败")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("没有位置的店铺无法确定附近的人,请打开获取粗略位置的权限")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //开始设置界面
                            Uri packageURI = Uri.parse("package:" + context.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivityForResult(intent,124);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, "更新店失败,没有位置的店铺无法确定附近的人,请打开获取粗略位置的权限", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }).setCancelable(false).show();
            return;
        }

        // Name and introduction are URI-encoded for the request. The length checks below use the
        // typed text, not the encoded form. For example, 3 Chinese characters pass the name check,
        // although they encode to 27 characters (3 UTF-8 bytes each, 3 characters per byte). The
        // introduction is not trimmed.
        shop_name = Uri.encode(id_dianname.getText().toString().trim());
        shop_address = id_dianaddress.getText().toString().trim();
        shop_phone = id_dianphone.getText().toString().trim();
        shop_worktime = id_workingtime.getText().toString().trim();
        shop_comment = Uri.encode(dian_comment.getText().toString());
        kdf_first = kdf_firstkm.getText().toString().trim();
        kdf_after = kdf_afterkm.getText().toString().trim();
        // Both fee values are logged after trimming and before the empty-to-"0" substitution.
        LogUtil.e(kdf_first);
        LogUtil.e(kdf_after);
        // The name needs at least 3 typed characters, counted before trimming, and the address at
        // least 3. The phone length is counted after trimming. On failure, focus and cursor go to
        // the end of the offending field.
        if (TextUtils.isEmpty(shop_name)||id_dianname.getText().length()<3){
            //店铺名称不能为空且3个字以上
            Toast.makeText(context, "店铺名称不能为空或3个字以上", Toast.LENGTH_SHORT).show();
            id_dianname.requestFocus();
            id_dianname.setSelection(id_dianname.getText().length());
            return;
        }

        // The non-empty test uses the trimmed text, but the length test uses the raw field. For
        // example, "  ab " passes: it is 5 characters raw and "ab" after trimming.
        if (TextUtils.isEmpty(shop_address)||id_dianaddress.getText().length()<3){
            //店铺地址不能为空且3个字以上
            Toast.makeText(context, "店铺地址不能为空或3个字以上", Toast.LENGTH_SHORT).show();
            id_dianaddress.requestFocus();
            id_dianaddress.setSelection(id_dianaddress.getText().length());
            return;
        }

        // Unlike the name and address, the phone length is counted after trimming, so " 12 " fails
        // with length 2.
        if (TextUtils.isEmpty(shop_phone)||shop_phone.length()<3){
            //店铺电话不能为空且3个数字以上
            Toast.makeText(context, "店铺电话不能为空或假", Toast.LENGTH_SHORT).show();
            id_dianphone.requestFocus();
            id_dianphone.setSelection(id_dianphone.getText().length());
            return;
        }

        // Working hours only need to be non-empty after trimming; their format is not checked.
        if (TextUtils.isEmpty(shop_worktime)){
            //营业时间不为空
            Toast.makeText(context, "店铺营业时间不能为空", Toast.LENGTH_SHORT).show();
            id_workingtime.requestFocus();
            id_workingtime.setSelection(id_workingtime.getText().length());
            return;
        }

        // This passes when a new avatar upload has returned a path or the loaded shop's headimg
        // has 10 or more characters. If getShopinfor has not set shopBean, a new avatar is required.
        if (shop_headimg_url.length()<10&&(shopBean == null || shopBean.headimg == null || shopBean.headimg.length()<10)){
            //店铺头像不能没有
            Toast.makeText(context, "店铺头像不能没有", Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress bar is hidden again in both onSuccess and onError.
        progressBar1.setVisibility(View.VISIBLE);
        // The request is tagged with this activity. province, city, district, latitude and
        // longitude come from CacheUtils strings, and zone repeats the district value. Switch
        // states go as 1 or 0, and an empty fee becomes "0". For example, with delivery off and
        // both fee fields blank, the request sends haswaimai=0, firstkm=0 and afterkm=0.
        PostRequest<String> request = OkGo.<String>post("https://www.shop-market.example/android/market/updateshopAct.php?action=updateshop")
                .tag(this)
                .params("name", shop_name)
                .params("address", shop_address)
                .params("phone", shop_phone)
                .params("worktime", shop_worktime)
                .params("headimg", shop_headimg_url)
                .params("information", shop_comment)
                .params("province", CacheUtils.getString(context,"province"))
                .params("city", CacheUtils.getString(context,"city"))
                .params("district", CacheUtils.getString(context,"district"))
                .params("zone", CacheUtils.getString(context,"district"))
                .params("latitude", CacheUtils.getString(context,"latitude"))
                .params("longitude", CacheUtils.getString(context,"longitude"))
                .params("haswaimai", ishas_waimai?1:0)
                .params("firstkm", TextUtils.isEmpty(kdf_first)?"0":kdf_first)
                .params("afterkm", TextUtils.isEmpty(kdf_after)?"0":kdf_after)
                .params("isnavigation", isshow_baidumap?1:0);

        if (tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty() && tempUpLoadPhotos.size() >= 1) {
            for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
                // Part names follow positions in tempUpLoadPhotos. If the second of three files is
                // missing, the parts are images0 and images2.
                if (tempUpLoadPhotos.get(i) != null && Utils.isFileExist(tempUpLoadPhotos.get(i))) {
                    request.params("images" + i, new File(tempUpLoadPhotos.get(i)));
                }
            }
        }

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                progressBar1.setVisibility(View.GONE);
                LogUtil.e(s);
                // A negative integer starts login. A positive integer is the shop id, passed as
                // the "shopid" string extra to ShopHomeActivity. "0" shows the failure toast.
                // Every path, including a reply that matches none of these, ends with finish().
                if (Utils.isString2int(s) && Integer.parseInt(s)<0){
                    //重新登陆
                    new LoginWithWeixin(context).login();
                    finish();
                }else if (Utils.isString2int(s) && Integer.parseInt(s)>0){
                    //上传成功
                    Intent intent = new Intent(UpdateShopActiviy.this,ShopHomeActivity.class);
                    Toast.makeText(context, "店铺更新成功", Toast.LENGTH_SHORT).show();
                    //拿到店铺id
                    intent.putExtra("shopid",s);
                    startActivity(intent);
                    finish();
                }else if ("0".equals(s)){
                    //更新店失败
                    Toast.makeText(context, "更新店失败,请稍侯再试", Toast.LENGTH_SHORT).show();
                    finish();
                }
                finish();
            }
            @Override
            public void onError(Response<String> response) {
                // The failure is only logged and the progress bar hidden. The screen stays open
                // with the form intact, so the user can submit again.
                super.onError(response);
                LogUtil.e(response.getException());
                progressBar1.setVisibility(View.GONE);

            }
        });
    }

    /*图片选择与权限设置返回*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST comes from the avatar picker in findView. Only the first item is used. It
        // is written to a file and uploaded at once, before the main form is submitted. If the
        // file conversion throws IOException, nothing is uploaded and shop_headimg_url keeps its
        // previous value.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            //头像
            if (data != null) {
                selectListhead = PictureSelector.obtainMultipleResult(data);
                LogUtil.e(selectListhead.get(0).getCompressPath());
                try {
                    //获取到压缩的路径 设置进去 并且创建文件
                    final String tempName = PictureUtil.bitmapToPath(selectListhead.get(0).getCompressPath());
                    //上传
                    PostRequest<String> headimageupSolid = OkGo.<String>post("https://www.shop-market.example/android/uploadqunheadimg.php?action=newqun");
                    headimageupSolid.params("headimg", new File(tempName));
                    headimageupSolid.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Checked first because the upload can finish after the screen is
                            // gone; the path is stored and previewed only while the activity is
                            // alive.
                            if (isDestroyed()) return;
                            //返回的头像地址
                            shop_headimg_url = response.body();
                            LogUtil.e(shop_headimg_url + "     -----------");
                            Glide.with(UpdateShopActiviy.this)
                                    .load("https://www.shop-market.example/" + shop_headimg_url)
                                    .apply(new RequestOptions()
                                            .centerCrop()
                                            .error(R.drawable.logo)
                                            .priority(Priority.HIGH))
                                    .into(id_shopheadimg);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if (resultCode == RESULT_OK && requestCode == 178) {
            //图片列表
            if (data != null) {
                // The list is replaced, not merged, because the picker was opened with the old
                // list as its preselection.
                selectListimg = PictureSelector.obtainMultipleResult(data);
                adapter.setList(selectListimg);
                adapter.notifyDataSetChanged();
            }
        }else if (resultCode == RESULT_OK && requestCode == 124) {
            //开启权限回来
            int permission_coarse_location = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permission_coarse_location = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permission_coarse_location != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            321);
                }
            }
        }
    }

    /*各种初始化,文本变化事件*/
    private void findView() {
        // Binds every view and wires the listeners. onCreate calls this before the steps that use
        // the fields.
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("更新店");
        saveRight = findViewById(R.id.save_right);
        // The right-hand save icon is hidden by setting it fully transparent, so it still takes
        // its space in the title bar.
        saveRight.setAlpha(0);

        id_dianname = findViewById(R.id.id_dianname);
        id_dianaddress = findViewById(R.id.id_dianaddress);
        id_dianphone = findViewById(R.id.id_dianphone);
        id_workingtime = findViewById(R.id.id_workingtime);
        dian_comment = findViewById(R.id.dian_comment);
        recycler_view_shopimages = findViewById(R.id.recycler_view_shopimages);

        addressloaction = findViewById(R.id.addressloaction);
        // Shows the cached city and district joined with no separator.
        addressloaction.setText(CacheUtils.getString(context, "city")+CacheUtils.getString(context, "district"));

        id_shopheadimg = findViewById(R.id.id_shopheadimg);
        id_shopheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-choice picker that preselects the previous avatar choice. Its result
                // arrives as CHOOSE_REQUEST and is uploaded at once in onActivityResult.
                PictureSelector.create(UpdateShopActiviy.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)// 最大图片选择数量 int
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(3)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片 true or false
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .compress(true)// 是否压缩 true or false
                        .selectionMedia(selectListhead)// 是否传入已选图片 List<LocalMedia> list
                        .synOrAsy(true)//同步true或异步false 压缩 默认同步
                        .glideOverride(160, 160)// int
                        .isGif(true)// 是否显示gif图片 true or false
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            }
        });
        tv_wordnum = findViewById(R.id.tv_wordnum);
        switch_gotoshop_daohang = findViewById(R.id.switch_gotoshop_daohang);
        switch_gotoshop_daohang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isshow_baidumap = isChecked;
            }
        });
        id_ll_kuaidefei = findViewById(R.id.id_ll_kuaidefei);
        switch_has_waibai = findViewById(R.id.switch_has_waibai);
        // Besides updating the flag, this toggles the fee row. Because setChecked in bindData
        // fires it when the state changes, loading a shop also shows or hides the row this way.
        switch_has_waibai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ishas_waimai = isChecked;
                if (isChecked){
                    id_ll_kuaidefei.setVisibility(View.VISIBLE);
                }else {
                    id_ll_kuaidefei.setVisibility(View.GONE);
                }
            }
        });
        kdf_firstkm = findViewById(R.id.kdf_firstkm);
        kdf_afterkm = findViewById(R.id.kdf_afterkm);
        btn_newshop = findViewById(R.id.btn_newshop);

        //店铺介绍字数监听
        dian_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining count is 200 minus the current length; for example, 150 characters
                // typed shows 50.
                tv_wordnum.setText("还可输入" + (200 - s.length()) + "个字");
            }
        });

        // Bound last; it stays in its layout state until uploadData shows it.
        progressBar1 = findViewById(R.id.progressBar1);
    }
}
