/*
 * Lets a user review an order's goods with a star score, a comment of up to 200 characters and
 * either up to nine images or one short video, then posts it to the server as a multipart form.
 * onCreate reads the order id, binds the views in findView, wires the rating and submit listeners
 * in initData and sets up the media grid and storage permission in photoPicker. That order matters
 * because the later steps use views that findView assigns. The picker result replaces
 * selectListimg, which the grid adapter shows. On submit, uploadData runs on a worker thread,
 * turns the selection into file paths, fills tempUpLoadPhotos and hands off to upLoadFileByOkGo.
 */
package com.valtavel.wanbaowang.market.order;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.FullyGridLayoutManager;
import com.valtavel.wanbaowang.tabfragment.GridImageAdapter;
import com.valtavel.wanbaowang.utils.ImageUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.hw.videoprocessor.VideoProcessor;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Its fields are shared between the UI thread and the upload worker thread that initData starts.
 */
public class PingJiaActivity extends Activity {
    private Context context;
    private ImageView backLeft;//左上角的返回
    private TextView title;//本页面的标题文字
    private ImageView saveRight;//右上角保存
    /**
     * Order id taken from the launching intent and sent as the "oid" form field.
     */
    private String oid;
    private RecyclerView goodsimages_recyclerview;//要发布的图片列表
    private TextView tv_goods_imgorvideo_tip;
    private TextView tv_wordnum;//评论内容字数
    private EditText et_ping_content;
    private RatingBar ratingBar1;//评论星级
    private TextView scorestars;//评论星级显示
    private Button btn_submitping;//提交评论
    private Switch switch_imgorvideo;//切换：评论图片或短视频

    /**
     * Mirrors the image/video switch. It is set only in the switch listener and read by
     * uploadData, compresImagesByPictureUtil and upLoadFileByOkGo to choose the media path.
     */
    private boolean isVideo=false;//默认选择图片
    private GridImageAdapter adapter;
    private int themeId = R.style.picture_default_style;//PictureSelector 相册主题风格
    /**
     * The grid adapter holds this list by reference, so each place that replaces it also calls
     * adapter.setList to keep both pointing at the same list.
     */
    private List<LocalMedia> selectListimg = new ArrayList<>();//存放用户上传的图片或视频源文件
    /**
     * Updated by the rating listener and sent unchanged as the "pingstar" form field.
     */
    private float pingstar=5f;//默认给5星
    /**
     * In video mode, the file to upload: the original when it is under 9 MB, otherwise the
     * compressed copy in the Movies directory.
     */
    private String filePath;

    private ArrayList<String> selectedPhotos = new ArrayList<>();//存放用户选择的图片路径或者视频处理后的路径
    private ArrayList<String> tempUpLoadPhotos = new ArrayList<>();//存放要上传到服务器的图片或者视频的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_jia);
        context = this;
        // Precondition: the intent must carry extras, because getExtras() is dereferenced
        // directly; a missing "oid" key leaves oid null.
        oid=getIntent().getExtras().getString("oid");
        // Must run first, because initData and photoPicker use the views it assigns.
        findView();
        initData();
        photoPicker();
    }

    private void initData() {
        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // For example, a 3.5-star touch shows "3.5星" and stores 3.5 for the upload.
                scorestars.setText(rating + "星");
                pingstar=rating;
            }
        });
        btn_submitping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the worker starts, so a second tap cannot begin a parallel
                // upload.
                btn_submitping.setEnabled(false);
                // uploadData may re-encode video and convert images, so it runs off the main
                // thread; its own UI feedback goes through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            uploadData();
                        } finally {
                            // The finally block re-enables the button whichever way uploadData
                            // ends, including its early returns. Since upLoadFileByOkGo only
                            // starts the request, this happens before the server replies.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_submitping.setEnabled(true);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 上传评论的数据
     *
     */
    private void uploadData() {
        // First size gate. An original video above 18 * 1024 * 1024 = 18,874,368 bytes is refused
        // with a toast and nothing is uploaded. The gate does not apply in image mode, with an
        // empty selection, or when the file does not exist.
        if (isVideo && !selectListimg.isEmpty() && Utils.isFileExist(selectListimg.get(0).getPath())){
            long videolen=Utils.getFileSizeBt(selectListimg.get(0).getPath());
            if (videolen>18*1024*1024L){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,"视频文件原始大小已大于18MB,请用第三方工具剪辑压缩",Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        }


        // In video mode the picker allows one item, so this loop runs once and reads element 0. In
        // image mode each selected path is queued in order, afresh on every submit.
        selectedPhotos.clear();
        tempUpLoadPhotos.clear();
        for (LocalMedia ss : selectListimg) {
            if (isVideo) {
                final LocalMedia myvideo = selectListimg.get(0);
                LogUtil.e(myvideo.getPath());
                final String select_video_path =myvideo.getPath();
                // Files under 9 * 1024 * 1024 = 9,437,184 bytes are uploaded as picked; larger
                // ones are re-encoded below.
                if (Utils.getFileSizeBt(select_video_path) < 9 * 1024 * 1024L) {
                    filePath = select_video_path;
                } else {
                    String filePrefix = "select_video";
                    String fileExtn = ".mp4";
                    File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    moviesDir.mkdirs();
                    // Takes the first free name: select_video.mp4, then select_video1.mp4,
                    // select_video2.mp4 and so on, so an earlier output is never overwritten.
                    File dest = new File(moviesDir, filePrefix + fileExtn);
                    int fileNo = 0;
                    while (dest.exists()) {
                        fileNo++;
                        dest = new File(moviesDir, filePrefix + fileNo + fileExtn);
                    }
                    filePath = dest.getAbsolutePath();
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    retr.setDataSource(select_video_path);
                    int videoWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));//video width
                    int videoHeight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));//video height
                    String videoBitRateStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);//video bitRate
                    // Halves each side, so a 1920x1080 source becomes 960x540, a quarter of the
                    // pixels.
                    int outWidth = videoWidth / 2;
                    int outHeight = videoHeight / 2;
                    // A processing failure stops the upload and asks for another video.
                    try {
                        VideoProcessor.Processor processor = VideoProcessor.processor(getApplicationContext())
                                .input(select_video_path)
                                .output(filePath)
                                .outWidth(outWidth)
                                .outHeight(outHeight);
                        if (videoBitRateStr != null) {
                            // Quarters the source bitrate, so 8,000,000 becomes 2,000,000; when
                            // the metadata has no bitrate, none is set here.
                            processor.bitrate(Integer.parseInt(videoBitRateStr) / 4);
                        }
                        // The size check right after this relies on process() having finished
                        // writing filePath by the time it returns.
                        processor.process();
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "视频压缩失败,请重新选择视频文件.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // Second size gate. The compressed output must be at most 9.5 * 1024 * 1024 =
                    // 9,961,472 bytes; above that, a dialog shows both sizes and the upload stops.
                    if (Utils.getFileSizeBt(filePath) > 9.5 * 1024 * 1024) {
                        LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + ",文件应小于9Mb");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                                normalDialog.setIcon(R.mipmap.ic_launcher);
                                normalDialog.setTitle("文件太大了,无法成功上传");
                                normalDialog.setMessage("原始视频文件为" + Utils.getAutoFileOrFilesSize(select_video_path) +
                                        ",\n压缩处理后为" + Utils.getAutoFileOrFilesSize(filePath) + ",\n文件上传最大为10MB,而" +
                                        "且非常耗时,也有可能会上传不成功,\n9MB以下还是比较安全的.\n您也可以用第三方的工具将视频剪辑压缩到9MB以内.");
                                normalDialog.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Toast.makeText(context, "请重新选择9MB以下的视频文件.", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                normalDialog.show();
                            }
                        });
                        return;
                    }
                }
                // Both the under-9 MB original and the accepted compressed copy arrive here
                // through filePath.
                selectedPhotos.add(filePath);
            } else {
                selectedPhotos.add(ss.getPath());
            }
        }
        // Each path goes to compresImagesByPictureUtil, which appends to tempUpLoadPhotos in the
        // same order; an image whose conversion throws is left out.
        for (int i = 0; i < selectedPhotos.size(); i++) {
            LogUtil.e(selectedPhotos.get(i));
            compresImagesByPictureUtil(selectedPhotos.get(i));
        }
        // Reached only when no size or compression check has returned early.
        upLoadFileByOkGo();
    }

    private void upLoadFileByOkGo() {

        // Text fields are the order id, the star value and the comment trimmed of surrounding
        // whitespace; the file parts are added below according to isVideo.
        PostRequest<String> stringPostRequest = OkGo.<String>post("https://www.shop.example/android/market/pingjiagoodsAct.php?action=pingjiagoodsAct")
                .isMultipart(true)// 强制使用 multipart/form-data 表单上传，才能上传文件
                .params("oid", oid)
                .params("pingstar",pingstar)
                .params("pingcontent",et_ping_content.getText().toString().trim());
               // A video review sends the clip as images0, a JPEG frame thumbnail as images1 when
               // one could be made and saved, and a "video" field marking the request. Nothing is
               // attached if filePath is unset or its file is gone.
               if(isVideo){
                   if (filePath!=null&&Utils.isFileExist(filePath)){
                       Bitmap videoThumb = ImageUtils.getVideoThumb(filePath);
                       String s = videoThumb != null ? saveBitmap(context, videoThumb) : null;
                       if (s != null) {
                           stringPostRequest.params("images"+1,new File(s));
                       }
                       stringPostRequest.params("video","video");
                       stringPostRequest.params("images"+0,new File(filePath));
                   }
                }else {

                   if(tempUpLoadPhotos!=null&&!tempUpLoadPhotos.isEmpty()){
                       if (tempUpLoadPhotos.size()>=1){
                           //多文件上传
                           for (int i=0;i<tempUpLoadPhotos.size();i++) {
                               if (tempUpLoadPhotos.get(i)!=null&&Utils.isFileExist(tempUpLoadPhotos.get(i))){
                                   // Part names follow the list index. With three paths where the
                                   // second file is missing, the parts sent are images0 and
                                   // images2.
                                   stringPostRequest.params("images"+i,new File(tempUpLoadPhotos.get(i)));
                               }
                           }
                       }

                   }

               }



                   // execute returns at once and the reply arrives in the callback. Only a body of
                   // exactly "ok" shows the thanks toast, returns result code 0x177 (375) to the
                   // caller and closes the screen; any other body leaves the screen open with no
                   // message.
                   stringPostRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        if("ok".equals(body)){
                            Toast.makeText(context,"评价完成,多谢",Toast.LENGTH_SHORT).show();
                            setResult(0x177);
                            finish();
                        }
                    }
                });



    }


    private void photoPicker() {
        // Four columns; the adapter shows selectListimg and is capped at nine items, matching the
        // image picker's limit.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(PingJiaActivity.this, 4,
                GridLayoutManager.VERTICAL, false);
        goodsimages_recyclerview.setLayoutManager(manager);
        // onAddPicClickListener is a field initialised when the activity object is built, so it is
        // already set here.
        adapter = new GridImageAdapter(PingJiaActivity.this, onAddPicClickListener);
        adapter.setList(selectListimg);
        adapter.setSelectMax(9);
        goodsimages_recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // A tapped item opens the library previewer that matches its media type; any type
                // other than 1, 2 or 3 does nothing.
                if (selectListimg.size() > 0) {
                    LocalMedia media = selectListimg.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(PingJiaActivity.this).themeStyle(themeId).openExternalPreview(position, selectListimg);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(PingJiaActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(PingJiaActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });

        // Asks for external storage write access. If it is granted, the picker's cache files are
        // cleared; otherwise a toast explains that the permission is needed.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // 清除所有缓存 例如:压缩，裁剪等产生的一些缓存文件
                            PictureFileUtils.deleteCacheDirFile(PingJiaActivity.this);

                        } else {
                            Toast.makeText(context,
                                    context.getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with data is applied; a cancelled pick keeps the
        // previous selection.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片、视频、音频选择结果回调
                    selectListimg = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectListimg);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // The switch state chooses the picker. Unchecked opens a multi-image gallery; checked
            // opens a single-video gallery whose camera records clips of up to 10 seconds.
            if(!switch_imgorvideo.isChecked()){
            // 进入相册
            PictureSelector.create(PingJiaActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(themeId)
                    .maxSelectNum(9)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .isGif(true)// 是否显示gif图片
                    .selectionMedia(selectListimg)// 是否传入已选图片
                    .previewEggs(false)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                }else{
                PictureSelector.create(PingJiaActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .theme(themeId)
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(3)// 每行显示个数
                        .selectionMode(PictureConfig.SINGLE)
                        .previewVideo(true)// 是否可预览视频
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                      .videoQuality(1)//视频录制质量 0 or 1
                        .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .selectionMedia(selectListimg)// 是否传入已选图片
                    .recordVideoSecond(10)//视频秒数录制
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }}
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
        title.setText("评价商品或服务");
        saveRight = (ImageView) findViewById(R.id.save_right);
        // The right-hand save icon is made fully transparent, because this screen submits through
        // btn_submitping.
        saveRight.setAlpha(0f);
        tv_goods_imgorvideo_tip=(TextView)findViewById(R.id.tv_goods_imgorvideo_tip);
        switch_imgorvideo = (Switch) findViewById(R.id.switch_imgorvideo);
        // Changing mode discards the current selection by giving the adapter a fresh empty list,
        // so images and a video are never mixed in one upload.
        switch_imgorvideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_goods_imgorvideo_tip.setText("短视频(竖屏一段9MB以内)");
                    isVideo=true;
                }else{
                    tv_goods_imgorvideo_tip.setText("商品或服务图片(竖屏最多九张)");
                    isVideo=false;
                }
                selectListimg=new ArrayList<>();
                adapter.setList(selectListimg);
                adapter.notifyDataSetChanged();
            }
        });

        goodsimages_recyclerview=(RecyclerView)findViewById(R.id.goodsimages_recyclerview);
        et_ping_content=(EditText) findViewById(R.id.et_ping_content);
        tv_wordnum=(TextView)findViewById(R.id.tv_wordnum);
        et_ping_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 200 characters remain; for example, 15 typed characters give
                // "还可输入185个字".
                tv_wordnum.setText("还可输入"+(200-s.length())+"个字");
            }
        });
        btn_submitping=(Button)findViewById(R.id.btn_submitping);
        scorestars=(TextView)findViewById(R.id.scorestars);
        ratingBar1=(RatingBar)findViewById(R.id.ratingBar1);
    }


    /**
     * Adds one upload path per call. In image mode it adds the path that PictureUtil.bitmapToPath
     * returns; in video mode it adds the given path unchanged. On IOException nothing is added, so
     * tempUpLoadPhotos can end up shorter than selectedPhotos.
     */
    private void compresImagesByPictureUtil(String imgPath5) {
        String path;
        try {
            if (!isVideo) {
                path = PictureUtil.bitmapToPath(imgPath5);
            } else {
                path = imgPath5;
            }
            LogUtil.e(path);
            tempUpLoadPhotos.add(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base directory for saved bitmaps while external storage is mounted; otherwise saveBitmap
     * uses the app's internal files directory.
     */
    private static final String SD_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "app_recorder_audio/";

    /**
     * 保存位图到本地
     *
     * @param bitmap
     * @return 本地存储地址
     */
    public String saveBitmap(Context context, Bitmap bitmap) {
        // Chooses the directory by storage state, then writes a new JPEG at quality 90 under a
        // random name, so each call creates a separate file. It returns null if any file step
        // throws IOException, and upLoadFileByOkGo treats null as no thumbnail.
        String filePathString = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePathString = SD_PATH;
        } else {
            filePathString = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        }
        File file;
        try {
            file = new File(filePathString + generateFileName() + ".jpg");
            if (!file.exists()) {
                // Parent directories are created first, because SD_PATH may not exist yet.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    private static String generateFileName() {
        // A random UUID keeps thumbnail names from colliding across submits.
        return UUID.randomUUID().toString();
    }

}
