/*
 * Runs the new-shop form: it collects the shop's text details, one head image and up to nine shop
 * images, then posts them with the cached location to the server. onCreate starts a location
 * lookup on a background thread, binds the views, sets up the image grid and a storage permission
 * request, and wires the submit button. Picking a head image uploads it at once and keeps the
 * server's reply in shop_headimg_url; picking shop images replaces selectListimg. On submit, the
 * compressed image paths go into tempUpLoadPhotos, and uploadData checks location, images, fields
 * and head path before sending one multipart POST. The server's numeric reply decides between
 * WeChat login, opening ShopHomeActivity or a failure message.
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

public class OpenShopActiviy extends Activity {
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private EditText id_dianname;
    private EditText id_dianaddress;
    private EditText id_dianphone;
    private EditText id_workingtime;
    private EditText dian_comment;
    private RecyclerView recycler_view_shopimages;
    private TextView addressloaction;
    private ImageView id_shopheadimg;
    private TextView tv_wordnum;
    private Switch switch_gotoshop_daohang;
    private Button btn_newshop;
    /**
     * Head picker selection, replaced by each CHOOSE_REQUEST result and handed back to the picker
     * as its preselection so the previous choice stays ticked.
     */
    private List<LocalMedia> selectListhead = new ArrayList<>();
    /**
     * Shop image selection shown by the grid adapter; it is reassigned, not mutated, in
     * onActivityResult, which is why the adapter is given the new list there.
     */
    private List<LocalMedia> selectListimg = new ArrayList<>();
    private GridImageAdapter adapter;
    private String shop_name;
    private String shop_address;
    private String shop_phone;
    private String shop_worktime;
    private String shop_comment;
    /**
     * Starts empty, so uploadData refuses to submit until the head upload's reply has been stored
     * here.
     */
    private String shop_headimg_url = "";
    /**
     * Follows the navigation switch, which starts checked to match; sent to the server as
     * isnavigation 1 or 0.
     */
    private boolean isshow_baidumap = true;
    private ProgressBar progressBar1;
    private int themeId = R.style.picture_default_style;
    /**
     * Rebuilt on every submit click from the compressed paths of selectListimg; an image whose
     * conversion throws is left out, so this list can be shorter than the selection.
     */
    private List<String> tempUpLoadPhotos = new ArrayList<>();
    /**
     * Set inside the location thread before the lookup starts, so a second run of that thread on
     * this instance skips the lookup.
     */
    private boolean islocation = false;
    private BDLocationUtils bdLocationUtils;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shop);
        // context must be set before initLocation and findViews, because the location thread and
        // the cached-address lookups both use it.
        context = this;

        initLocation();
        // findViews must run before photoPicker and initData, since they use
        // recycler_view_shopimages and btn_newshop, which are null until bound here.
        findViews();

        photoPicker();
        initData();

    }

    /**
     * Builds BDLocationUtils and starts the lookup on a new thread so onCreate does not wait for
     * it; the location values that uploadData later reads come from CacheUtils.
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


    /**
     * Sets up the shop image grid (four columns, at most nine images) and asks for storage write
     * permission; when it is granted, the picture library's cache directory is emptied, and when
     * it is refused only a toast is shown.
     */
    private void photoPicker() {

        //图片选择器
        //图片list设置
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_view_shopimages.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectListimg);
        adapter.setSelectMax(9);     //传入图片最大值
        recycler_view_shopimages.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The grid's add cell can be clicked when nothing is selected, so an empty list
                // must not be indexed.
                if (selectListimg.size() > 0) {
                    LocalMedia media = selectListimg.get(position);
                    String pictureType = media.getPictureType();
                    // The result picks the preview kind in the switch below; any value other than
                    // the three cases shown does nothing.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(OpenShopActiviy.this).themeStyle(themeId).openExternalPreview(position, selectListimg);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(OpenShopActiviy.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(OpenShopActiviy.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });

        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // Clears the files the picker left in its cache directory on earlier
                            // runs; this needs the permission just granted.
                            PictureFileUtils.deleteCacheDirFile(OpenShopActiviy.this);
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


    /**
     * The submit button only converts the selected images and then hands over to uploadData, which
     * does all the checks.
     */
    private void initData() {
        btn_newshop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cleared first so that pressing the button again does not append the same paths a
                // second time.
                tempUpLoadPhotos.clear();
                for (int i = 0; i < selectListimg.size(); i++) {
                    try {
                        // getCompressPath is used because the picker is opened with compression
                        // on; an IOException here drops this image from the upload and the loop
                        // goes on with the rest.
                        String tempName = PictureUtil.bitmapToPath(selectListimg.get(i).getCompressPath()); // 获取文件路径字符串
                        tempUpLoadPhotos.add(tempName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                uploadData();
            }
        });
    }


    /**
     * The checks run in this order and the first failure returns: cached location, at least one
     * image, name, address, phone, working hours, head image path. Only when all pass is the
     * request built and sent.
     */
    private void uploadData() {

        // A cached longitude_ below 10 counts as no location. The dialog cannot be dismissed by
        // tapping outside it, so the user must either open settings or cancel, and cancelling
        // closes the screen.
        if (CacheUtils.getFloat(context, "longitude_") < 10) {
            new AlertDialog.Builder(this)
                    .setTitle("位置权限不可用,开店失败")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("没有位置的店铺无法确定附近的人,请打开获取粗略位置的权限")
                    .setPositiveButton("去开启",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    // Request code 124 brings the user back into onActivityResult,
                                    // where coarse location is checked again.
                                    startActivityForResult(intent, 124);

                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    Toast.makeText(context, "开店失败,没有位置的店铺无法确定附近的人,请打开获取粗略位置的权限", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            })
                    .setCancelable(false)
                    .show();
            return;
        }

        // Empty when nothing was picked or when every image failed to convert on the submit click.
        if (tempUpLoadPhotos.isEmpty() || tempUpLoadPhotos.size() == 0
                ) {
            Toast.makeText(context, "开店必须要有店或商品服务的图片", Toast.LENGTH_SHORT).show();
            return;
        }


        // The name and description are percent-encoded before sending, but their length checks
        // below use the raw EditText text. For example, a two-character name is rejected even
        // though its encoded form is much longer.
        shop_name = Uri.encode(id_dianname.getText().toString().trim());
        shop_address = id_dianaddress.getText().toString().trim();
        shop_phone = id_dianphone.getText().toString().trim();
        shop_worktime = id_workingtime.getText().toString().trim();
        shop_comment = Uri.encode(dian_comment.getText().toString());

        // Name and address checks count the untrimmed field text, while the phone check counts the
        // trimmed value, so surrounding spaces help the first two pass but not the phone.
        if (TextUtils.isEmpty(shop_name) || id_dianname.getText().length() < 3) {
            Toast.makeText(context, "店铺名称不能为空或3个字以上", Toast.LENGTH_SHORT).show();
            id_dianname.requestFocus();
            // Focus and cursor are moved to the end of the failing field so the user can correct
            // it at once.
            id_dianname.setSelection(id_dianname.getText().length());
            return;
        }
        if (TextUtils.isEmpty(shop_address) || id_dianaddress.getText().length() < 3) {
            Toast.makeText(context, "店铺地址不能为空或3个字以上", Toast.LENGTH_SHORT).show();
            id_dianaddress.requestFocus();
            id_dianaddress.setSelection(id_dianaddress.getText().length());
            return;
        }
        if (TextUtils.isEmpty(shop_phone) || shop_phone.length() < 3) {
            Toast.makeText(context, "店铺电话不能为空或假", Toast.LENGTH_SHORT).show();
            id_dianphone.requestFocus();
            id_dianphone.setSelection(id_dianphone.getText().length());
            return;
        }
        if (TextUtils.isEmpty(shop_worktime)) {
            Toast.makeText(context, "店铺营业时间不能为空", Toast.LENGTH_SHORT).show();
            id_workingtime.requestFocus();
            id_workingtime.setSelection(id_workingtime.getText().length());
            return;
        }
        // The head upload's reply must be a path of 10 or more characters; a short error reply
        // fails.
        if (TextUtils.isEmpty(shop_headimg_url) || shop_headimg_url.length() < 10) {
            Toast.makeText(context, "店铺头像不能没有", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown while the request runs; both callbacks hide it again.
        progressBar1.setVisibility(View.VISIBLE);
        // The location values come from CacheUtils, filled by the location lookup; zone and
        // district carry the same cached value.
        PostRequest<String> request = OkGo.<String>post("https://www.shop-app.example/android/market/openshopAct.php?action=openshop")
                .tag(this)
                .params("name", shop_name)                //店铺名称
                .params("address", shop_address)        //店铺地址
                .params("phone", shop_phone)            //店铺电话
                .params("worktime", shop_worktime)      //店铺营业时间
                .params("headimg", shop_headimg_url)    //头像地址
                .params("information", shop_comment)    //店铺简介
                .params("zone", CacheUtils.getString(context, "district"))     //用户所在区
                .params("latitude", CacheUtils.getString(context, "latitude"))     //用户地点位置
                .params("longitude", CacheUtils.getString(context, "longitude"))      //用户地点位置
                .params("province", CacheUtils.getString(context, "province"))
                .params("city", CacheUtils.getString(context, "city"))
                .params("district", CacheUtils.getString(context, "district"))
                .params("isnavigation", isshow_baidumap ? 1 : 0);             //是否在进入店铺的时候显示百度地图


        // Each existing file is added as images0, images1 and so on, keyed by its index in
        // tempUpLoadPhotos, so a missing file leaves a gap (for example images0 and images2 with
        // no images1).
        if (!(tempUpLoadPhotos == null || tempUpLoadPhotos.isEmpty() || tempUpLoadPhotos.size() < 1)) {
            for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
                if (tempUpLoadPhotos.get(i) != null && Utils.isFileExist(tempUpLoadPhotos.get(i))) {
                    request.params("images" + i, new File(tempUpLoadPhotos.get(i)));
                }
            }
        }

        // The body is read as an integer: a negative number starts WeChat login and closes the
        // screen, a positive number is the new shop id passed on as the shopid extra, and "0"
        // shows a failure and closes. Any other body only hides the progress bar and leaves the
        // form open.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                progressBar1.setVisibility(View.GONE);
                LogUtil.e(s);
                if (Utils.isString2int(s) && Integer.parseInt(s) < 0) {
                    LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
                    loginWithWeixin.login();
                    finish();
                } else if (Utils.isString2int(s) && Integer.parseInt(s) > 0) {

                    Intent intent = new Intent(OpenShopActiviy.this, ShopHomeActivity.class);
                    // The id is passed as the string body, not the parsed number.
                    intent.putExtra("shopid", s);
                    startActivity(intent);
                    Toast.makeText(context, "开店成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("0".equals(s)) {
                    Toast.makeText(context, "开店失败,请稍侯再试", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            // A network or HTTP failure only logs and hides the progress bar; the form stays
            // filled in so the user can submit again.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(response.getException());
                progressBar1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles three returns: the head picker (CHOOSE_REQUEST), the shop image picker (178) and the
     * app settings screen (124); the first two act only when the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST matches the head picker's forResult. Only the first selected item is used.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            if (data != null) {

                selectListhead = PictureSelector.obtainMultipleResult(data);

                // Only the first selected item is used, which matches the head picker's
                // single-selection mode.
                LogUtil.e(selectListhead.get(0).getCompressPath());
                try {
                    // The head image is uploaded as soon as it is picked rather than on submit;
                    // the reply body is kept as is and later checked by uploadData for a length of
                    // at least 10.
                    String head_compressImagePath = PictureUtil.bitmapToPath(selectListhead.get(0).getCompressPath()); // 获取文件路径字符串

                    PostRequest<String> request = OkGo.<String>post("https://www.shop-app.example/android/uploadqunheadimg.php?action=newqun");
                    request.params("headimg", new File(head_compressImagePath));
                    request.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The reply can arrive after the screen has closed, and Glide.with
                            // does not accept a destroyed activity, so the update is skipped then.
                            if (isDestroyed()) return;
                            shop_headimg_url = response.body();
                            LogUtil.e(shop_headimg_url + "     -----------");

                            // The reply is a path relative to the site root, so it is appended to
                            // the host to show the preview; on a load error the app logo is shown.
                            Glide.with(OpenShopActiviy.this).load("https://www.shop-app.example/" + shop_headimg_url)
                                    .apply(new RequestOptions()
                                            .centerCrop()                             //居中裁剪
                                            .error(R.drawable.logo)
                                            .priority(Priority.HIGH)                 //优先加载
                                    ).into(id_shopheadimg);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if (resultCode == RESULT_OK && requestCode == 178) {
            // 图片选择结果回调
            if (data != null) {

                // The picker returns the full selection, since the current list was passed in as
                // selectionMedia, so replacing the list keeps earlier picks.
                selectListimg = PictureSelector.obtainMultipleResult(data);
                adapter.setList(selectListimg);
                adapter.notifyDataSetChanged();

            }
        } else if (requestCode == 124) {
            // 124 is the return from the app settings screen, which reports no result. If coarse
            // location is still not granted, it is requested again with code 321, unless the user
            // chose not to be asked again.
            if (Build.VERSION.SDK_INT >= 23) {
                int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    //申请定位权限
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 321);
                    }

                    return;
                }
            }
        }
    }


    /**
     * Opens the gallery in multi-select mode for up to nine compressed images, preselecting the
     * current grid images, and returns with request code 178.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // 进入相册
            PictureSelector.create(OpenShopActiviy.this)
                    .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(themeId)// 主题样式设置
                    .maxSelectNum(9)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .isGif(true)// 是否显示gif图片
                    .selectionMedia(selectListimg)// 是否传入已选图片
                    .previewEggs(false)//  预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(178);//结果回调onActivityResult code

        }
    };
    /**
     * Binds every view and attaches its listener; nothing else runs here, so the fields used by
     * photoPicker and initData are only ready after this returns.
     */
    private void findViews() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("新开店");
        saveRight = (ImageView) findViewById(R.id.save_right);
        // Alpha 0 hides the save icon without removing it from the layout.
        saveRight.setAlpha(0.0F);

        id_dianname = (EditText) findViewById(R.id.id_dianname);
        id_dianaddress = (EditText) findViewById(R.id.id_dianaddress);
        id_dianphone = (EditText) findViewById(R.id.id_dianphone);
        id_workingtime = (EditText) findViewById(R.id.id_workingtime);
        dian_comment = (EditText) findViewById(R.id.dian_comment);
        recycler_view_shopimages = (RecyclerView) findViewById(R.id.recycler_view_shopimages);
        addressloaction = (TextView) findViewById(R.id.addressloaction);
        // Shows the cached city followed by the district, both written by the location lookup.
        addressloaction.setText(CacheUtils.getString(context, "city")
                + CacheUtils.getString(context, "district"));
        id_shopheadimg = (ImageView) findViewById(R.id.id_shopheadimg);

        // The head picker allows a single image and returns with PictureConfig.CHOOSE_REQUEST,
        // which onActivityResult handles separately from the grid's code 178.
        id_shopheadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入相册
                PictureSelector.create(OpenShopActiviy.this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .theme(R.style.picture_default_style)// 主题样式设置
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(3)// 每行显示个数
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .compress(true)// 是否压缩
                        .selectionMedia(selectListhead)// 是否传入已选图片
                        .synOrAsy(true)//同步true或异步false 压缩
                        .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .isGif(true)// 是否显示gif图片
                        .minimumCompressSize(100)// 小于多少kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            }
        });
        tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);
        switch_gotoshop_daohang = (Switch) findViewById(R.id.switch_gotoshop_daohang);
        switch_gotoshop_daohang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only the field changes here; the value is read when uploadData builds the
                // request.
                isshow_baidumap = isChecked;
            }
        });
        btn_newshop = (Button) findViewById(R.id.btn_newshop);

        dian_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counts down from 200 as the description grows. For example, 150 characters shows
                // 50 left, and more than 200 gives a negative number, since nothing here limits
                // the input.
                tv_wordnum.setText("还可输入" + (200 - s.length()) + "个字");
            }
        });
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
    }
}
