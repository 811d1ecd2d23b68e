/*
 * Adds a goods or service item to a hotel shop. The user types a name and price and picks one
 * picture, which is uploaded first; the server's reply, a relative image path, is kept in
 * customer_headimg_url and previewed. onCreate reads shopid from the launching intent, binds views
 * in findview, then wires clicks in setlistener. Submitting only proceeds once an upload has
 * stored that path, and it posts shopid, name, price and the path together, closing the screen
 * when the server answers "ok".
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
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

public class AddHotelGoodsActiviy extends Activity {
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private Context context;
    private Button btn_newdata;
    private EditText goods_name;
    private EditText goodsprice;
    private ImageView iv_data_img;
    /**
     * Replaced wholesale by each picker result; only its first entry is ever read.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Stays null until an image upload succeeds, so uploadData refuses to submit before then; a
     * later pick overwrites it.
     */
    private String customer_headimg_url;
    /**
     * Null when the launching intent carries no "shopid" extra, and sent to the server as it is.
     */
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hotel_goods_activiy);
        context = this;
        shopid = getIntent().getStringExtra("shopid");
        // Must run before setlistener, which attaches listeners to the buttons and image view that
        // findview assigns.
        findview();
        setlistener();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, leaving any earlier uploaded path in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // CHOOSE_REQUEST is the request code passed to forResult when the gallery opens.
                case PictureConfig.CHOOSE_REQUEST:
                        if(data!=null){
                            selectList = PictureSelector.obtainMultipleResult(data);
                            // The picker allows exactly one image, so index 0 is the chosen
                            // picture; its compressed path exists because compress(true) was
                            // requested.
                            LogUtil.e(selectList.get(0).getCompressPath());
                            try {
                                // Upload the picked picture; the server answers with the image's relative path
                                String photopath=PictureUtil.bitmapToPath(selectList.get(0).getCompressPath());
                                PostRequest<String> stringPostRequest = OkGo.post("https://www.hotelapp.example/android/uploadqunheadimg.php?action=newqun");
                                stringPostRequest.params("headimg",new File(photopath));
                                stringPostRequest.execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        // The upload can finish after the user has left, and Glide
                                        // refuses to start a load for a destroyed activity, so the
                                        // result is dropped then.
                                        if (isDestroyed()) return;
                                        // The body is stored unparsed; the preview loads it by
                                        // prefixing the site root, and the same string is later
                                        // sent as goodsimage.
                                        customer_headimg_url = response.body();
                                        LogUtil.e(customer_headimg_url + "     -----------");
                                        Glide.with(context)
                                                .load("https://www.hotelapp.example/"+customer_headimg_url)
                                                .apply(new RequestOptions().centerCrop().error(R.drawable.logo).priority(Priority.HIGH))
                                                .into(iv_data_img);
                                    }
                                });
                            } catch (IOException e) {
                                // On failure no upload is sent and customer_headimg_url keeps its
                                // previous value.
                                e.printStackTrace();
                            }
                        }
                    break;
            }
        }
    }

    private void setlistener() {
        btn_newdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadData();
            }
        });
        iv_data_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-choice image gallery with camera capture and compression; the
                // picked file returns through onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(AddHotelGoodsActiviy.this)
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
    }

    /**
     * Checks fields in order, stopping at the first failure with a toast, then posts. Only lengths
     * are checked: a name of "AB" (2) passes but 11 characters fails; a price "1234567" (7)
     * passes, "12345678" fails, and non-numeric text of valid length is accepted.
     */
    private void uploadData() {
        String name = goods_name.getText().toString().trim();
        String price = goodsprice.getText().toString().trim();
        if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 10) {
            Toast.makeText(context, "名称不能为空或太短太长", Toast.LENGTH_SHORT).show();
            goods_name.setFocusable(true);
            return;
        }
        if (TextUtils.isEmpty(price) || price.length() < 1 || price.length() > 7) {
            Toast.makeText(context, "价格不正确", Toast.LENGTH_SHORT).show();
            goodsprice.setFocusable(true);
            return;
        }

        // Requires an uploaded image path of at least 10 characters; this is what forces the
        // picture step before submitting.
        if(TextUtils.isEmpty(customer_headimg_url) || customer_headimg_url.length() < 10){
            Toast.makeText(context,"必须要上传商品服务的图片",Toast.LENGTH_SHORT).show();
            return;
        }

        OkGo.<String>post("https://www.hotelapp.example/android/hotel/addgoodsact.php?action=addgoodsact")
                .params("shopid",shopid)
                .params("goodsname",name)
                .params("goodsprice",price)
                .params("goodsimage",customer_headimg_url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String r = response.body();
                        LogUtil.e(r);
                        // Only a body of exactly "ok" closes the screen; any other reply is just
                        // logged and the form stays open for another try.
                        if("ok".equals(r)){
                            Toast.makeText(context,"增加商品服务成功了",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });

    }

    /**
     * Binds the views and sets up the shared title bar: back closes the screen, the search icon is
     * hidden, and the right-hand text is made transparent rather than gone, so it keeps its layout
     * space.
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
        title.setText("添加商品服务");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        search.setImageResource(R.drawable.rizhi);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        right_text.setAlpha(0f);
        btn_newdata = (Button) findViewById(R.id.btn_newdata);
        goods_name = (EditText) findViewById(R.id.goods_name);
        goodsprice = (EditText) findViewById(R.id.goodsprice);
        iv_data_img = (ImageView) findViewById(R.id.iv_data_img);
    }
}
