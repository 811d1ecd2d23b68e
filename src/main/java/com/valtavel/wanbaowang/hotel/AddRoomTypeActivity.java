/*
 * Shows a form for adding a room type to the shop whose id arrives as the "shopid" extra. The form
 * takes a name, price, pre-authorisation amount, notes, an optional hourly-room price, an optional
 * online room count and 1 to 9 images chosen with PictureSelector. On submit the fields are
 * validated on the UI thread, then a background thread compresses each image through PictureUtil
 * and builds a multipart OkGo POST. A shared ProgressDialog goes to 30–70 during compression
 * (through the Handler) and 70–100 during upload. The server's reply is parsed as an id: a
 * positive id opens RoomTypeActivity, and anything else leaves the form open for another try.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.FullyGridLayoutManager;
import com.valtavel.wanbaowang.tabfragment.GridImageAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddRoomTypeActivity extends Activity{

    private Context context;

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private Button btn_addroomtype;

    private EditText beizhu;

    private EditText premoney;
    private EditText price;
    private RecyclerView recycler_view;
    private TextView roomtypename;

    private Switch switch_iszhongdian;
    private Switch switch_isonline;
    private EditText price3h;
    private EditText onlineroomshu;

    private GridImageAdapter adapter;

    /**
     * Source paths copied from selectList for one submit; its size is the divisor for compression
     * progress.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Paths returned by PictureUtil.bitmapToPath, one per image that compressed without an
     * IOException; these are the files actually uploaded.
     */
    private ArrayList<String> tempUpLoadPhotos = new ArrayList<>();
    /**
     * Current picker selection, shared with the grid adapter; onActivityResult replaces the whole
     * list, so the adapter has to be given the new reference each time.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    private int themeId = R.style.picture_default_style;

    /**
     * Read from the launching intent; sent with the upload and passed on to RoomTypeActivity.
     */
    private String shopid;
    private ProgressDialog upfiledialog;
    private String ishourroom = "1";
    private String isonline = "0";

    private String filePath = "";

    private LinearLayout ll_zhongdian;
    private LinearLayout ll_online;

    private String name;
    private String roomprice;
    private String roompremoney;
    private String roombeizhu;
    private String roomprice3h;
    private String roomonlineroomshu;

    /**
     * Created on the UI thread, so messages sent from the compression thread update the dialog on
     * the UI thread; what == 1 means one image has been compressed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                // Maps the image index into the 30–70 band: with 3 photos, arg1 0, 1, 2 gives 0,
                // 13, 26, so progress shows 30, 43, 56 before the upload callback takes over at
                // 70.
                int p = msg.arg1 * 40 / selectedPhotos.size() ;
                upfiledialog.setProgress(30 + p);
            }
        }
    };

    private TextView tv_wordnum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room_type);
        context = this;
        shopid = getIntent().getStringExtra("shopid");

        findview();
        photoPicker();

        setlistener();

    }

    /**
     * 监听事件
     */
    private void setlistener() {

        // Both branches fill the hourly price with 60% of the room price, rounded: a price of 199
        // gives 199 * 0.6 = 119.4, shown as 119; an empty price gives 0.
        switch_iszhongdian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b == true){//有效钟点房
                    ishourroom = "1";
                    ll_zhongdian.setVisibility(View.VISIBLE);

                    price3h.setText((TextUtils.isEmpty(price.getText().toString().trim())) ?
                            "0" :
                            (Math.round( Integer.parseInt(price.getText().toString().trim()) *0.6) + "" ));

                }else{
                    ishourroom = "0";
                    ll_zhongdian.setVisibility(View.GONE);

                    price3h.setText((TextUtils.isEmpty(price.getText().toString().trim())) ?
                            "0" :
                            (Math.round( Integer.parseInt(price.getText().toString().trim()) *0.6) + "" ));
                }

            }
        });

        // Only shows or hides the online room count; the count is validated and read at submit.
        switch_isonline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b == true){//是否在线
                    isonline = "1";
                    ll_online.setVisibility(View.VISIBLE);
                }else{
                    isonline = "0";
                    ll_online.setVisibility(View.GONE);
                }
            }
        });

        //添加房间
        btn_addroomtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are trimmed and held in fields because upLoadFileByOkGo reads them later
                // on the background thread.
                name = roomtypename.getText().toString().trim();
                roomprice = price.getText().toString().trim();
                roomprice3h = price3h.getText().toString().trim();
                roompremoney = premoney.getText().toString().trim();
                roombeizhu = beizhu.getText().toString().trim();
                roomonlineroomshu = onlineroomshu.getText().toString().trim();

                // A name must be 1 to 5 characters after trimming; price, pre-authorisation and
                // hourly price use the same 1–5 character limit, so "100000" (6 characters) is
                // rejected.
                if(TextUtils.isEmpty(name) || name.length() < 1 || name.length() > 5 ){
                    Toast.makeText(context, "房型名称不能为空或太短太长", Toast.LENGTH_SHORT).show();
                    roomtypename.setFocusable(true);
                    return;
                }

                if(TextUtils.isEmpty(roomprice) || roomprice.length() < 1 || roomprice.length() > 5 ){
                    Toast.makeText(context, "房型价格不正确", Toast.LENGTH_SHORT).show();
                    price.setFocusable(true);
                    return;
                }

                if(TextUtils.isEmpty(roompremoney) || roompremoney.length() < 1 || roompremoney.length() > 5 ){
                    Toast.makeText(context, "预授权金额不正确", Toast.LENGTH_SHORT).show();
                    premoney.setFocusable(true);
                    return;
                }

                if(switch_iszhongdian.isChecked()){//有效钟点房
                    if(TextUtils.isEmpty(roomprice3h) || roomprice3h.length() < 1 || roomprice3h.length() > 5 ){
                        Toast.makeText(context, "钟点房价格不正确", Toast.LENGTH_SHORT).show();
                        price3h.setFocusable(true);
                        return;
                    }
                }else{
                    // With hourly rooms off, any typed value is cleared and 0 is sent as the
                    // hourly price.
                    price3h.setText("");
                    roomprice3h = "0";
                }

                if(switch_isonline.isChecked()){//是否在线
                    // The online room count allows 1 to 3 characters, so at most "999"; with
                    // online sales off, 0 is sent.
                    if(TextUtils.isEmpty(roomonlineroomshu) || roomonlineroomshu.length() < 1 || roomonlineroomshu.length() > 3 ){
                        Toast.makeText(context, "在线销售房间数不正确", Toast.LENGTH_SHORT).show();
                        onlineroomshu.setFocusable(true);
                        return;
                    }
                }else{
                    onlineroomshu.setText("");
                    roomonlineroomshu = "0";
                }

                // At least 1 and at most 9 images, matching the adapter limit and the picker's
                // maxSelectNum.
                if(selectList.isEmpty() || selectList.size() < 1 || selectList.size() > 9 ) {
                    Toast.makeText(context, "房型图片最少1张,最多9张", Toast.LENGTH_SHORT).show();
                    recycler_view.setFocusable(true);
                    return;
                }

                // A new non-cancelable dialog is made for each submit; it is dismissed either in
                // onError or in gotoAdvContent.
                upfiledialog = new ProgressDialog(context);
                upfiledialog.setMessage("压缩&上传中....");
                upfiledialog.setMax(100);
                upfiledialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                //点击空白区域，不关闭窗口
                upfiledialog.setCancelable(false);
                upfiledialog.show();

                // Compression runs off the UI thread; the dialog is updated only through handler
                // messages and OkGo callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        processImages();
                    }
                }).start();

            }
        });

    }

    /**
     * 图片处理
     */
    private Runnable runnable;
    private int compresstime = 0;
    private void processImages() {

        // The runnable reposts itself every two seconds and advances the dialog while compresstime
        // is at most 30.
        runnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 2000);
                if (compresstime <= 30){
                    upfiledialog.setProgress(compresstime);
                }

                compresstime++;
            }
        };
        handler.postDelayed(runnable, 2000);//每两秒执行一次runnable.

        // Paths are appended to selectedPhotos, and the handler divides by its size when computing
        // progress.
        // A resubmit after a failed upload starts from the current selection alone.
        selectedPhotos.clear();
        tempUpLoadPhotos.clear();
        for (LocalMedia media : selectList) {
            selectedPhotos.add(media.getPath());
        }

        // The ticking runnable is removed here, before the per-image loop starts, so the loop's
        // messages alone drive progress from 30.
        handler.removeCallbacks(runnable);

        for (int i = 0; i < selectedPhotos.size(); i++) {
            LogUtil.e(selectedPhotos.get(i));

            // Runs synchronously, so each message below is sent only after that image has finished
            // compressing.
            compresImagesByPictureUtil(selectedPhotos.get(i));

            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = i;
            handler.sendMessage(msg);
        }
        // Called on the background thread once every image has been tried.
        upLoadFileByOkGo();
    }

    /**
     * 上传图片
     */
    private void upLoadFileByOkGo() {

        // Logs the online room count before the request is built.
        LogUtil.e(roomonlineroomshu + "           ~~~~~~~~~~~~~~~~~~~");

        // The form is multipart so that files can sit alongside the text fields.
        // ishourroom and isonline are read from the switches at send time.
        PostRequest<String> youpiaopostRequest = OkGo.<String>post("https://www.hotelbooking.example/android/hotel/addroomtypeAct.php?action=addroomtypeAct").tag(this)
                .isMultipart(true)
                .params("shopid",shopid)//商家id   id
                .params("roomtype",name)//房型名
                .params("price",roomprice)//房型价格
                .params("premoney",roompremoney)//房间预授权金额
                .params("roominformation",roombeizhu)//房间信息备注
                .params("ishourroom",switch_iszhongdian.isChecked() ?  "1" : "0")//是否有效钟点房
                .params("isonline",switch_isonline.isChecked() ?  "1" : "0")//是否支持在线
                .params("onlineroomshu",roomonlineroomshu)//放出在线销售房间数
                .params("threehoursprice",roomprice3h)//钟点房价格

        ;

        // Each compressed file still on disk is added as "images" plus its index in
        // tempUpLoadPhotos; a missing file leaves a gap in the numbering, for example images0 and
        // images2.
        if(tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty() && tempUpLoadPhotos.size() >= 1) {
            for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
                if (tempUpLoadPhotos.get(i) != null && Utils.isFileExist(tempUpLoadPhotos.get(i))) {
                    youpiaopostRequest.params("images" + i, new File(tempUpLoadPhotos.get(i)));
                }
            }
        }

        youpiaopostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is handed over as-is; gotoAdvContent decides whether it is a valid id.
                String sid = response.body();
                gotoAdvContent(sid);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(response.getException());
                // Only the dialog is closed; fields and selected images stay, so the user can
                // submit again.
                upfiledialog.dismiss();
            }


            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress: " + progress);
                // Maps upload fraction into the 70–100 band: fraction 0.5 gives 0.5 * 30 + 70 =
                // 85.
                LogUtil.e((int)(progress.fraction * 30f + 70f) + "");
                upfiledialog.setProgress((int)(progress.fraction * 30f + 70f));
            }
        });
    }

    /**
     * 删除缓存
     * @param advid 服务器返回的房型id
     */
    private void gotoAdvContent(String advid) {

        // The three cache locations are deleted before the reply is checked, so this happens on
        // success and on failure alike.
        deleteFile(new File(PictureUtil.sdPath));
        deleteFile(new File(filePath));
        deleteFile(new File(Environment.getExternalStorageDirectory() + File.separator +"app_recorder_audio"));
        upfiledialog.dismiss();

        // 大于0：发布成功    小于0：发布失败
        if(Utils.isString2int(advid) && Integer.parseInt(advid) > 0){
            Toast.makeText(context, "房型保存成功", Toast.LENGTH_SHORT).show();
        }else if(Utils.isString2int(advid) && Integer.parseInt(advid) < 0){
            Toast.makeText(context, "房型保存失败,稍候重试" + advid, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, "未知错误9,稍候请重试" + advid, Toast.LENGTH_SHORT).show();
        }

        // Only a new or updated room type is shown; on failure the form stays for another try.
        if (!(Utils.isString2int(advid) && Integer.parseInt(advid) > 0)) return;
        // The new id is passed as "roomtypeid" with the shop id; finish() removes this form from
        // the back stack.
        Intent intent = new Intent(context, RoomTypeActivity.class);
        intent.putExtra("shopid",shopid);
        intent.putExtra("roomtypeid",advid);
        startActivity(intent);
        finish();
    }

    /**
     * 加载view
     */
    private void findview() {

        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("添加新的房型");

        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);

        right_text = (TextView) findViewById(R.id.right_text);
        // Alpha 0 hides the right-hand text but keeps it in the layout.
        right_text.setAlpha(0);

        btn_addroomtype = (Button) findViewById(R.id.btn_addroomtype);
        beizhu = (EditText) findViewById(R.id.beizhu);

        roomtypename = (TextView) findViewById(R.id.roomtypename);

        // Updates the remaining-characters counter against 1024 after every edit: 1000 characters
        // typed shows 24.
        beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int wordnum = editable.length();
                tv_wordnum.setText("还可输入" + (1024 - wordnum) + "个字");
            }
        });

        premoney = (EditText) findViewById(R.id.premoney);
        price = (EditText) findViewById(R.id.price);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        //是否钟点房
        switch_iszhongdian = (Switch) findViewById(R.id.switch_iszhongdian);
        //是否在线
        switch_isonline = (Switch) findViewById(R.id.switch_isonline);

        price3h = (EditText) findViewById(R.id.price3h);
        onlineroomshu = (EditText) findViewById(R.id.onlineroomshu);
        ll_zhongdian = (LinearLayout) findViewById(R.id.ll_zhongdian);
        ll_online = (LinearLayout) findViewById(R.id.ll_online);

        tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);

    }

    /**
     * 删除图片
     * @param file 要删除的文件或目录
     */
    public void deleteFile(File file){
        // Deletes a file, or a directory depth-first: each child is deleted recursively before the
        // directory itself, because a non-empty directory cannot be removed.
        if(file.exists()){
            if(file.isFile()) file.delete();
            else if(file.isDirectory()){
                File files[] = file.listFiles();
                for(int i=0;i<files.length;i++) deleteFile(files[i]);
            }
            // Runs for files too, after the first delete, and is then a no-op for them.
            file.delete();
        }else{
            LogUtil.e("文件不存在！"+"\n");
        }
    }


    /**
     * 设置图片适配器
     */
    private void photoPicker() {
        // Four columns, with the adapter capped at 9 images to match the picker limit.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(context,
                4, GridLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(manager);
        adapter = new GridImageAdapter(context, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(9);
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // Only media type 1 (images, according to PictureMimeType) opens the full-screen
                // preview; any other type is ignored.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(AddRoomTypeActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 添加图片
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Passing selectList through selectionMedia hands the current selection to the picker;
            // the result comes back in onActivityResult under CHOOSE_REQUEST.
            PictureSelector.create(AddRoomTypeActivity.this)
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
                    .openClickSound(false)
                    .selectionMedia(selectList)
                    .previewEggs(true)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };

    /**
     * pictureselector返回图片结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes, or a cancelled picker, leave the current selection
        // unchanged.
        if(resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST){
            selectList = PictureSelector.obtainMultipleResult(data);
            adapter.setList(selectList);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 压缩图片
     * @param path 原图路径
     */
    private void compresImagesByPictureUtil(String path) {
        try {
            // A failure on one image is logged and skipped, so fewer files than selected images
            // may be uploaded.
            String tempname = PictureUtil.bitmapToPath(path);
            LogUtil.e(tempname);
            tempUpLoadPhotos.add(tempname);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
