/*
 * Lets a user rate a hotel order with stars, text and either up to nine images or one video, then
 * posts everything as one multipart request. The order id arrives as an intent extra, the rating
 * bar and text box feed pingstar and pingcontent, and picker results land in selectListimg, which
 * the grid adapter displays. Pressing submit runs uploadData on a worker thread: it checks and,
 * when needed, shrinks the video, turns each selection into an upload path in tempUpLoadPhotos,
 * and then builds the request in upLoadFileByOkGo. The image-or-video switch sets isVideo and
 * empties the selection, so the picker and the upload branch follow the same mode. A reply body of
 * ok closes the screen with result code 375.
 */
package com.valtavel.wanbaowang.hotel;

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

public class PingJiaActivity extends Activity {
    private Context context;
    private ImageView backLeft, saveRight;
    private TextView title;
    private Switch switch_imgorvideo;
    private TextView tv_goods_imgorvideo_tip, tv_wordnum, scorestars;
    private EditText et_ping_content;
    private RecyclerView goodsimages_recyclerview;
    /**
     * Mirrors the switch's checked state and chooses the video or image branch in uploadData,
     * upLoadFileByOkGo and compresImagesByPictureUtil.
     */
    private boolean isVideo = false;
    /**
     * The video file actually uploaded: the original when it is small enough, otherwise the
     * compressed copy; it is only written in video mode.
     */
    private String oid, filePath;
    private int themeId = R.style.picture_default_style;
    /**
     * Shared with the grid adapter; every replacement of this list is also passed to
     * adapter.setList, so the grid and the upload read the same selection.
     */
    private List<LocalMedia> selectListimg = new ArrayList<>();
    private GridImageAdapter adapter;
    private Button btn_submitping;
    /**
     * Starts at 5.0, so a submit without touching the rating bar sends five stars.
     */
    private float pingstar = 5.0f;
    private RatingBar ratingBar1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_jia);
        context = this;
        // Requires the launching intent to carry an oid extra; it is sent with the review to
        // identify the order.
        oid = getIntent().getExtras().getString("oid");
        // findView must run first: initData and photoPicker attach listeners to the views it looks
        // up, and photoPicker creates the adapter that the switch listener later refreshes.
        findView();
        initData();
        photoPicker();
    }

    private void initData() {
        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Shows the raw float followed by the star character, e.g. a rating of 4.0 reads
                // as 4.0 and the suffix.
                scorestars.setText(rating + "星");
                pingstar = rating;
            }
        });
        btn_submitping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the worker starts, so repeated taps cannot launch a second
                // upload while video compression or file preparation is still running.
                btn_submitping.setEnabled(false);
                // uploadData does file checks, video transcoding and bitmap work, so it runs off
                // the main thread; its toasts and dialogs are posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            uploadData();
                        } finally {
                            // Re-enables the button on every exit from uploadData, including its
                            // early returns and exceptions; the network request is only enqueued
                            // there, so this can happen before the server replies.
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

    private void uploadData() {
        // The 18 MB cap applies to the original file and only when it exists on disk: 18*1024*1024
        // = 18,874,368 bytes, so a 20 MB clip is refused before any compression.
        if (isVideo && !selectListimg.isEmpty()) {
            if (Utils.isFileExist(selectListimg.get(0).getPath())) {
                if (Utils.getFileSizeBt(selectListimg.get(0).getPath()) > 18 * (1024 * 1024)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "视频文件原始大小已大于18MB,请用第三方工具剪辑压缩", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
            }
        }
        // A resubmit after a failed upload starts from the current selection alone.
        selectedPhotos.clear();
        tempUpLoadPhotos.clear();
        // In video mode the picker allows one item, so the loop body runs once and works on
        // element 0.
        for (LocalMedia localMedia : selectListimg) {
            if (isVideo) {
                final LocalMedia localMedia_video = selectListimg.get(0);
                LogUtil.e(localMedia_video.getPath());
                // Clips under 9*1024*1024 = 9,437,184 bytes are uploaded unchanged; larger ones,
                // up to the 18 MB cap, are transcoded.
                if (Utils.getFileSizeBt(localMedia_video.getPath()) < 9 * (1024 * 1024)) {
                    filePath = localMedia_video.getPath();
                } else {
                    File mOutputFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    if (!mOutputFile.exists()) {
                        mOutputFile.mkdirs();
                    }
                    int index = 0;
                    String prefix = "select_video";
                    String ext = ".mp4";
                    String inputFilePath = localMedia_video.getPath();
                    File dest = new File(mOutputFile, prefix + ext);
                    // Picks the first free name so earlier outputs are not overwritten:
                    // select_video.mp4, then select_video1.mp4, select_video2.mp4 and so on.
                    while (dest.exists()) {
                        index++;
                        dest = new File(mOutputFile, prefix + index + ext);
                    }
                    filePath = dest.getAbsolutePath();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(inputFilePath);
                    // 宽高减半、码率降为四分之一
                    try {
                        // A missing metadata value makes parseInt throw, which lands in the catch
                        // below and stops the submit with a toast.
                        int originVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int originVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int originBitRate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                        // Example: a 1920x1080 clip at 16,000,000 bps is written as 960x540 at
                        // 4,000,000 bps; integer division drops remainders, so a height of 1081
                        // becomes 540.
                        VideoProcessor.processor(getApplicationContext())
                                .input(inputFilePath)
                                .output(filePath)
                                .outWidth(originVideoWidth / 2)
                                .outHeight(originVideoHeight / 2)
                                .bitrate(originBitRate / 4)
                                .process();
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
                    // The compressed result gets a looser limit of 9.5 MB (9,961,472 bytes); above
                    // it the dialog compares the original and compressed sizes and nothing is
                    // sent.
                    if (Utils.getFileSizeBt(filePath) > (9.5 * 1024 * 1024)) {
                        LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + ",文件应小于9Mb");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder normalDialog =
                                        new AlertDialog.Builder(context);
                                normalDialog.setIcon(R.mipmap.ic_launcher);
                                normalDialog.setTitle("文件太大了,无法成功上传");
                                normalDialog.setMessage("原始视频文件为" + Utils.getAutoFileOrFilesSize(localMedia_video.getPath()) + ",\n"
                                        + "压缩处理后为" + Utils.getAutoFileOrFilesSize(filePath) + ",\n"
                                        + "文件上传最大为10MB,而且非常耗时,也有可能会上传不成功," + "\n"
                                        + "9MB以下还是比较安全的.\n"
                                        + "您也可以用第三方的工具将视频剪辑压缩到9MB以内.");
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

                // filePath, not the picker path, is recorded, so a compressed copy replaces the
                // original in the upload.
                selectedPhotos.add(filePath);
            } else {
                selectedPhotos.add(localMedia.getPath());
            }
        }
        // Each selected path is converted into an upload path in tempUpLoadPhotos; a failed
        // conversion adds nothing, so later entries move down one index.
        for (int i = 0; i < selectedPhotos.size(); i++) {
            LogUtil.e(selectedPhotos.get(i));
            compresImagesByPictureUtil(selectedPhotos.get(i));
        }
        // Still on the worker thread; only reached when every video check above passed.
        upLoadFileByOkGo();
    }

    private void upLoadFileByOkGo() {
        // pingstar goes as the float from the rating bar and pingcontent as the trimmed text, so a
        // text of only spaces is sent empty.
        PostRequest<String> postRequest = OkGo.<String>post("https://app.example/android/hotel/pingjiahotelAct.php?action=pingjiahotelAct")
                .isMultipart(true)
                .params("oid", oid)
                .params("pingstar", pingstar)
                .params("pingcontent", et_ping_content.getText().toString().trim());
        if (isVideo) {
            // When filePath is null or its file is gone, the request goes out with no media
            // fields.
            if (filePath != null && Utils.isFileExist(filePath)) {
                Bitmap bitmap = ImageUtils.getVideoThumb(filePath);
                // Video mode sends the video as images0, a JPEG thumbnail from its first frame as
                // images1 when it could be saved, and video="video" as a flag.
                String thumbPath = bitmap != null ? saveBitmap(context, bitmap) : null;
                if (thumbPath != null) {
                    postRequest.params("images1", new File(thumbPath));
                }
                postRequest.params("video", "video");
                postRequest.params("images0", new File(filePath));
            }
        } else {
            // Field names follow list positions, images0 to images8 for nine images; an entry
            // whose file is missing is skipped and leaves a gap in the numbering.
            if (tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty() && tempUpLoadPhotos.size() >= 1) {
                for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
                    if (tempUpLoadPhotos.get(i) != null && Utils.isFileExist(tempUpLoadPhotos.get(i))) {
                        postRequest.params("images" + i, new File(tempUpLoadPhotos.get(i)));
                    }
                }
            }
        }
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                // Only an exact body of ok counts as success; any other body, or a failed request,
                // leaves the screen open with the button usable for another try.
                if ("ok".equals(result)) {
                    Toast.makeText(context, "评价完成,多谢", Toast.LENGTH_SHORT).show();
                    // The caller receives 375 as the result code; leaving through backLeft
                    // finishes without setting one.
                    setResult(375);
                    PingJiaActivity.this.finish();
                }
            }
        });
    }

    private void photoPicker() {
        // Four columns; the adapter's 9-item cap matches the image picker's maxSelectNum, while
        // video mode limits the picker to one.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        goodsimages_recyclerview.setLayoutManager(manager);
        adapter = new GridImageAdapter(PingJiaActivity.this, onAddPicClickListener);
        adapter.setList(selectListimg);
        adapter.setSelectMax(9);
        goodsimages_recyclerview.setAdapter(adapter);
        // Tapping a tile previews it by the media type from pictureToVideo: 1 opens the image
        // preview at that position, 2 plays the video, 3 plays audio, and other values do nothing.
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectListimg.size() > 0) {
                    LocalMedia media = selectListimg.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            PictureSelector.create(PingJiaActivity.this).themeStyle(themeId).openExternalPreview(position, selectListimg);
                            break;
                        case 2:
                            PictureSelector.create(PingJiaActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            PictureSelector.create(PingJiaActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
        // Asks for storage write access; when granted, the picker's cache directory is cleared,
        // otherwise a toast explains that the permission is missing.
        RxPermissions rxPermission = new RxPermissions(PingJiaActivity.this);
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(PingJiaActivity.this);
                        } else {
                            Toast.makeText(context, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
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
        if (resultCode == RESULT_OK) {

            // The picker returns the full selection, including items passed in through
            // selectionMedia, so the list is replaced rather than appended to.
            if (requestCode == PictureConfig.CHOOSE_REQUEST && data != null) {
                // 图片选择结果回调
                List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                // The new list object is handed to the adapter as well, keeping the grid and
                // uploadData on the same instance.
                selectListimg = images;
                adapter.setList(selectListimg);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void findView() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingJiaActivity.this.finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("评价酒店及服务");
        saveRight = findViewById(R.id.save_right);
        // The right-hand toolbar icon stays in the layout but is made fully transparent.
        saveRight.setAlpha(0);

        tv_goods_imgorvideo_tip = findViewById(R.id.tv_goods_imgorvideo_tip);
        switch_imgorvideo = findViewById(R.id.switch_imgorvideo);
        switch_imgorvideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching modes discards the current selection, so images and a video are never
                // sent together; the tip text changes to the matching limit.
                if (isChecked) {
                    tv_goods_imgorvideo_tip.setText("短视频(竖屏一段9MB以内)");
                    isVideo = true;
                } else {
                    tv_goods_imgorvideo_tip.setText("商品或服务图片(竖屏最多九张)");
                    isVideo = false;
                }
                selectListimg = new ArrayList<>();
                adapter.setList(selectListimg);
                adapter.notifyDataSetChanged();
            }
        });

        goodsimages_recyclerview = findViewById(R.id.goodsimages_recyclerview);


        et_ping_content = findViewById(R.id.et_ping_content);
        tv_wordnum = findViewById(R.id.tv_wordnum);
        et_ping_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from 200, e.g. 35 characters typed shows 165 remaining.
                tv_wordnum.setText("还可输入" + (200 - s.length()) + "个字");
            }
        });

        btn_submitping = findViewById(R.id.btn_submitping);
        scorestars = findViewById(R.id.scorestars);
        ratingBar1 = findViewById(R.id.ratingBar1);
    }

    /**
     * selectedPhotos holds the chosen source paths, or the video path to send; tempUpLoadPhotos
     * holds the paths actually attached, filled by compresImagesByPictureUtil.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private ArrayList<String> tempUpLoadPhotos = new ArrayList<>();

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Reads the switch directly rather than isVideo; both change together in the switch
            // listener.
            if (!switch_imgorvideo.isChecked()) {
                // Image mode: multi-select up to nine with camera and compression, pre-checking
                // the current selection.
                PictureSelector.create(PingJiaActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(themeId)//主题样式设置
                        .maxSelectNum(9)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .compress(true)// 是否压缩
                        .synOrAsy(true)//同步true或异步false 压缩
                        .glideOverride(160, 160)// glide 加载宽高
                        .isGif(true)// 是否显示gif图片
                        .selectionMedia(selectListimg)// 传入已选图片
                        .previewEggs(false)//预览图片时 是否增强左右滑动图片体验
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            } else {
                // Video mode: a single clip, with in-app recording capped at 10 seconds.
                PictureSelector.create(PingJiaActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .theme(themeId)//主题样式设置
                        .maxSelectNum(1)// 最大选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(3)// 每行显示个数
                        .selectionMode(PictureConfig.SINGLE)// 单选
                        .previewVideo(true)// 是否可预览视频
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .videoQuality(1)// 视频录制质量
                        .compress(true)// 是否压缩
                        .synOrAsy(true)//同步true或异步false 压缩
                        .glideOverride(160, 160)// glide 加载宽高
                        .selectionMedia(selectListimg)
                        .recordVideoSecond(10)//录制视频秒数
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            }
        }
    };

    /**
     * Evaluated once when the class loads; the trailing separator lets saveBitmap append the file
     * name directly.
     */
    private static final String SD_PATH = Environment.getExternalStorageDirectory() + File.separator + "app_recorder_audio/";

    /**
     * For images, PictureUtil.bitmapToPath produces the path to upload in place of the picker
     * path; a video path passes through unchanged. An IOException is logged and that item is left
     * out of the upload.
     */
    private void compresImagesByPictureUtil(String url) {
        try {
            String sourcepath = "";
            if (!isVideo) {
                sourcepath = PictureUtil.bitmapToPath(url);
            } else {
                sourcepath = url;
            }
            LogUtil.e(sourcepath);
            tempUpLoadPhotos.add(sourcepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 保存文件，文件名随机生成
     */
    public String saveBitmap(Context context, Bitmap mBitmap) {
        String savePath;
        File filePic;
        // External storage is used when mounted, otherwise the app's internal files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = SD_PATH;
        } else {
            savePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        try {
            // A random UUID name keeps thumbnails saved on repeated submits from colliding.
            filePic = new File(savePath + generateFileName() + ".jpg");
            if (!filePic.exists()) {
                // Creates missing parent directories first, since createNewFile throws when the
                // folder does not exist.
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // JPEG at quality 90; any I/O failure returns null, and the caller then leaves out
            // images1.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePic.getAbsolutePath();
    }

    /*
     * 随机生成文件名
     */
    private static String generateFileName() {
        // A fresh 36-character UUID string, used as the base name of each saved thumbnail.
        return UUID.randomUUID().toString();
    }
}
