/*
 * Lets a shop edit an existing room type: on start it fetches the room type by id and fills the
 * form, and on submit it validates the fields, compresses the chosen photos on a worker thread and
 * posts everything as one multipart request. The click handler copies the form values into fields,
 * which the upload reads later, so the click must run before processImages and upLoadFileByOkGo.
 * One ProgressDialog shows the work in bands: 0–30 for a timed ticker, 30–70 as each photo is
 * compressed, and 70–100 for upload progress. The server reply decides whether the screen moves on
 * to RoomTypeActivity or stays for another try.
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
import com.valtavel.wanbaowang.hotel.bean.RoomTypeBean;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UpdateRoomTypeActivity extends Activity {


    private Context context;
    private Button btn_addroomtype;
    private TextView roomtypename;
    private EditText premoney;
    private EditText price;
    private RecyclerView recycler_view;
    /**
     * Source paths of the picked images, rebuilt from selectList on each submit.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Paths returned by PictureUtil.bitmapToPath, in the same order as selectedPhotos, minus any
     * photo whose compression threw.
     */
    private ArrayList<String> tempUpLoadPhotos = new ArrayList<>();
    private List<LocalMedia> selectList = new ArrayList<>();
    private GridImageAdapter adapter;
    private int themeId = R.style.picture_default_style;
    private TextView tv_tips_nineimgs;
    private EditText beizhu;
    private Switch switch_iszhongdian;
    private Switch switch_isonline;
    /**
     * Set by the switch listeners; the upload reads the switches' checked state instead of these
     * strings.
     */
    private String ishourroom = "1";
    private String isonline = "0";
    private EditText price3h;
    private EditText onlineroomshu;
    private String shopid;
    private String filePath = "";
    private ProgressDialog upfiledialog;
    /**
     * The handler is created together with the activity, so worker-thread messages and the ticker
     * runnable run their dialog updates through its looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg1 is the index of the photo just compressed, so the bar steps from 30
                    // toward 70; with 3 photos the values are 30, 43 and 56. Messages are only
                    // sent from the loop over selectedPhotos, which then holds at least one path.
                    int persent = msg.arg1 * 40 / selectedPhotos.size();
                    upfiledialog.setProgress(persent + 30);
                    break;
            }
        }
    };
    /**
     * Passed in by the caller and used both in the fetch query and as the roomtypeid upload field.
     */
    private String roomtypeid;
    private Runnable runnable;
    /**
     * Counts ticks of the two-second runnable; it is never reset, so only the first 31 ticks move
     * the bar.
     */
    private int compresstime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room_type);
        context = this;

        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        roomtypeid = intent.getStringExtra("roomtypeid");
        // findview must run before photoPicker and setlistener, because both use views it looks
        // up.
        findview();

        photoPicker();
        setlistener();

        getdata();

    }

    private void getdata() {
        // The room type id is appended to the query string as given, with no encoding.
        OkGo.<String>get("https://www.hotelhost.example/android/hotel/getroomtypebyid.php?action=getroomtypebyid&roomtypeid=" + roomtypeid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                String s = response.body();
                // A reply that parses as a negative integer starts the Weixin login and closes
                // this screen instead of showing the form.
                if (Utils.isString2int(s) && Integer.parseInt(s) < 0) {
                    new LoginWithWeixin(context).login();
                    finish();
                } else {
                    // Replies of 20 characters or fewer are treated as having no usable room type
                    // and close the screen; longer ones go to bindData.
                    if (response.body().length() > 20){
                        bindData(response.body());
                    }else {
                        finish();
                    }
                }
            }
        });
    }

    private void bindData(String body) {
        RoomTypeBean bean = RoomTypeBean.objectFromData(body);
        roomtypename.setText(bean.roomtype);
        // The price is set before the switch, so if setChecked changes the state, the listener's
        // 60% calculation works from the loaded price.
        price.setText(bean.price);
        switch_iszhongdian.setChecked(bean.ishourroom.equals("1") ? true : false);
        // Setting the stored three-hour price after setChecked replaces any value the hour-room
        // listener wrote.
        price3h.setText(bean.threehoursprice);
        premoney.setText(bean.premoney);
        beizhu.setText(bean.roominformation);
        switch_isonline.setChecked(bean.isonline.equals("1") ? true : false);
        onlineroomshu.setText(bean.onlineroomshu);

    }

    private void setlistener() {
        switch_iszhongdian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ishourroom = "1";
                    ll_zhongdian.setVisibility(View.VISIBLE);
                    // Both branches refill the three-hour price as 60% of the room price, rounded;
                    // for example 199 gives 119.4, which becomes 119, and an empty price gives
                    // "0".
                    price3h.setText(TextUtils.isEmpty(price.getText().toString().trim()) ? "0" : "" + Math.round(Integer.parseInt(price.getText().toString().trim()) * 0.6));
                } else {
                    ishourroom = "0";
                    ll_zhongdian.setVisibility(View.GONE);
                    price3h.setText(TextUtils.isEmpty(price.getText().toString().trim()) ? "0" : "" + Math.round(Integer.parseInt(price.getText().toString().trim()) * 0.6));

                }
            }
        });
        switch_isonline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isonline = "1";
                    ll_online.setVisibility(View.VISIBLE);
                } else {
                    isonline = "0";
                    ll_online.setVisibility(View.GONE);
                }
            }
        });
        btn_addroomtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These fields stay set after the click because the upload on the worker thread
                // reads them.
                name = roomtypename.getText().toString().trim();
                roomprice = price.getText().toString().trim();
                roomprice3h = price3h.getText().toString().trim();
                roompremoney = premoney.getText().toString().trim();
                roombeizhu = beizhu.getText().toString().trim();
                roomonlineroomshu = onlineroomshu.getText().toString().trim();

                // Name, price and pre-authorization amount must each be 1 to 5 characters after
                // trimming; the first field to fail shows a toast and stops the submit.
                if (TextUtils.isEmpty(name) || name.length() < 1 || name.length() > 5) {
                    Toast.makeText(context, "房型名称不能为空或太短太长", Toast.LENGTH_SHORT).show();
                    roomtypename.setFocusable(true);
                    return;
                } else if (TextUtils.isEmpty(roomprice) || roomprice.length() < 1 || roomprice.length() > 5) {
                    Toast.makeText(context, "房型价格不正确", Toast.LENGTH_SHORT).show();
                    price.setFocusable(true);
                    return;
                } else if (TextUtils.isEmpty(roompremoney) || roompremoney.length() < 1 || roompremoney.length() > 5) {
                    Toast.makeText(context, "预授权金额不正确", Toast.LENGTH_SHORT).show();
                    premoney.setFocusable(true);
                    return;
                }

                // The three-hour price is checked only for hour rooms; otherwise the field is
                // cleared and "0" is sent.
                if (switch_iszhongdian.isChecked()) {
                    if (TextUtils.isEmpty(roomprice3h) || roomprice3h.length() < 1 || roomprice3h.length() > 5) {
                        Toast.makeText(context, "钟点房价格不正确", Toast.LENGTH_SHORT).show();
                        price3h.setFocusable(true);
                        return;
                    }
                } else {
                    price3h.setText("");
                    roomprice3h = "0";
                }
                if (switch_isonline.isChecked()) {
                    // The online room count allows at most 3 characters, and is forced to "0" when
                    // online sale is off.
                    if (TextUtils.isEmpty(roomonlineroomshu) || roomonlineroomshu.length() < 1 || roomonlineroomshu.length() > 3) {
                        Toast.makeText(context, "在线销售房间数不正确", Toast.LENGTH_SHORT).show();
                        onlineroomshu.setFocusable(true);
                        return;
                    }
                } else {
                    onlineroomshu.setText("");
                    roomonlineroomshu = "0";
                }

                upfiledialog = new ProgressDialog(context);
                upfiledialog.setMessage("压缩&上传中....");
                upfiledialog.setMax(100);
                upfiledialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The dialog cannot be cancelled; it closes only in onError or gotoAdvContent.
                upfiledialog.setCancelable(false);
                upfiledialog.show();

                // Compression and the upload run off the main thread; dialog updates come back
                // through the handler or the request callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        processImages();
                    }
                }).start();


            }
        });

    }

    private String name;
    private String roomprice;
    private String roomprice3h;
    private String roompremoney;
    private String roombeizhu;
    private String roomonlineroomshu;
    private LinearLayout ll_online;
    private LinearLayout ll_zhongdian;

    /**
     * Runs on the worker thread: it builds the path list, compresses each photo in turn and then
     * starts the upload.
     */
    private void processImages() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself first, so it keeps ticking every two seconds until
                // removed, moving the bar only while compresstime is 30 or less.
                handler.postDelayed(runnable, 2000);//每两秒执行一次runnable.
                if (compresstime <= 30)
                    upfiledialog.setProgress(compresstime);
                compresstime++;
            }
        };

        handler.postDelayed(runnable, 2000);


        // selectList is the list the picker result replaced in onActivityResult, read here at
        // submit time.
        // A resubmit after a failed upload starts from the current selection alone.
        selectedPhotos.clear();
        tempUpLoadPhotos.clear();
        for (LocalMedia media : selectList) {
            selectedPhotos.add(media.getPath());
        }
        // The ticker is removed right after the paths are copied, before the compression loop, so
        // the later progress comes from the per-photo messages and the upload callback.
        handler.removeCallbacks(runnable);

        // Each photo is compressed synchronously and then reported; for 9 photos the bar reaches
        // 30 + 8*40/9 = 65 before the upload starts.
        for (int i = 0; i < selectedPhotos.size(); i++) {
            LogUtil.e(selectedPhotos.get(i));
            compresImagesByPictureUtil(selectedPhotos.get(i));
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = i;
            handler.sendMessage(message);
        }

        // Called only after every photo has been tried, so tempUpLoadPhotos is complete when the
        // request is built.
        upLoadFileByOkGo();

    }

    private void upLoadFileByOkGo() {
        // Tagging the request with the activity lets OkGo requests be found by this screen.
        PostRequest<String> request = OkGo.<String>post("https://www.hotelhost.example/android/hotel/updateroomtypeAct.php?action=updateroomtypeAct").tag(this)
                .isMultipart(true)
                .params("shopid", shopid)
                .params("roomtypeid", roomtypeid)
                .params("roomtype", name)
                .params("price", roomprice)
                .params("premoney", roompremoney)
                .params("roominformation", roombeizhu)
                .params("ishourroom", switch_iszhongdian.isChecked() ? "1" : "0")
                .params("isonline", switch_isonline.isChecked() ? "1" : "0")
                .params("onlineroomshu", roomonlineroomshu)
                .params("threehoursprice", roomprice3h);
        //上传多张图片
        if (tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty()) {
            // Each existing compressed file is sent as images0, images1 and so on by its list
            // index, so a missing file leaves a gap in the numbering; with no compressed files, no
            // image fields are sent at all.
            if (tempUpLoadPhotos.size() >= 1) {
                for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
                    if (tempUpLoadPhotos.get(i) != null && Utils.isFileExist(tempUpLoadPhotos.get(i)))
                        request.params("images" + i, new File(tempUpLoadPhotos.get(i)));
                }
            }
        }

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The raw reply body is handed over without parsing; gotoAdvContent decides what
                // it means.
                String sid = response.body();
                gotoAdvContent(sid);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(response.getException());
                upfiledialog.dismiss();
            }

            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress: " + progress);
                LogUtil.e("" + (int) (((progress.fraction) * 30) + 70));
                // Upload progress fills the last band: a fraction of 0.5 gives 0.5*30 + 70 = 85.
                upfiledialog.setProgress((int) (((progress.fraction) * 30) + 70));
            }
        });
    }

    private void gotoAdvContent(String advid) {
        // The cleanup runs before the reply is checked, so the compressed copies are removed even
        // when saving fails; a resubmit compresses again from selectList.
        deleteFile(new File(PictureUtil.sdPath));
        deleteFile(new File(filePath));
        deleteFile(new File(Environment.getExternalStorageDirectory() + File.separator + "sample_recorder_audio"));
        upfiledialog.dismiss();
        // The reply is read as a room type id: positive means success, negative means failure,
        // anything else is an unknown error. On success the body is passed on as roomtypeid and
        // this screen closes.
        if (Utils.isString2int(advid) && Integer.parseInt(advid) > 0) {
            Toast.makeText(context, "房型保存成功", Toast.LENGTH_SHORT).show();
        } else if (Utils.isString2int(advid) && Integer.parseInt(advid) < 0) {
            Toast.makeText(context, "房型保存失败,稍候重试" + advid, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "未知错误9,稍候请重试" + advid, Toast.LENGTH_SHORT).show();
        }
        // Only a new or updated room type is shown; on failure the form stays for another try.
        if (!(Utils.isString2int(advid) && Integer.parseInt(advid) > 0)) return;
        // The new screen gets the id the server returned, with the shop id passed through.
        Intent intent = new Intent(context, RoomTypeActivity.class);
        intent.putExtra("shopid", shopid);
        intent.putExtra("roomtypeid", advid);
        startActivity(intent);
        finish();
    }

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private TextView tv_wordnum;

    /**
     * Looks up the form views, sets the header for the update mode and wires the back arrow and
     * the word counter.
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
        title.setText("更新房型");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        // The right-hand header text stays in the layout but is made fully transparent.
        right_text.setAlpha(0);

        btn_addroomtype = (Button) findViewById(R.id.btn_addroomtype);
        btn_addroomtype.setText("更新房型");
        beizhu = (EditText) findViewById(R.id.beizhu);
        roomtypename = (TextView) findViewById(R.id.roomtypename);
        beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how much of the 1024-character limit is left; the count goes negative if
                // the text is longer, since nothing here caps it.
                tv_wordnum.setText("还可输入" + (1024 - s.length()) + "个字");
            }
        });
        premoney = (EditText) findViewById(R.id.premoney);
        price = (EditText) findViewById(R.id.price);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        switch_iszhongdian = (Switch) findViewById(R.id.switch_iszhongdian);
        switch_isonline = (Switch) findViewById(R.id.switch_isonline);
        price3h = (EditText) findViewById(R.id.price3h);
        onlineroomshu = (EditText) findViewById(R.id.onlineroomshu);
        ll_zhongdian = (LinearLayout) findViewById(R.id.ll_zhongdian);
        ll_online = (LinearLayout) findViewById(R.id.ll_online);
        tv_wordnum = (TextView) findViewById(R.id.tv_wordnum);


        tv_tips_nineimgs = (TextView) findViewById(R.id.tv_tips_nineimgs);
        tv_tips_nineimgs.setText("房型图片,最少1张最多9张,不选图片不更新");


    }

    /**
     * An overload taking a File, separate from Context.deleteFile(String); it removes a file or a
     * whole directory tree and only logs when the path is absent.
     */
    public void deleteFile(File file) {
        /**判断文件是否存在**/
        if (file.exists()) {
            /**判断是否是文件**/
            if (file.isFile()) {
                /**删除文件**/
                file.delete();
                /**否则如果它是一个目录**/
            } else if (file.isDirectory()) {
                /**声明目录下所有的文件 files[];**/
                File[] files = file.listFiles();
                // Children are deleted first, because File.delete does not remove a directory that
                // still has entries.
                for (int i = 0; i < files.length; i++) {  /**遍历目录下所有的文件**/
                    this.deleteFile(files[i]);         /**把每个文件用这个方法进行迭代**/
                }
            }
            // Runs for files and directories alike; for a file this second delete returns false,
            // because the file is already gone.
            file.delete();                /**删除文件夹**/
        } else {
            LogUtil.e("文件不存在！" + "\n");
        }
    }

    private void photoPicker() {
        // Four thumbnails per row, matching the picker's imageSpanCount.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(manager);
        adapter = new GridImageAdapter(context, onAddPicClickListener);
        adapter.setList(selectList);
        // The grid caps selection at 9, the same limit as the picker's maxSelectNum.
        adapter.setSelectMax(9);
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Taps preview only when the selection is not empty and the picture type maps to 1
                // in pictureToVideo; other media types do nothing.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(UpdateRoomTypeActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    }


    /**
     * The current selection is passed back in, so the picker opens with the earlier picks already
     * marked and returns the full new set.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // 进入相册
            PictureSelector.create(UpdateRoomTypeActivity.this)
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
                    .openClickSound(false)// 是否开启点击声音
                    .selectionMedia(selectList)// 是否传入已选图片
                    .previewEggs(true)// 预览图片 是否增加新图和数量要和.selectionMedia(selectList)一起用。
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };


    /**
     * Compresses one image and records the resulting path for upload.
     */
    private void compresImagesByPictureUtil(String imgpath) {
        try {
            String tempName = PictureUtil.bitmapToPath(imgpath);
            LogUtil.e(tempName);
            tempUpLoadPhotos.add(tempName);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the existing selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }


}
