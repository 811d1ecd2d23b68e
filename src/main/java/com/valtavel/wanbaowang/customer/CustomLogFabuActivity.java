/*
 * Lets a logged-in user post a customer log entry for a shop customer. An entry holds text, an
 * optional amount, a paid/free flag, and either up to nine images or one video, tagged with the
 * cached location. Submitting runs processImages on a worker thread: it reduces the video if it is
 * over the size limit, compresses each image into a temporary path, then hands the paths to
 * upLoadFileByOkGo for one multipart POST. The server reply goes to gotoAdvContent, which removes
 * temporary files, reports the outcome and opens the customer screen. One horizontal progress
 * dialog spans these steps: a repeating runnable fills 0–30 during video compression, handler
 * messages fill 30–70 per file, and upload progress fills 70–100.
 */
package com.valtavel.wanbaowang.customer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.tabfragment.FullyGridLayoutManager;
import com.valtavel.wanbaowang.tabfragment.GridImageAdapter;
import com.valtavel.wanbaowang.utillocation.BDLocationUtils;
import com.valtavel.wanbaowang.utils.CacheUtils;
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
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomLogFabuActivity extends Activity {
    /**
     * Folder for generated video thumbnails; saveBitmap writes here when external storage is
     * mounted, and gotoAdvContent deletes the whole folder after a successful reply.
     */
    private final static String SD_PATH = Environment.getExternalStorageDirectory() + File.separator + "app_recorder_audio/";
    private ImageView cancel, submit;// 返回、提交
    private EditText edit_fabu_content, money;//发布的内容
    private GridImageAdapter adapter;
    private RecyclerView recycler_view, recycler_view_video;
    private TextView title;
    /**
     * Paths to be compressed: image originals as picked, or the single video path after any size
     * reduction; rebuilt on each submit by processImages.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();//传递的
    /**
     * Paths actually attached in image mode, filled by compresImagesByPictureUtil in the same
     * order as selectedPhotos.
     */
    private ArrayList<String> tempUpLoadPhotos = new ArrayList<>();//传递的
    private String url = "https://www.shop-portal.example/android/customer/fabucustomerlogAct.php?action=fabucustomerlogAct";//客户日志发布链接
    /**
     * text holds the URL-encoded body set by setSubmitButtonState and stays null until that method
     * first runs; cid is the customer id from the launching intent.
     */
    private String text = null, cid;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch the progress dialog; what == 1 marks one processed file, with arg1 its zero-based
     * index.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message Msg) {
            super.handleMessage(Msg);
            if (Msg.what == 1) {
                int index = Msg.arg1;
                // Maps the file index into the 30–70 band with integer division: with 3 files,
                // indexes 0, 1, 2 give 0, 13, 26, so the bar shows 30, 43, 56; the index stays
                // below the size, so 70 and above come only from the upload callback.
                int t = (40 * index) / selectedPhotos.size();
                upfiledialog.setProgress(t + 30);
            }
        }
    };
    private String shopid;
    private BDLocationUtils bdLocationUtils;
    private boolean islocation = false;
    private ArrayList<File> imgfiles = new ArrayList<>();
    private int themeId = R.style.picture_default_style;
    //视频部分
    private Switch switch_selectimgorvideo, switch_nopay;
    private LinearLayout image_selector;
    private LinearLayout video_selector;
    private TextView tv_tips_nineMBvideo, tv_tips_nineimgs;
    private List<LocalMedia> selectList = new ArrayList<>();
    private ProgressDialog upfiledialog;
    /**
     * Path of the video that is uploaded: the original when it is small enough, otherwise the
     * compressed copy; empty until a video is processed.
     */
    private String filePath = "";
    /**
     * Two-second ticks counted by the runnable; only values 0 to 30 move the progress bar.
     */
    private int compresstime = 0;
    private Runnable runnable;
    /**
     * 0 while the pay switch is checked, 1 when unchecked, and sent as the nopay form field; only
     * the switch listener changes it, so it stays 0 until the switch is toggled.
     */
    private int nopay = 0;//是否付费,默认付费
    /**
     * Opens the picker in the mode set by the image/video switch; passing the current selectList
     * preselects it, and the new selection arrives in onActivityResult under
     * PictureConfig.CHOOSE_REQUEST, where it replaces selectList.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            if (!switch_selectimgorvideo.isChecked()) {//不是视频则是图片
                PictureSelector.create(CustomLogFabuActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(themeId)
                        .maxSelectNum(9)// 最大图片选择数量 int
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片 true or false
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .compress(true)// 是否压缩 true or false
                        .synOrAsy(true)//同步true或异步false 压缩 默认同步
                        .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .isGif(true)// 是否显示gif图片 true or false
                        .openClickSound(false)// 是否开启点击声音 true or false
                        .selectionMedia(selectList)// 是否传入已选图片
                        .previewEggs(false)//预览图片 是否增加50像素 true or false
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            } else {//视频，只能选1
                PictureSelector.create(CustomLogFabuActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .theme(themeId)
                        .maxSelectNum(1)// 第一页最大视频选择数量 int
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(3)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                        .previewVideo(true)// 是否可预览视频 true or false
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .videoQuality(1)// 视频录制质量 0 or 1 int
                        .compress(true)// 是否压缩 true or false
                        .synOrAsy(true)//压缩 true or false
                        .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                        .openClickSound(false)// 是否开启点击声音 true or false
                        .selectionMedia(selectList)// 是否传入已选图片
                        .recordVideoSecond(10)//录制视频秒数
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            }
        }
    };
    private final Context context = this;
    /**
     * Refreshed from the money field by setSubmitButtonState and again just before the upload,
     * where it is sent as the money field.
     */
    private String income = "0";//收入，付款金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a cached union id and user id, login is launched and onCreate returns before
        // setContentView, so no views, listeners or location request are set up in that case.
        if (TextUtils.isEmpty(CacheUtils.getString(context, "wxunionid")) || TextUtils.isEmpty(CacheUtils.getString(context, "userid"))) {
            new LoginWithWeixin(context).login();//登陆
            return;
        }
        // islocation is false in a fresh instance, so one location request starts per creation;
        // submit and upload read the position from the cache, not from bdLocationUtils.
        if (!islocation) {
            islocation = true;
            bdLocationUtils = new BDLocationUtils(this);
            bdLocationUtils.doLocation();
        }
        setContentView(R.layout.customfabulog_activity);
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        cid = intent.getStringExtra("cid");
        initView();
        photoPicker();//图片视频选择器
        clickListener();//监听
        // Simulated progress for video compression, whose length is not known in advance;
        // processImages posts it and removes it once compression ends or fails.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself before updating, so it keeps ticking every two seconds until
                // removeCallbacks is called.
                handler.postDelayed(this, 2000);
                if (compresstime <= 30)
                    upfiledialog.setProgress(compresstime);
                compresstime++;
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bdLocationUtils is null when onCreate returned early for login, hence the checks;
        // stopping the client ends location updates with the activity.
        if (bdLocationUtils != null) {
            if (bdLocationUtils.mLocationClient != null) {
                bdLocationUtils.mLocationClient.stop();
                bdLocationUtils.mLocationClient = null;
            }
        }
    }

    private void clickListener() {
        //付费或不付费的监听
        switch_nopay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {//付费
                    nopay = 0;
                } else {
                    nopay = 1;
                }
            }
        });
        // Back closes the form without saving anything.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: with no text, images or video the tap does nothing; then a
                // missing location fix stops it; then the original-size cap for video. Only when
                // all pass does processing start.
                if (selectedPhotos.size() <= 0 && TextUtils.isEmpty(text) && selectList.size() <= 0) {
                    return;
                } else if (CacheUtils.getFloat(context, "longitude_") < 10) {//未打开定位权限
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(CustomLogFabuActivity.this);
                    normalDialog.setTitle("位置权限不可用,发布失败");
                    normalDialog.setIcon(R.mipmap.ic_launcher);
                    normalDialog.setMessage("没有位置的信息无法让附近的人看见,请打开获取粗略位置的权限");
                    normalDialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg) {
                            Uri packageURI = Uri.parse("package:" + context.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivityForResult(intent, 124);
                        }
                    });
                    normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg) {
                            Toast.makeText(CustomLogFabuActivity.this.context, "发布失败,没有位置的信息无法让附近的人看见,请打开获取粗略位置的权限", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    normalDialog.setCancelable(false);
                    normalDialog.show();
                    return;
                } else if (switch_selectimgorvideo.isChecked() && !selectList.isEmpty() && Utils.isFileExist(selectList.get(0).getPath()) && Utils.getFileSizeBt(selectList.get(0).getPath()) > 62914560L) {//60MB
                    Toast.makeText(CustomLogFabuActivity.this, "视频文件原始大小已大于60MB,请用第三方工具剪辑压缩", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new non-cancelable dialog per submit; it is dismissed on compression failure,
                // an oversize result, an upload error or after the server reply.
                upfiledialog = new ProgressDialog(CustomLogFabuActivity.this);
                upfiledialog.setMessage("压缩&上传中....");
                upfiledialog.setMax(100);
                upfiledialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                upfiledialog.setCancelable(false);
                upfiledialog.show();
                // Compression and file work run off the main thread; dialog changes made from
                // processImages go through runOnUiThread or handler messages.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        processImages();
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Deletes a file, or a directory by first recursing into each entry so it is empty when its
     * own delete runs; a missing path only logs.
     */
    public void deleteFile(File file) {
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            file.delete();//删除文件夹
        } else {
            LogUtil.e("文件不存在！" + "\n");
        }
    }

    /**
     * Builds selectedPhotos from selectList, reducing a video when needed, then compresses each
     * path into tempUpLoadPhotos, reports per-file progress and starts the upload. The early
     * returns on video failure dismiss the dialog and skip the upload entirely.
     */
    private void processImages() {
        // Starts the 0–30 compression ticker; its first tick lands two seconds later.
        handler.postDelayed(runnable, 2000);
        // Both lists are cleared so a repeated submit does not carry paths from an earlier
        // attempt.
        selectedPhotos.clear();
        tempUpLoadPhotos.clear();
        for (LocalMedia localMedia : selectList) {
            Log.i("图片-----》", localMedia.getPath());
            // In video mode the picker is limited to one item, so this branch works on the first
            // entry.
            if (switch_selectimgorvideo.isChecked()) {//选择的是视频
                LocalMedia selectfile = selectList.get(0);
                LogUtil.e(selectfile.getPath());
                String selectVideoPath = selectfile.getPath();
                LogUtil.e("视频大小:" + Utils.getAutoFileOrFilesSize(selectVideoPath) + ":PictureSelector的没有压缩的大小");
                LogUtil.e("Utils.getFileSizeBt(localMediaPath)获取的文件大小:" + Utils.getFileSizeBt(selectVideoPath));
                // A video under the limit is uploaded as picked, with no copy made.
                if (Utils.getFileSizeBt(selectVideoPath) < 9437184L) {//小于9MB
                    filePath = selectVideoPath;
                } else {//超过9M压缩处理
                    // 首先定义一个输出文件名
                    File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    moviesDir.mkdirs();
                    String filePrefix = "select_video";
                    String fileExtn = ".mp4";
                    File dest = new File(moviesDir, filePrefix + fileExtn);
                    int fnameIndex = 0;
                    // Finds a free name in the public Movies folder: select_video.mp4, then
                    // select_video1.mp4, select_video2.mp4 and so on, so an existing file is not
                    // overwritten.
                    while (dest.exists()) {
                        fnameIndex++;
                        dest = new File(moviesDir, filePrefix + fnameIndex + fileExtn);// 更改输出文件名
                    }
                    filePath = dest.getAbsolutePath();
                    //MediaMetadataRetriever是android中定义好的一个类，提供了统一
                    //且简单的接口，用于从输入的媒体文件中取得帧和元数据；
                    //实例化MediaMetadataRetriever对象
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    //设置要读取的视频文件路径
                    retriever.setDataSource(selectVideoPath);
                    //读取原始视频的宽、高和码率
                    try {
                        // Missing metadata makes parseInt throw, which lands in the catch below
                        // like any processor failure.
                        int originWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int originHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                        //宽高一半一起压缩
                        int outWidth = (originWidth / 2);
                        int outHeight = (originHeight / 2);
                        VideoProcessor.processor(getApplicationContext())
                                .input(selectVideoPath)
                                .output(filePath)
                                .outWidth(outWidth)
                                .outHeight(outHeight)
                                .bitrate(bitrate / 4)
                                .process();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Stopping the ticker before dismissing keeps it from updating a closed
                        // dialog.
                        handler.removeCallbacks(runnable);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                upfiledialog.dismiss();
                                Toast.makeText(context, "视频压缩失败,请重新选择视频", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    LogUtil.e(filePath + "           0000000000000000000~~~~~~~~~");
                    LogUtil.e(Utils.getFileSizeBt(filePath) + "     ########## Utils.getFileSizeBt(filePath)");
                    LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + "     $$$$$$$$$ Utils.getAutoFileOrFilesSize(filePath)");
                    // Compression may not be enough; a result still over the threshold is not
                    // uploaded, and the user is shown both sizes and asked to pick a smaller
                    // video.
                    if (Utils.getFileSizeBt(filePath) > 9.961472E6) {//压缩后仍大于9.5MB
                        LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + ",文件应小于9Mb");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                upfiledialog.dismiss();
                                AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                                normalDialog.setIcon(R.mipmap.ic_launcher);
                                normalDialog.setTitle("文件太大了,无法成功上传");
                                normalDialog.setMessage("原始视频文件为" + Utils.getAutoFileOrFilesSize(selectVideoPath) + ",\n压缩处理后为" + Utils.getAutoFileOrFilesSize(filePath) + ",\n文件上传最大为10MB,而且非常耗时,也有可能会上传不成功,\n9MB以下还是比较安全的.\n您也可以用第三方的工具将视频剪辑压缩到9MB以内.");
                                normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int arg) {
                                        Toast.makeText(context, "请重新选择9MB以下的视频文件.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                normalDialog.show();
                            }
                        });
                        // Stops the ticker and skips the upload; the dialog was already dismissed
                        // on the UI thread.
                        handler.removeCallbacks(runnable);
                        return;
                    }
                }
                LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + ",文件应大小,VideoProcessor的压缩");
                selectedPhotos.add(filePath);
            } else {
                selectedPhotos.add(localMedia.getPath());
            }
        }
        // Any compression is over, so the ticker stops and the per-file messages take the bar from
        // 30 upward.
        handler.removeCallbacks(runnable);
        for (int i = 0; i < selectedPhotos.size(); i++) {
            LogUtil.e(selectedPhotos.get(i));
            // Each path is compressed before its progress message is sent, so the bar counts
            // finished files.
            compresImagesByPictureUtil(selectedPhotos.get(i));
            Message msg1 = Message.obtain();
            msg1.what = 1;
            msg1.arg1 = i;
            handler.sendMessage(msg1);
        }
        // Starts the upload only after tempUpLoadPhotos is complete.
        upLoadFileByOkGo();
    }

    /**
     * A random UUID gives each thumbnail a new name, so saveBitmap creates a fresh file each call.
     */
    private static String generateFileName() {
        String imageCollectorView = UUID.randomUUID().toString();
        return imageCollectorView;
    }

    /**
     * 将Bitmap保存成jpg文件
     *
     * @param mContext
     * @param mBitmap
     * @return 保存后的文件路径, 失败时为null
     */
    public String saveBitmap(Context mContext, Bitmap mBitmap) {
        File filePic;
        String SDState = Environment.getExternalStorageState();
        String savePath;
        // Falls back to the app's internal files folder when external storage is not mounted.
        if (SDState.equals(Environment.MEDIA_MOUNTED)) {
            savePath = SD_PATH;
        } else {
            savePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        try {
            filePic = new File(savePath + generateFileName() + ".jpg");
            // Parent folders are created first, since SD_PATH may not exist yet or may have been
            // removed by the last cleanup.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // Written as JPEG at quality 90; an IOException returns null so the caller leaves out
            // the thumbnail.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePic.getAbsolutePath();
    }

    //上传文件,上传图片
    private void upLoadFileByOkGo() {
        // Builds one multipart POST with the shop, customer, pay flag, cached coordinates, amount
        // and URL-encoded text, then attaches files by mode. The reply body goes to
        // gotoAdvContent; an error only dismisses the dialog, leaving the form and selection as
        // they were.
        income = money.getText().toString().trim();
        LogUtil.e(url);
        // tag(this) marks the request with this activity, the key OkGo uses to cancel requests by
        // tag.
        PostRequest<String> request = OkGo.<String>post(url)//
                .tag(this)//
                .isMultipart(true)//强制使用multipart/form-data表单上传
                .params("shopid", shopid)//
                .params("customerid", cid)//
                .params("nopay", nopay)
                .params("longitude", CacheUtils.getString(context, "longitude"))//发布信息的用户的经纬度
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .params("money", income)//
                .params("content", text);//
        // Video mode sends images0 as the video and images1 as its thumbnail when one could be
        // taken and saved, plus a video field that marks the upload as video.
        if (switch_selectimgorvideo.isChecked()) {//上传的是视频
            if (filePath != null && Utils.isFileExist(filePath)) {
                Bitmap bitmap = ImageUtils.getVideoThumb(filePath);
                String thumbPath = bitmap != null ? saveBitmap(context, bitmap) : null;
                if (thumbPath != null) {
                    request.params("images1", new File(thumbPath));//第二张为视频的缩略图
                }
                request.params("video", "video");//添加表单标识
                request.params("images0", new File(filePath));//第一张为视频
            }
        } else {//图片上传方法
            // Image fields are named from each position in tempUpLoadPhotos; a missing file is
            // skipped and its number left unused, e.g. with files only at 0 and 2, images0 and
            // images2 are sent.
            if (tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty() && tempUpLoadPhotos.size() >= 1) {
                for (int i = 0; i < tempUpLoadPhotos.size(); i++) {//
                    if (tempUpLoadPhotos.get(i) != null && Utils.isFileExist(tempUpLoadPhotos.get(i))) {
                        request.params("images" + i, new File(tempUpLoadPhotos.get(i)));
                    }
                }
            }
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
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
                LogUtil.e((int) (progress.fraction * 30 + 70) + "");
                // Upload fills the 70–100 band: a fraction of 0.5 shows 85.
                upfiledialog.setProgress((int) (progress.fraction * 30 + 70));
            }
        });
    }

    /**
     * Runs when the server replies successfully; the body is read as a result code. Temporary
     * folders and any compressed video copy are removed and the dialog closed, and whatever the
     * code, the customer screen opens for the same cid and shopid while this activity finishes.
     */
    private void gotoAdvContent(String advid) {
        deleteFile(new File(PictureUtil.sdPath));
        deleteFile(new File(SD_PATH));
        // The video path is deleted only when it differs from the picked original, that is, when
        // it is the compressed copy, so the user's own file is kept.
        if (selectList.isEmpty() || !filePath.equals(selectList.get(0).getPath())) deleteFile(new File(filePath));
        deleteFile(new File(Environment.getExternalStorageDirectory() + File.separator + "app_recorder_audio"));
        upfiledialog.dismiss();
        // A positive integer reply is read as the id of the new log, -1 or -9 as a lost session,
        // and any other negative one as a server-side failure.
        if (Utils.isString2int(advid) && Integer.parseInt(advid) > 0) {
            Toast.makeText(context, "客户日志发布成功", Toast.LENGTH_SHORT).show();
        } else if (advid.equals("-1") || advid.equals("-9")) {//会话过期
            Toast.makeText(context, "会话失败,请重新登录" + advid, Toast.LENGTH_SHORT).show();
        } else if (Utils.isString2int(advid) && Integer.parseInt(advid) < 0) {
            Toast.makeText(context, "客户日志发布失败,稍候重试" + advid, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "未知错误,稍候请重试" + advid, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(context, CustomerActivity.class);
        intent.putExtra("cid", cid);//传递客户ID
        intent.putExtra("shopid", shopid);
        startActivity(intent);
        finish();
    }

    /**
     * Image mode writes a compressed copy through PictureUtil and records its path; video mode
     * records the path unchanged since the video was already handled. An IOException drops that
     * path from the upload.
     */
    private void compresImagesByPictureUtil(String path) {
        try {
            String temp;
            if (!switch_selectimgorvideo.isChecked()) {
                temp = PictureUtil.bitmapToPath(path);//压缩图片
            } else {
                temp = path;
            }
            LogUtil.e(temp);
            tempUpLoadPhotos.add(temp);// 把压缩完后的路径保存到另外一张
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //相关的适配器
    private void photoPicker() {
        //  选择相片器具
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        // Four columns; the adapter shares selectList, and onActivityResult and the mode switch
        // replace that list and pass the new one to setList.
        recycler_view.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(9);
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping a thumbnail previews that entry according to its media type.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片 可自定长按保存路径
                            PictureSelector.create(CustomLogFabuActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(CustomLogFabuActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(CustomLogFabuActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
        // With storage permission granted, the picker's cache folder is cleared; denial only shows
        // a toast.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    public void onSubscribe(Disposable d) {
                    }

                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(CustomLogFabuActivity.this);
                        } else {
                            Toast.makeText(context,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void onError(Throwable e) {
                    }

                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from settings under code 124 is handled as RESULT_OK whatever result code the
        // settings page gives, so the permission check below always runs.
        switch (requestCode == 124 ? RESULT_OK : resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST://图片选择
                        // 图片选择
                        selectList = PictureSelector.obtainMultipleResult(data);
                        adapter.setList(selectList);
                        adapter.notifyDataSetChanged();
                        break;
                    case 124://从应用设置页返回
                        // From API 23, permissions are granted at runtime. If coarse location is
                        // still denied after returning from settings, it is requested again under
                        // code 321, unless the user chose not to be asked again.
                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            int permission = ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                // If the user chose not to be asked again, the rationale check is
                                // false and nothing is requested; either way the method returns
                                // here and skips setSubmitButtonState.
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                            321);
                                }
                                return;
                            }
                            islocation = true;
                            // Any running client is stopped before a new one replaces it, so two
                            // location clients do not run at once.
                            if (bdLocationUtils != null && bdLocationUtils.mLocationClient != null) {
                                bdLocationUtils.mLocationClient.stop();
                            }
                            bdLocationUtils = new BDLocationUtils(this);//定位当前位置
                            bdLocationUtils.doLocation();
                        } else {
                            islocation = true;
                            bdLocationUtils = new BDLocationUtils(this);//定位当前位置
                            bdLocationUtils.doLocation();
                        }
                        break;
                }
                break;
            case RESULT_CANCELED:
                break;
        }
        // Recomputes the submit state after each result, e.g. a new picker selection enables the
        // button.
        setSubmitButtonState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 321 is the request made in onActivityResult after returning from settings.
            case 321://Android 6.0申请获取定位信息权限回调
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    // Denied with no rationale means the user will not be asked again, so the
                    // settings page opens under 124 and leads back to the check in
                    // onActivityResult; denied with a rationale only shows a toast.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                        if (!b) {
                            Uri packageURI = Uri.parse("package:" + context.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivityForResult(intent, 124);
                        } else {
                            Toast.makeText(this, "由于星河网没有获取位置权限,\n所以星河网已退出", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Granted: a new location request starts.
                        islocation = true;
                        bdLocationUtils = new BDLocationUtils(this);//定位当前位置
                        bdLocationUtils.doLocation();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called after each edit of the content field and after each activity result. The trimmed
     * content is URL-encoded into text, which the upload sends as content; empty content encodes
     * to an empty string. The button is enabled when there is text, a processed path or a picked
     * item, and shown at 30% alpha otherwise.
     */
    private void setSubmitButtonState() {
        String content = edit_fabu_content.getText().toString().trim();
        income = money.getText().toString().trim();

        try {
            text = URLEncoder.encode(content, "UTF-8");//再封装一次
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (selectedPhotos.size() > 0 || !TextUtils.isEmpty(text) || selectList.size() > 0) {
            submit.setEnabled(true);
            submit.setAlpha(1.0f);
        } else {
            submit.setEnabled(false);
            submit.setAlpha(0.3f);
        }
    }

    private void initView() {
        edit_fabu_content = (EditText) findViewById(R.id.qun_comment);
        money = (EditText) findViewById(R.id.money);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        submit = (ImageView) findViewById(R.id.submit_right);
        cancel = (ImageView) findViewById(R.id.back_left);
        title = (TextView) findViewById(R.id.title);
        title.setText("编辑发布客户日志");
        // Starts disabled because no content or selection exists yet.
        submit.setEnabled(false);
        submit.setAlpha(0.3f);
        // Only afterTextChanged does work, so the button state follows every edit of the content
        // field; the amount field has no watcher.
        edit_fabu_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setSubmitButtonState();
            }
        });
        switch_selectimgorvideo = (Switch) findViewById(R.id.switch_selectimgorvideo);
        switch_nopay = (Switch) findViewById(R.id.switch_nopay);
        switch_selectimgorvideo.setChecked(false);//默认false,选择图片
        // Switching mode discards the current selection, so items picked in one mode are not
        // carried into the other; selectList is replaced and the adapter is given the new list.
        switch_selectimgorvideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {//视频
                    tv_tips_nineimgs.setVisibility(View.GONE);
                    tv_tips_nineMBvideo.setVisibility(View.VISIBLE);
                } else {
                    tv_tips_nineimgs.setVisibility(View.VISIBLE);
                    tv_tips_nineMBvideo.setVisibility(View.GONE);
                }
                selectList = new ArrayList<>();
                adapter.setList(selectList);
                adapter.notifyDataSetChanged();
            }
        });
        image_selector = (LinearLayout) findViewById(R.id.image_selector);
        tv_tips_nineMBvideo = (TextView) findViewById(R.id.tv_tips_nineMBvideo);
        tv_tips_nineimgs = (TextView) findViewById(R.id.tv_tips_nineimgs);
    }
}
