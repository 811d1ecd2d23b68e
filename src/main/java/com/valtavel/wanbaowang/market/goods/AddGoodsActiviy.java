/*
 * Collects a new goods or service listing and posts it, with its pictures, to the server. onCreate
 * reads the category name and id from the starting Intent, wires the views, sets up the picture
 * grid and then the submit button. Pictures chosen in the picker come back through
 * onActivityResult into selectListimg, which the grid adapter shows. On submit, their compressed
 * files are turned into paths in tempUpLoadPhotos, and uploadData validates the form and sends a
 * multipart POST. From the integer the server returns, it opens the new goods page, starts login
 * or reports failure.
 */
package com.valtavel.wanbaowang.market.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import java.util.ArrayList;
import java.util.List;

public class AddGoodsActiviy extends Activity {
    private ImageView backLeft, saveRight;
    private TextView title;
    private Context context;
    private EditText et_goodsname, et_shopprice, et_sellprice, et_small_sort, et_goods_comment,et_kuchunshu;
    private Switch switch_waibai_goods, switch_waibai_foods;
    private Button btn_newgoods;
    private RecyclerView goodsimages;
    private TextView userselectsort;
    private GridImageAdapter adapter;
    /**
     * Category name from the Intent extra "sort"; it is sent as "category" and shown in
     * userselectsort.
     */
    private String sort;
    private int themeId = R.style.picture_default_style;
    /**
     * Current picker selection; onActivityResult replaces this reference with the picker's result
     * and hands the new list to the adapter each time.
     */
    private List<LocalMedia> selectListimg = new ArrayList<>();
    private int sortid;
    /**
     * File paths actually uploaded, rebuilt from selectListimg on every tap of the submit button.
     */
    private List<String> tempUpLoadPhotos = new ArrayList<>();
    /**
     * Form values, read fresh from the fields each time uploadData runs.
     */
    private  String goodsname,kuchunshu, shopprice,sellprice,small_sort,goods_comment;
    private ProgressBar progressBar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_goods_activiy);
        context = this;
        // getExtras() must not be null here, so the starting Intent has to carry extras; a missing
        // "sortid" reads as 0.
        sort = getIntent().getExtras().getString("sort");
        sortid = getIntent().getExtras().getInt("sortid");
        LogUtil.e(sort+"    sortid:   "+sortid);
        // The order matters: findView needs sort already read for the category label, photoPicker
        // needs goodsimages from findView, and initData needs btn_newgoods.
        findView();
        photoPicker();
        initData();

    }

    private void initData() {
        btn_newgoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting without at least one picture is refused here, before any text field
                // is checked.
                if (!selectListimg.isEmpty() && selectListimg.size() != 0) {
                    // 重新生成待上传图片列表, 避免重复提交时图片重复
                    tempUpLoadPhotos.clear();
                    for (int i = 0; i < selectListimg.size(); i++) {
                        try {
                            // A picture whose conversion throws IOException is skipped, so fewer
                            // files than selected can be uploaded; three picked with one failing
                            // gives two paths.
                            String tempName = PictureUtil.bitmapToPath(selectListimg.get(i).getCompressPath());
                            tempUpLoadPhotos.add(tempName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The text fields are validated only after the pictures were converted, inside
                    // uploadData.
                    uploadData();
                } else {
                    Toast.makeText(context, "商品或服务必须要有图片", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void uploadData() {
       goodsname = et_goodsname.getText().toString().trim();
       kuchunshu = et_kuchunshu.getText().toString().trim();
       shopprice = et_shopprice.getText().toString().trim();
       sellprice = et_sellprice.getText().toString().trim();
        String s = et_small_sort.getText().toString().trim();
        // A single character, such as ",", counts as no options and is sent as an empty string.
        if (TextUtils.isEmpty(s) || et_small_sort.getText().length() <= 1) {
            small_sort = "";
        } else {
           // 空格符 半角逗号分隔(数组)
            small_sort = Utils.removeRepeatChar(Utils.replaceBlank(s), ',');
            // The cleaned text then goes through Utils helpers keyed on ',', and the result is
            // sent as "customeroption".
            small_sort = Utils.trimFirstAndLastChar(small_sort, ',');
        }
         goods_comment = et_goods_comment.getText().toString().trim();

        // Names shorter than 3 characters are rejected, and the cursor moves to the end of the
        // field. Each check returns early, so only the first failing field is reported.
        if (TextUtils.isEmpty(goodsname) || et_goodsname.getText().length() < 3) {
            Toast.makeText(context, "商品名称3-50个字以内", Toast.LENGTH_SHORT).show();
            et_goodsname.requestFocus();
            et_goodsname.setSelection(et_goodsname.getText().length());
            return;
        }

        // parsePrice turns non-numeric text into 0, so "abc" and "0.005" both fall below 0.01 and
        // are rejected.
        if (TextUtils.isEmpty(shopprice) || parsePrice(shopprice)<0.01) {
            Toast.makeText(context, "单买价格不正确", Toast.LENGTH_SHORT).show();
            et_shopprice.requestFocus();
            et_shopprice.setSelection(et_shopprice.getText().length());
            return;
        }

        if (TextUtils.isEmpty(sellprice) || parsePrice(sellprice)<0.01) {
            Toast.makeText(context, "合买价格不正确", Toast.LENGTH_SHORT).show();
            et_sellprice.requestFocus();
            et_sellprice.setSelection(et_sellprice.getText().length());
            return;
        }

        // Both strings already parsed above, so parseDouble does not throw here. The group price
        // must be strictly lower: 10 and 10 is refused, 10 and 8 passes.
        if (Double.parseDouble(shopprice)<= Double.parseDouble(sellprice)) {
            Toast.makeText(context, "合买价格应小于单买价格", Toast.LENGTH_SHORT).show();
            et_sellprice.requestFocus();
            et_sellprice.setSelection(et_sellprice.getText().length());
            return;
        }

        LogUtil.e(shopprice+"             "+sellprice);
        // The spinner shown here is hidden again in both onSuccess and onError.
        progressBar1.setVisibility(View.VISIBLE);

        // The stock count is sent without any check. Each switch goes as 1 or 0; the listeners in
        // findView switch the other off when one is turned on.
        PostRequest<String> request =OkGo.<String>post("https://www.market.example/android/market/newgoodsAct.php?action=newgoodsAct")
                .tag(this)
                .params("category", sort)
                .params("categoryid", sortid)
                .params("goodsname", goodsname)
                .params("aloneprice", shopprice)
                .params("alongprice", sellprice)
                .params("kuchunshu", kuchunshu)
                .params("iswaimai", switch_waibai_goods.isChecked()?1:0)
                .params("waimai", switch_waibai_foods.isChecked()?1:0)
                .params("customeroption", small_sort)
                .params("goodscontent", goods_comment)
        ;
        // Each file is added under "images" plus its index in tempUpLoadPhotos, and null or
        // missing files are skipped, so keys can have gaps: if the file at index 1 is gone, only
        // images0 and images2 are sent.
        if (tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty() && tempUpLoadPhotos.size() >= 1) {
            for (int i=0;i<tempUpLoadPhotos.size();i++){
                if (tempUpLoadPhotos.get(i)!=null && Utils.isFileExist(tempUpLoadPhotos.get(i))){
                    request.params("images"+i, new File(tempUpLoadPhotos.get(i)));
                }
            }
        }
        request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                            progressBar1.setVisibility(View.GONE);
                        // The body is read as an integer. Below zero, LoginWithWeixin starts and
                        // the screen closes; above zero, it is the new goods id; "0" means
                        // failure. Any other body leaves the screen open, with only the spinner
                        // hidden.
                        LogUtil.e(s);
                        // 未登录
                        if (Utils.isString2int(s) && Integer.parseInt(s) < 0) {
                            LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
                            loginWithWeixin.login();
                            finish();
                        } else {
                            if (Utils.isString2int(s) && Integer.parseInt(s) > 0) {
                                // 新的商品id 跳转到商品展示页面
                                Intent intent = new Intent(AddGoodsActiviy.this, GoodsActivity.class);
                                // The id goes on as a String extra, exactly as the body text was
                                // received.
                                intent.putExtra("goodsid", s);
                                startActivity(intent);
                                Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if ("0".equals(s)) {
                                Toast.makeText(context, "添加失败,请稍侯再试", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                            // On a network or server error the spinner is hidden and the form
                            // stays filled, so the user can tap submit again.
                            progressBar1.setVisibility(View.GONE);
                        LogUtil.e(response.getException());
                    }
                });
    }


    /**
     * Returns 0 for text that is not a number, which callers treat as an invalid price because it
     * is below 0.01.
     */
    private static double parsePrice(String price) {
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 刷新相册
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker request is handled; a cancelled picker leaves
        // the old selection in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择
                    if (data != null) {
                        // The result is the whole new selection, not an addition, because the
                        // picker was opened with the previous list as its starting selection.
                        selectListimg = PictureSelector.obtainMultipleResult(data);
                        adapter.setList(selectListimg);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private void photoPicker() {

        // Four columns, matching imageSpanCount(4) in the picker.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(context,
                4, GridLayoutManager.VERTICAL, false);
        goodsimages.setLayoutManager(manager);

        // onAddPicClickListener is a field initialised at construction, so it already exists when
        // onCreate calls this method.
        adapter = new GridImageAdapter(context, onAddPicClickListener);
        adapter.setList(selectListimg);
        // The limit of 9 matches maxSelectNum(9) in the picker.
        adapter.setSelectMax(9);
        goodsimages.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // position indexes selectListimg, the same list the adapter shows, so the two must
                // stay in step.
                if (selectListimg.size() > 0) {
                    LocalMedia media = selectListimg.get(position);
                    String pictureType = media.getPictureType();
                    // The switch branches on 1, 2 and 3, as the case comments name them; any other
                    // value opens nothing.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(AddGoodsActiviy.this).themeStyle(themeId).
                                    openExternalPreview(position, selectListimg);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(AddGoodsActiviy.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(AddGoodsActiviy.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
        // Storage permission is requested each time the screen is created. When granted, the
        // picture library's cache folder is cleared; when refused, only a toast is shown.
        RxPermissions permissions = new RxPermissions(this);
        // 请求存储权限
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(AddGoodsActiviy.this);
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

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // compress(true) makes the picker fill getCompressPath, which the submit handler
            // reads. selectionMedia passes the current picks, so reopening keeps them.
            PictureSelector.create(AddGoodsActiviy.this)
                    .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(themeId)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
                    .maxSelectNum(9)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .compress(true)// 是否压缩 true or false
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .isGif(true)// 是否显示gif图片 true or false
                    .selectionMedia(selectListimg)// 是否传入已选图片 List<LocalMedia> list
                    .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };

    private void findView() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("添加新商品或服务");
        saveRight = (ImageView) findViewById(R.id.save_right);
        // Alpha 0 hides the save icon from view, though it still takes its place in the layout.
        saveRight.setAlpha(0);
        et_goodsname = (EditText) findViewById(R.id.et_goodsname);
        et_shopprice = (EditText) findViewById(R.id.et_shopprice);
        et_sellprice = (EditText) findViewById(R.id.et_sellprice);
        et_small_sort = (EditText) findViewById(R.id.et_small_sort);
        et_goods_comment = (EditText) findViewById(R.id.et_goods_comment);
        et_kuchunshu = (EditText) findViewById(R.id.et_kuchunshu);
        switch_waibai_goods = (Switch) findViewById(R.id.switch_waibai_goods);
        // This listener refers to switch_waibai_foods before that field is assigned below; it
        // works because the listener only runs on a later check change.
        switch_waibai_goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    switch_waibai_foods.setChecked(false);
                }
            }
        });
        switch_waibai_foods = (Switch) findViewById(R.id.switch_waibai_foods);
        switch_waibai_foods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    switch_waibai_goods.setChecked(false);
                }
            }
        });
        btn_newgoods = (Button) findViewById(R.id.btn_newgoods);
        goodsimages = (RecyclerView) findViewById(R.id.goodsimages);
        userselectsort = (TextView) findViewById(R.id.userselectsort);
        // sort must already be read in onCreate before findView runs, or the label would show
        // nothing.
        userselectsort.setText(sort);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
    }


}
