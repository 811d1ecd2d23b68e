/*
 * Lets a signed-in user compose a post of text plus up to nine images or one video, then prepares
 * the media and sends everything as one multipart POST, together with cached location fields and
 * the category from the launching intent. The switch chooses image or video mode and resets the
 * selection, and the picker result fills selectList, which the grid adapter shows. Submit checks
 * location and video size, opens a progress dialog and runs processImages on a worker thread,
 * which fills selectedPhotos, then tempUpLoadPhotos, then calls upLoadFileByOkGo. The dialog moves
 * through 0 to 30 while a video is compressed, 30 to 70 while files are prepared and 70 to 100
 * during upload, and the server reply decides which screen opens next.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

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
import android.os.Build;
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
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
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

/**
 * Form state is shared between the UI thread and the worker: selectList is shared with the grid
 * adapter, while the path lists and filePath are written by processImages off the main thread and
 * read by the upload step on that same thread.
 */
public class EditFabuContentActivity2 extends Activity {
    /**
     * Folder for video thumbnails written by saveBitmap. It ends with a separator so a file name
     * can be appended directly, and it is deleted once a reply arrives.
     */
    private static final String SD_PATH = Environment.getExternalStorageDirectory() + File.separator + "user_recorder_audio/";
    private EditText edit_fabu_content;
    private ProgressDialog upfiledialog;
    private RecyclerView recycler_view,recycler_view_video;
    private GridImageAdapter adapter;
    private LinearLayout image_selector,video_selector;
    private ImageView submit, cancel;
    /**
     * Paths chosen for upload, rebuilt from selectList on every submit. For a video it holds the
     * one path, either the original or the compressed copy.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<String>();
    /**
     * Paths actually attached to the request, one per selectedPhotos entry, produced by
     * compresImagesByPictureUtil. An entry whose preparation throws is left out, so this list can
     * be shorter.
     */
    private ArrayList<String> tempUpLoadPhotos = new ArrayList<String>();
    private String url = "https://www.upload-host.example/android/uploadfile1.php?action=sendMultipart";
    /**
     * text holds the trimmed content after URL-encoding as UTF-8. It is set only by
     * setSubmitButtonState and is sent as the content parameter.
     */
    private String sort, text = null;
    private int sortid;
    // Maps per-file compression progress into the 30..70 range of the dialog
    private Handler handler = new Handler() {
        // arg1 is the index of the file just prepared, so with three photos the bar reads 30, 43
        // and 56 in turn, and integer division keeps it below 70, where the upload continues. The
        // Handler is built during construction on the activity's thread, so this runs on the UI
        // thread even though the messages come from the worker.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int p = msg.arg1 * 40 / selectedPhotos.size();
                    upfiledialog.setProgress(p + 30);
                    break;
            }
        }
    };
    private BDLocationUtils bdLocationUtils;
    /**
     * Keeps onCreate from starting location twice. The permission paths set it again when they
     * start location themselves.
     */
    private boolean islocation = false;
    private ArrayList<File> imgfiles = new ArrayList<File>();
    private int themeId = R.style.picture_default_style;
    private List<LocalMedia> selectList = new ArrayList<>();
    private Switch switch_selectimgorvideo;
    /**
     * Path of the video that will be uploaded: the picked file itself when it is under 9 MB,
     * otherwise the compressed copy in the movies folder.
     */
    private String filePath = "";
    private TextView tv_tips_nineMBvideo, tv_tips_nineimgs;
    /**
     * Tick count of the compression runnable. It is only incremented, and it sets the dialog value
     * only while it is at most 30.
     */
    private int compresstime = 0;
    private Runnable runnable;
    /**
     * Shorthand for this activity, used by dialogs, toasts and the cache helpers.
     */
    private final Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without both cached ids the login helper runs, and onCreate returns before any layout,
        // view or listener is set up.
        if(TextUtils.isEmpty(CacheUtils.getString(context,"wxunionid"))|| TextUtils.isEmpty(CacheUtils.getString(context,"userid"))){
            LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
            loginWithWeixin.login();
            return;
        }

        // Location starts here once per instance. Submit later reads the longitude from the cache.
        if (!islocation) {
            islocation = true;
            bdLocationUtils = new BDLocationUtils(this);
            bdLocationUtils.doLocation();
        }
        setContentView(R.layout.activity_fabucontent_edit2);
        // The launching intent must carry sort and sortid. They are sent as the advclass and
        // advclassnumber parameters.
        Bundle bundle = getIntent().getExtras();
        sort = bundle.getString("sort");
        sortid = bundle.getInt("sortid");
        LogUtil.e(sort+"    sortid:   "+sortid);
        // initView must run first, because photoPicker and clickListener use the views it looks
        // up.
        initView();
        photoPicker();
        clickListener();

        // Advances the dialog up to 30 every two seconds while the video is being compressed
        runnable = new Runnable() {
            @Override
            public void run() {

                // Reposting before the update keeps the tick going until processImages removes it.
                // The first run comes two seconds after posting and shows 0, so 30 is reached on
                // the thirty-first run, about a minute in; later runs only count.
                handler.postDelayed(this, 2000);
                if (compresstime<=30){
                    upfiledialog.setProgress(compresstime);
                }
                compresstime++;

            }
        };

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The client exists only if location was started, since onCreate can return early after
        // login.
        if (bdLocationUtils != null && bdLocationUtils.mLocationClient != null) {
            bdLocationUtils.mLocationClient.stop();
            bdLocationUtils.mLocationClient = null;
        }

    }

    private void clickListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to post: no picked media and empty encoded text. selectedPhotos is
                // cleared at the start of each processing run, so the picker selection is what
                // counts here.
                if (selectedPhotos.size() <= 0 && TextUtils.isEmpty(text) && selectList.size() <= 0) {
                    return;
                }

                // A cached longitude below 10 is taken as no location. Posting is blocked and the
                // user is offered the app settings screen, whose return arrives in
                // onActivityResult under 124.
                if (CacheUtils.getFloat(context, "longitude_")<10) {
                    new AlertDialog.Builder(EditFabuContentActivity2.this).setTitle("位置权限不可用,发布失败")
                            .setIcon(R.mipmap.ic_launcher)
                            .setMessage("没有位置的信息无法让附近的人看见,请打开获取粗略位置的权限")
                            .setPositiveButton("去开启",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface,
                                                            int paramInt) {
                                            Uri packageURI = Uri.parse("package:"+context.getPackageName());

                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                            startActivityForResult(intent,124);

                                        }
                                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(context, "发布失败,没有位置的信息无法让附近的人看见,请打开获取粗略位置的权限", Toast.LENGTH_LONG).show();
                                    // Declining ends the screen without posting.
                                    finish();
                                }
                            }).setCancelable(false).show();
                    return;
                }
                // A video over 60 MB (62,914,560 bytes) is rejected before the dialog opens or any
                // processing starts.
                if (switch_selectimgorvideo.isChecked()&&!selectList.isEmpty()&&Utils.isFileExist(selectList.get(0).getPath())&&Utils.getFileSizeBt(selectList.get(0).getPath()) >60*1024*1024 ){
                    Toast.makeText(EditFabuContentActivity2.this,"视频文件原始大小已大于60MB,请用第三方工具剪辑压缩",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Non-cancelable bar from 0 to 100. It stays up until processing fails, the upload
                // fails or a reply is handled.
                upfiledialog = new ProgressDialog(EditFabuContentActivity2.this);
                upfiledialog.setMessage("压缩&上传中....");
                upfiledialog.setMax(100);
                upfiledialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                upfiledialog.setCancelable(false);
                upfiledialog.show();

                // Compression and file preparation block, so they run on a worker thread. UI
                // changes from it go through runOnUiThread or the handler.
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
     * Deletes a file, or a directory after deleting its contents depth first, because File.delete
     * only removes empty directories. A missing path is only logged.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            LogUtil.e("文件不存在！" + "\n");
        }
    }

    /**
     * Runs on the worker thread. It builds selectedPhotos from selectList, prepares each file
     * while reporting progress, then uploads. The progress tick starts at the beginning and is
     * removed before each return.
     */
    private void processImages() {

        // Both lists are cleared first, so a second submit after a failure does not send earlier
        // entries twice.
        selectedPhotos.clear();
        tempUpLoadPhotos.clear();
        handler.postDelayed(runnable, 2000);
        for (LocalMedia media : selectList) {
            Log.i("图片-----》", media.getPath());
            // In video mode the picker allows a single item, so only the first entry is read.
            if (switch_selectimgorvideo.isChecked()) {
                LocalMedia localMedia = selectList.get(0);
                LogUtil.e(localMedia.getPath());
                final String path = localMedia.getPath();
                LogUtil.e("视频大小:" + Utils.getAutoFileOrFilesSize(path) + ":PictureSelector的没有压缩的大小");


                LogUtil.e("Utils.getFileSizeBt(localMediaPath)获取的文件大小:" + Utils.getFileSizeBt(path));
                // Files under 9 MB (9,437,184 bytes) are sent as picked, without compression.
                if (Utils.getFileSizeBt(path) < 9 * 1024 * 1024) {
                    filePath = path;
                } else {
                    File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    parentDir.mkdirs();

                    String fileName = "select_video";
                    String fileExtn = ".mp4";
                    String yourRealPath = path;

                    // Picks the first free name: select_video.mp4, then select_video1.mp4,
                    // select_video2.mp4 and so on, so earlier outputs are not overwritten.
                    File destinationFile = new File(parentDir, fileName + fileExtn);
                    int fileNo = 0;
                    while (destinationFile.exists()) {
                        fileNo++;
                        destinationFile = new File(parentDir, fileName + fileNo + fileExtn);
                    }
                    filePath = destinationFile.getAbsolutePath();
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                    mmr.setDataSource(yourRealPath);
                    try {
                        // Missing metadata makes parseInt throw. That lands in the catch below,
                        // the same way an encoder failure does.
                        int originWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int originHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int bitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                        // Output is half the width, half the height and a quarter of the source
                        // bitrate. A 1920x1080 video at 8,000,000 bit/s becomes 960x540 at
                        // 2,000,000 bit/s, and odd sizes round down.
                        final int outWidth = originWidth / 2;
                        final int outHeight = originHeight / 2;

                        VideoProcessor.processor(getApplicationContext())
                                .input(yourRealPath)
                                .output(filePath)
                                .outWidth(outWidth)
                                .outHeight(outHeight)
                                .bitrate(bitrate/4)
                                .process();
                    } catch (Exception e) {
                        // A failed encode closes the dialog, stops ticking and returns without
                        // uploading.
                        e.printStackTrace();
                        handler.removeCallbacks(runnable);
                        EditFabuContentActivity2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upfiledialog.dismiss();
                                Toast.makeText(context, "视频处理失败,请重新选择视频", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    LogUtil.e(filePath + "           0000000000000000000~~~~~~~~~");
                    LogUtil.e(Utils.getFileSizeBt(filePath) + "     ########## Utils.getFileSizeBt(filePath)");
                    LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + "     $$$$$$$$$ Utils.getAutoFileOrFilesSize(filePath)");

                    // The compressed copy must not exceed 9.5 MB (9,961,472 bytes). A bigger one
                    // is not uploaded, and the dialog shows both the original and the compressed
                    // size.
                    if (Utils.getFileSizeBt(filePath) > 9.5 * 1024 * 1024) {
                        LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + ",文件应小于9Mb");
                        EditFabuContentActivity2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upfiledialog.dismiss();
                                AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                                normalDialog.setIcon(R.mipmap.ic_launcher);
                                normalDialog.setTitle("文件太大了,无法成功上传");
                                normalDialog.setMessage("原始视频文件为" + Utils.getAutoFileOrFilesSize(path) + ",\n压缩处理后为" + Utils.getAutoFileOrFilesSize(filePath) + ",\n文件上传最大为10MB,而且非常耗时,也有可能会上传不成功,\n9MB以下还是比较安全的.\n您也可以用第三方的工具将视频剪辑压缩到9MB以内.");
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
                        handler.removeCallbacks(runnable);
                        return;

                    }
                }

                LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + ",文件应大小,VideoProcessor的压缩");
                selectedPhotos.add(filePath);

            } else {

                String path = media.getPath();
                // Image paths are added as picked. Shrinking happens in the next loop.
                selectedPhotos.add(path);
            }
        }
        // Compression is over at this point, so the tick stops and the bar is driven by the
        // per-file messages.
        handler.removeCallbacks(runnable);
        for (int i = 0; i < selectedPhotos.size(); i++) {
            LogUtil.e(selectedPhotos.get(i));
            // Each message carries the index of the file just prepared, and the handler turns it
            // into a value between 30 and 70.
            compresImagesByPictureUtil(selectedPhotos.get(i));
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = i;
            handler.sendMessage(message);
        }
        // The upload starts from this worker thread once every file has been handled.
        upLoadFileByOkGo();
    }

    /**
     * Random UUID names keep thumbnails from colliding in the shared folder.
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Writes the bitmap as a JPEG at quality 90, into SD_PATH when external storage is mounted and
     * into the app's files folder otherwise. It returns the absolute path, or null on an
     * IOException, which the caller treats as no thumbnail.
     */
    public String saveBitmap(Context context, Bitmap mBitmap) {
        String savePath;
        File filePic = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = SD_PATH;
        } else {
            savePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        try {
            filePic = new File(savePath + generateFileName() + ".jpg");
            if (!filePic.exists()) {
                // Parent folders are created first, because SD_PATH may not exist yet, for example
                // after gotoAdvContent deleted it.
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filePic.getAbsolutePath();
    }

    /**
     * Builds one multipart POST: text, category and location as string fields, then files under
     * images0, images1 and so on. Location is read from the cache as strings under plain keys,
     * unlike the float under longitude_ used by the submit check.
     */
    private void upLoadFileByOkGo() {
        LogUtil.e(url);
        PostRequest<String> request = OkGo.<String>post(url)
                .tag(this)
                .isMultipart(true)
                .params("content", text)
                .params("province", CacheUtils.getString(context, "province"))
                .params("city", CacheUtils.getString(context, "city"))
                .params("district", CacheUtils.getString(context, "district"))
                .params("town", CacheUtils.getString(context, "town"))
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .params("advclass", sort)
                .params("advclassnumber", sortid + "");

        // For a video, images0 is the video file and images1 its thumbnail, plus a field named
        // video with the value video. The thumbnail is attached only if both extracting and saving
        // it succeed.
        if (switch_selectimgorvideo.isChecked()) {

            if (filePath != null && Utils.isFileExist(filePath)) {
                Bitmap thumb = ImageUtils.getVideoThumb(filePath);
                String thumbPath = thumb != null ? saveBitmap(context, thumb) : null;
                if (thumbPath != null) {
                    request.params("images1", new File(thumbPath));
                }
                request.params("video", "video");
                request.params("images0",new File(filePath));
            }
        } else {
            // Each field name keeps the list index, so a path that no longer exists leaves a gap
            // rather than shifting later files. With only entries 0 and 2 valid, just images0 and
            // images2 are sent.
            if (tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty() && tempUpLoadPhotos.size() >= 1) {
                for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
                    if (tempUpLoadPhotos.get(i) != null && Utils.isFileExist(tempUpLoadPhotos.get(i))) {
                        request.params("images" + i, new File(tempUpLoadPhotos.get(i)));
                    }
                }
            }
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is either a post id or a negative status code, and gotoAdvContent reads
                // it.
                String sid = response.body();
                LogUtil.e(sid+" -----zzzzzzzzzzz------");
                gotoAdvContent(sid);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(response.getException());
                // On failure only the dialog closes. The screen and its selection stay, so the
                // user can submit again.
                upfiledialog.dismiss();
            }

            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress: "+progress);
                LogUtil.e((int)(70+progress.fraction*30.0f)+"");
                // The upload takes the last 30 points: a fraction of 0.5 gives 70 + 15 = 85.
                upfiledialog.setProgress((int)(70+progress.fraction*30.0f));
            }
        });

    }
    /**
     * Removes the temporary folders and closes the dialog. It then opens the post for a positive
     * id, or MainActivity with a message for any other reply, and finishes this screen.
     */
    private void gotoAdvContent(String advid){
        deleteFile(new File(PictureUtil.sdPath));
        deleteFile(new File(SD_PATH));
        deleteFile(new File(Environment.getExternalStorageDirectory() + File.separator + "user_recorder_audio"));
        upfiledialog.dismiss();
        Intent intent;
        // A positive integer is the new post id, passed on as a string extra.
        if (Utils.isString2int(advid) && Integer.parseInt(advid) > 0) {
            Toast.makeText(context, "信息发布成功", Toast.LENGTH_SHORT).show();
            intent = new Intent(context, AdvContentActivity.class);
            intent.putExtra("id", advid);
        } else {
            // Values below -10 carry the enforced posting delay in seconds
            if ( Utils.isString2int(advid) && Integer.parseInt(advid) < -10  ) {
                int idorsecond = Integer.parseInt(advid);
                // Integer division already drops the remainder, so -125 gives 125 / 60 = 2.
                // Math.floor and the %.0f format leave it at 2, and the toast says 2 minutes.
                Toast.makeText(context, "您发的太快了,您被系统延时发布的时间间隔是" + String.format("%.0f", Math.floor(-idorsecond / 60)) + "分钟", Toast.LENGTH_LONG).show();
                intent = new Intent(context, MainActivity.class);

            } else {
                // Codes from -10 to 0, and any reply that is not an integer, are matched here by
                // string. -4, -1, -9, -2 and -3 have their own messages, all others get the
                // generic one, and each message includes the raw reply.
                if (advid.equals("-4")) {
                    Toast.makeText(context, "信息发布失败" + advid, Toast.LENGTH_SHORT).show();
                    intent = new Intent(context, MainActivity.class);
                } else if (advid.equals("-1")||advid.equals("-9")) {
                    Toast.makeText(context, "会话失败,请重新登录" + advid, Toast.LENGTH_SHORT).show();
                    intent = new Intent(context, MainActivity.class);
                } else if (advid.equals("-2")) {

                    Toast.makeText(context, "信息来路问题" + advid, Toast.LENGTH_SHORT).show();
                    intent = new Intent(context, MainActivity.class);
                } else if (advid.equals("-3")) {
                    Toast.makeText(context, "您发信息太快了,频率10分钟" + advid, Toast.LENGTH_SHORT).show();
                    intent = new Intent(context, MainActivity.class);
                } else {
                    Toast.makeText(context, "未知错误,稍候请重试" + advid, Toast.LENGTH_SHORT).show();
                    intent = new Intent(context, MainActivity.class);

                }
            }

        }

        startActivity(intent);
        EditFabuContentActivity2.this.finish();
    }

    /**
     * In image mode, PictureUtil.bitmapToPath turns the picked path into the path that will be
     * uploaded. In video mode the path, already compressed or small enough, is used as it is. On
     * an IOException nothing is added, so that file is not uploaded.
     */
    private void compresImagesByPictureUtil(String path) {
        try {
            String tempName;
            if (!switch_selectimgorvideo.isChecked()) {
                tempName = PictureUtil.bitmapToPath(path);
            } else {
                tempName = path;
            }
            LogUtil.e(tempName);
            tempUpLoadPhotos.add(tempName);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets up the four-column grid over selectList with room for nine items and a preview on tap.
     * It also requests storage permission and clears the picker's cache files when that permission
     * is granted.
     */
    private void photoPicker() {

        final GridLayoutManager layManager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layManager);

        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(9);
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The type code from pictureToVideo picks the viewer. Case 1 opens the image
                // preview over the whole list at this position, case 2 plays the video and case 3
                // the audio.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String mimeType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(mimeType);
                    switch (mediaType) {
                        case 1:
                            PictureSelector.create(EditFabuContentActivity2.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                        case 2:
                            PictureSelector.create(EditFabuContentActivity2.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            PictureSelector.create(EditFabuContentActivity2.this).externalPictureAudio(media.getPath());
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
                        // On grant the picker's cache files are removed. On refusal only a toast
                        // is shown.
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(EditFabuContentActivity2.this);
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
     * Opens the picker for the current mode. Passing selectList as the selection keeps already
     * picked items checked.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Image mode allows multiple selection of one to nine images, camera and GIFs
            // included. The result arrives in onActivityResult under CHOOSE_REQUEST.
            if (!switch_selectimgorvideo.isChecked()) {
                PictureSelector.create(EditFabuContentActivity2.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(EditFabuContentActivity2.this.themeId)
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
                        .previewEggs(false)
                        .minimumCompressSize(100)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            } else {

                // Video mode allows exactly one video in single selection, and camera recording is
                // limited by recordVideoSecond(10).
                PictureSelector.create(EditFabuContentActivity2.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .theme(EditFabuContentActivity2.this.themeId)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewVideo(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .videoQuality(1)
                        .compress(true)
                        .synOrAsy(true)
                        .glideOverride(160, 160)
                        .openClickSound(false)
                        .selectionMedia(selectList)
                        .recordVideoSecond(10)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }


        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results, and the return from app settings (124), are acted on. The submit
        // button state is re-evaluated for every result.
        switch (requestCode == 124 ? RESULT_OK : resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        // The picker result replaces the list object, so the adapter is handed the
                        // new list before the redraw.
                        selectList = PictureSelector.obtainMultipleResult(data);
                        adapter.setList(selectList);
                        adapter.notifyDataSetChanged();
                        break;
                    case 124:
                        // From API 23 on, location is a runtime permission. If it is still
                        // missing, it is requested under code 321, unless the user chose not to
                        // be asked again. Below 23 it is granted at install, so location starts
                        // directly.
                        if (Build.VERSION.SDK_INT >=23){
                            int permissionCheck = ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    ActivityCompat.requestPermissions(this,
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                            321);
                                }
                                // This return skips the setSubmitButtonState call at the end. When
                                // the permission is already granted, nothing more is started on
                                // this path.
                                return;
                            }
                        } else {
                            islocation = true;
                            bdLocationUtils = new BDLocationUtils(this);
                            bdLocationUtils.doLocation();
                        }
                        break;

                }
                break;

        }

        setSubmitButtonState();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user was denied but a rationale can still be shown, only a toast appears. If no
        // rationale can be shown, the user is sent to app settings under 124, whose return comes
        // back through onActivityResult.
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Only the first result is read, since only one permission is requested under 321.
                if(grantResults[0]!= PackageManager.PERMISSION_GRANTED )
                {
                    boolean havedeclined=shouldShowRequestPermissionRationale(permissions[0]);
                    if (havedeclined) {
                        Toast.makeText(EditFabuContentActivity2.this,
                                "由于万宝网没有获取位置权限,\n所以万宝网已退出",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Uri packageURI = Uri.parse("package:"+context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivityForResult(intent,124);

                    }

                } else {
                    // Granted, so location starts now as it does in onCreate.
                    islocation = true;
                    bdLocationUtils = new BDLocationUtils(this);
                    bdLocationUtils.doLocation();
                }
            }
        }
    }


    /**
     * Runs on every text change and after each activity result. It stores the trimmed content in
     * text, URL-encoded as UTF-8 so a space becomes +. Submit is enabled at full opacity when
     * there is text or a selection, and dimmed to 0.3 otherwise; whitespace-only input trims to
     * empty and counts as no text.
     */
    private void setSubmitButtonState() {
        String est = edit_fabu_content.getText().toString().trim();


        try {
            text = URLEncoder.encode(est, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (selectedPhotos.size() > 0 || !TextUtils.isEmpty(text) || selectList.size() > 0) {
            submit.setEnabled(true);
            submit.setAlpha(1f);
        } else {
            submit.setEnabled(false);
            submit.setAlpha(0.3f);
        }
    }

    /**
     * Looks up the views, starts submit disabled and dimmed, and wires the text watcher and the
     * mode switch.
     */
    private void initView() {
        edit_fabu_content = (EditText) findViewById(R.id.qun_comment);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        submit = (ImageView) findViewById(R.id.submit_right);
        cancel = (ImageView) findViewById(R.id.back_left);
        submit.setEnabled(false);
        submit.setAlpha(0.3f);


        edit_fabu_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitButtonState();
            }
        });
        switch_selectimgorvideo = (Switch) findViewById(R.id.switch_selectimgorvideo);
        // Unchecked, meaning image mode, is the start state. It is set before the listener is
        // attached, so no callback runs for it.
        switch_selectimgorvideo.setChecked(false);
        switch_selectimgorvideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_tips_nineimgs.setVisibility(View.GONE);
                    tv_tips_nineMBvideo.setVisibility(View.VISIBLE);
                } else {
                    tv_tips_nineimgs.setVisibility(View.VISIBLE);
                    tv_tips_nineMBvideo.setVisibility(View.GONE);
                }
                // Switching mode drops the current selection with a new empty list, so picks from
                // one mode are not carried into the other.
                selectList = new ArrayList<LocalMedia>();
                adapter.setList(selectList);
                adapter.notifyDataSetChanged();
            }
        });
        // The tip views are looked up after the listener is set. This works because the listener
        // only runs on later toggles.
        image_selector = findViewById(R.id.image_selector);
        tv_tips_nineMBvideo = findViewById(R.id.tv_tips_nineMBvideo);
        tv_tips_nineimgs = findViewById(R.id.tv_tips_nineimgs);
    }
}
