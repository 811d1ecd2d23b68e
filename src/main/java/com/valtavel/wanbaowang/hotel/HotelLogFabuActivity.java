/*
 * Lets a logged-in user post a log entry for a shop as one multipart POST: a text comment, an
 * amount, a paid/free flag, and either up to nine images or one video. onCreate wires the views,
 * the picker grid and the listeners. The submit listener checks the selection and the cached
 * location, opens a progress dialog and runs processImages on a worker thread. That method
 * prepares the files and hands over to upLoadFileByOkGo, whose success callback ends in
 * gotoAdvContent. The dialog's 0–100 bar has three bands: a timer tick up to 30 while files are
 * prepared, per-file steps from 30 toward 70, and upload progress from 70 to 100. The image/video
 * switch decides both the picker mode and how files are attached.
 */
package com.valtavel.wanbaowang.hotel;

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

public class HotelLogFabuActivity extends Activity {
  /**
   * Read from the launching intent's "shopid" extra; sent with the upload and passed on to
   * StaffLogActivity afterwards.
   */
  private String shopid;

  /**
   * Guards onCreate so the location lookup starts only once; the permission paths set it again
   * when they restart the lookup themselves.
   */
  private boolean isLocation = false;
  private BDLocationUtils bdLocationUtils;
  private final Context context = this;
  private EditText editFaBuContent, money;
  private ImageView submit, cancel;
  private TextView title;

  private Switch switch_nopay;
  private Switch switch_selectimgorvideo;
  private RecyclerView recycler_view_video;
  private LinearLayout video_selector;
  private LinearLayout image_selector;
  private TextView tv_tips_nineMBvideo;
  private TextView tv_tips_nineimgs;

  private ProgressDialog upfiledialog;

  private GridImageAdapter adapter;
  /**
   * Paths to process on submit: each picked image path, or the single original or compressed video
   * path; rebuilt from selectList at the start of every processImages pass.
   */
  private ArrayList<String> selectedPhotos = new ArrayList<>();
  /**
   * Paths actually attached to the request, filled from selectedPhotos in the same order by
   * compresImagesByPictureUtil; an entry whose conversion threw is missing here.
   */
  private ArrayList<String> tempUpLoadPhotos = new ArrayList<>();

  /**
   * Multipart endpoint; its response body is read in gotoAdvContent as either the new entry's id
   * or an error code.
   */
  private String url = "https://www.app.example/android/hotel/fabuhotellogAct.php?action=fabuhotellogAct";

  /**
   * The comment URL-encoded as UTF-8 by setSubmitButtonState; it stays null until that method
   * first runs, and is sent as the "content" parameter.
   */
  private String text = null;

  /**
   * Sent as "nopay": 0 by default and while switch_nopay is checked, 1 once it is unchecked.
   */
  private int nopay = 0;


  /**
   * 压缩发图进度
   */
  private Handler handler = new Handler() {
    // Runs on the looper of the thread that built the activity, so processImages can post from its
    // worker thread while the dialog is updated on the main thread.
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        int progress = 0;
        int arg1 = msg.arg1;
        // Maps a finished file index into the 30–70 band. With 4 files, i = 0..3 gives 0, 10, 20,
        // 30, so the bar shows 30, 40, 50 and 60. Multiplying before the integer division keeps
        // small counts from rounding to zero.
        progress = arg1 * 40 / selectedPhotos.size();
        upfiledialog.setProgress(progress + 30);
      }
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When either cached id is missing, only the WeChat login is launched; no layout is set and
    // the view fields stay null for this instance.
    if (TextUtils.isEmpty(CacheUtils.getString(context, "wxunionid")) || TextUtils.isEmpty(CacheUtils.getString(context, "userid"))) {
      new LoginWithWeixin(context).login();
    } else {
      if (!isLocation) {
        isLocation = true;
        bdLocationUtils = new BDLocationUtils(this);
        bdLocationUtils.doLocation();
      }


      // initView must run before photoPicker and clickListener, because both use the recycler
      // view, switches and buttons it looks up.
      setContentView(R.layout.customfabulog_activity);
      shopid = getIntent().getStringExtra("shopid");
      initView();
      photoPicker();
      clickListener();

      // Timer for the first progress band. Each run reposts itself 2000 ms later, then shows
      // compresstime as progress while it is at most 30, so after about 20 seconds the bar reads
      // roughly 10. compresstime keeps counting across submits, so once it passes 30 the ticks no
      // longer move the bar.
      runnable = new Runnable() {
        @Override
        public void run() {
          // handler自带方法实现定时器
          handler.postDelayed(this, 2000);
          if (compresstime <= 30) {
            upfiledialog.setProgress(compresstime);
          }
          compresstime++;
        }
      };
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Stops and drops the location client only if a lookup was started; when login redirected in
    // onCreate there is nothing to stop.
    if (bdLocationUtils != null) {
      if (bdLocationUtils.mLocationClient != null) {
        bdLocationUtils.mLocationClient.stop();
        bdLocationUtils.mLocationClient = null;
      }
    }
  }

  private void clickListener() {

    switch_nopay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
          nopay = 0;

        } else {
          nopay = 1;
        }
      }
    });

    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    submit.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Does nothing when no media is picked, none was prepared earlier and the encoded comment
        // is empty.
        if (selectedPhotos.size() <= 0 && TextUtils.isEmpty(text) && selectList.size() <= 0) {
          return;
        } else {
          // Location is judged from the cached "longitude_" value, not the live client; any cached
          // value below 10 counts as having no fix and blocks the post.
          if (CacheUtils.getFloat(context, "longitude_") < 10) {//没有获取定位的权限

            // The dialog cannot be closed with back or an outside tap, so the user either opens
            // settings or gives up, which toasts and closes the activity.
            new AlertDialog.Builder(HotelLogFabuActivity.this).setTitle("位置权限不可用,发布失败")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("没有位置的信息无法让附近的人看见,请打开获取粗略位置的权限")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // 打开应用设置页
                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                        // Request code 124 brings the return from the app settings page into
                        // onActivityResult, which rechecks the coarse location permission there.
                        startActivityForResult(intent, 124);
                      }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface dialog, int which) {

                        Toast.makeText(context, "发布失败,没有位置的信息无法让附近的人看见,请打开获取粗略位置的权限", Toast.LENGTH_LONG).show();
                        finish();
                      }
                    })
                    .setCancelable(false)//false按返回键或点击阴影不会关闭对话框。
                    .show();
            return;
          } else {//有获取定位的权限
            boolean isvideo = switch_selectimgorvideo.isChecked();
            if (isvideo) {//是否选择了视频

              // The size check applies only in video mode, and only when the first picked file
              // exists. 62914560 bytes is 60 × 1024 × 1024, so a 70 MB clip is refused here before
              // any compression starts.
              if (!selectList.isEmpty() && Utils.isFileExist(selectList.get(0).getPath())) {//视频文件存在
                long fileSizeBt = Utils.getFileSizeBt(selectList.get(0).getPath());
                if (fileSizeBt > 62914560) {//文件原始大小已大于60MB
                  Toast.makeText(HotelLogFabuActivity.this, "视频文件原始大小已大于60MB,请用第三方工具剪辑压缩", Toast.LENGTH_SHORT).show();
                  return;
                }
              }
            }
          }
        }
        // A new dialog is made per submit and shared by the timer, the handler, the upload
        // callbacks and gotoAdvContent, which all update or dismiss this latest instance.
        upfiledialog = new ProgressDialog(HotelLogFabuActivity.this);
        upfiledialog.setMessage("压缩&上传中....");
        upfiledialog.setMax(100);
        upfiledialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        upfiledialog.setCancelable(false);
        upfiledialog.show();
        // Video transcoding and image conversion block, so processImages runs off the main thread;
        // its UI changes go through runOnUiThread or the handler.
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
   * 删除文件或目录
   *
   * @param f 要删除的文件或目录
   */
  public void deleteFile(File f) {
    // Recursive: a directory is emptied child by child and then removed itself, and a missing path
    // is only logged. Delete results are ignored, so a file that cannot be removed stays without
    // notice.
    if (f.exists()) {
      if (f.isFile()) {
        f.delete();
      } else if (f.isDirectory()) {
        File[] delFiles = f.listFiles();
        for (int i = 0; i < delFiles.length; i++) {
          deleteFile(delFiles[i]);
        }
      }
      f.delete();
    } else {
      LogUtil.e("文件不存在！" + "\n");
    }
  }

  /**
   * Built in onCreate, posted by processImages and removed on each of its exit paths.
   */
  private Runnable runnable;

  private void processImages() {
    // The switch is read once, so the whole pass treats the selection consistently as images or as
    // one video.
    boolean isvideo = switch_selectimgorvideo.isChecked();

    // 打印选择的图片的路径
    handler.postDelayed(runnable, 2000);
    // A resubmit after a failed upload starts from the current selection alone.
    selectedPhotos.clear();
    // tempUpLoadPhotos is refilled below from selectedPhotos, so it is cleared together with it;
    // otherwise old paths would be attached again.
    tempUpLoadPhotos.clear();
    for (LocalMedia media : selectList) {

      Log.i("图片-----》", media.getPath());
      //判断是否是视频还是图片,还有视频大小是否符合
      if (isvideo) {
        // Video mode always works on the first pick, which matches the single-item video picker.
        LocalMedia kt = selectList.get(0);
        LogUtil.e(kt.getPath());
        String path = kt.getPath();
        LogUtil.e("视频大小:" + Utils.getAutoFileOrFilesSize(path) + ":PictureSelector的没有压缩的大小");
        long sizeBt = Utils.getFileSizeBt(path);
        LogUtil.e("Utils.getFileSizeBt(localMediaPath)获取的文件大小:" + sizeBt);

        // The limit is 9 × 1024 × 1024 = 9437184 bytes. An 8 MB clip is used as picked, and
        // filePath then equals the original path, which gotoAdvContent checks before deleting.
        if (sizeBt < 9 * 1024 * 1024) {//小于9MB直接使用原视频
          filePath = path;
        } else {//否则用VideoProcessor压缩

          File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
          dir.mkdirs();
          String prefix = "select_video";
          String extension = ".mp4";
          int index = 0;
          String selectVideoPath = path;
          // Picks the first unused name: select_video.mp4, then select_video1.mp4,
          // select_video2.mp4 and so on, so an earlier output left on disk is not overwritten.
          File outFile = new File(dir, prefix + extension);
          while (outFile.exists()) {
            outFile = new File(dir, prefix + (++index) + extension);
          }
          filePath = outFile.getAbsolutePath();

          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          retriever.setDataSource(selectVideoPath);
          try {
            int originalWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int originalHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int originalBitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            // Halves both dimensions and quarters the bitrate, e.g. 1920×1080 at 8000000 bps
            // becomes 960×540 at 2000000 bps. Missing metadata makes parseInt throw, which lands
            // in the catch below just like a transcoding failure.
            int outWidth = originalWidth / 2;
            int outHeight = originalHeight / 2;
            int bitrate = originalBitrate / 4;
            //压缩过程
            VideoProcessor.processor(getApplicationContext()).
                    input(selectVideoPath).output(filePath).outWidth(outWidth).outHeight(outHeight).bitrate(bitrate).process();


          } catch (Exception e) {
            // Any failure stops the timer, closes the dialog on the main thread and abandons the
            // post without uploading anything.
            e.printStackTrace();
            handler.removeCallbacks(runnable);//任务对象，停止任务处理
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                upfiledialog.dismiss();
                Toast.makeText(context, "视频压缩失败,请重新选择视频文件.", Toast.LENGTH_SHORT).show();
              }
            });
            return;
          }
          LogUtil.e(filePath + "           0000000000000000000~~~~~~~~~");
          LogUtil.e(Utils.getFileSizeBt(filePath) + "     ########## Utils.getFileSizeBt(filePath)");
          LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + "     $$$$$$$$$ Utils.getAutoFileOrFilesSize(filePath)");
          // The cap after compression is 9.5 × 1024 × 1024 = 9961472 bytes. A larger result shows
          // the sizes before and after and abandons the post; the compressed file is left on disk
          // and the selection is kept.
          if (Utils.getFileSizeBt(filePath) > 9.5 * 1024 * 1024) {
            LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + ",文件应小于9Mb");
            runOnUiThread(new Runnable() {
              @Override
              public void run() {


                upfiledialog.dismiss();
                AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(context);
                normalDialog.setIcon(R.mipmap.ic_launcher);
                normalDialog.setTitle("文件太大了,无法成功上传");
                normalDialog.setMessage("原始视频文件为" + Utils.getAutoFileOrFilesSize(path) + ",\n压缩处理后为" + Utils.getAutoFileOrFilesSize(filePath) + ",\n文件上传最大为10MB,而且非常耗时,也有可能会上传不成功,\n9MB以下还是比较安全的." + "\n您也可以用第三方的工具将视频剪辑压缩到9MB以内.");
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
            // The timer is removed here as well because this path returns before the shared
            // removeCallbacks after the loop.
            handler.removeCallbacks(runnable);//任务对象，停止任务处理
            return;
          }
        }
        LogUtil.e(Utils.getAutoFileOrFilesSize(filePath) + ",文件应大小,VideoProcessor的压缩");

        // Added once per loop pass; with the single-item video picker that is one entry.
        selectedPhotos.add(filePath);
      } else {
        // In image mode the picker's own path is taken; conversion happens in the next loop.
        selectedPhotos.add(media.getPath());
      }
    }

    // The timer band ends here, and from now on handler messages drive the bar from 30 upward.
    handler.removeCallbacks(runnable);//任务对象，停止任务处理
    //================压缩或其他处理

    for (int i = 0; i < selectedPhotos.size(); i++) {
      LogUtil.e(selectedPhotos.get(i));
      compresImagesByPictureUtil(selectedPhotos.get(i));

      // The index is sent after each file is processed, so the handler advances the bar on the
      // main thread.
      Message message = Message.obtain();
      message.what = 1;
      message.arg1 = i;
      handler.sendMessage(message);
    }

    // Still on the worker thread; this only runs once every file has been processed without an
    // early return.
    upLoadFileByOkGo();

  }

  /**
   * Scratch directory for saved video thumbnails; gotoAdvContent deletes it after a server reply,
   * together with the same directory named without the trailing slash.
   */
  private static final String SD_PATH = Environment.getExternalStorageDirectory() + File.separator + "sample_recorder_audio/";

  /**
   * A random UUID gives each saved thumbnail its own name inside SD_PATH.
   */
  private static String generateFileName() {
    return UUID.randomUUID().toString();
  }

  /**
   * 保存位图到本地
   */
  public String saveBitmap(Context context, Bitmap mBitmap) {
    // Writes the bitmap as JPEG at quality 90 and returns its absolute path, or null when any IO
    // step fails; upLoadFileByOkGo then sends no thumbnail.
    String savePath;
    File filePic;


    // External storage is used only when it is mounted; otherwise the app's internal files
    // directory path is the base.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      savePath = SD_PATH;
    } else {
      savePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    try {
      filePic = new File(savePath + generateFileName() + ".jpg");

      if (!filePic.exists()) {
        // Parent directories are made first because SD_PATH is removed after each post and may not
        // exist.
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
   * Amount text, re-read from the money field in setSubmitButtonState and again just before the
   * request is built.
   */
  private String income = "0";

  /**
   * Video to upload: the original pick under 9 MB or the compressed copy; empty until a video has
   * been processed.
   */
  private String filePath = "";
  /**
   * Tick count for the timer band; it grows by one every 2000 ms while the timer runs, and only
   * values up to 30 are shown.
   */
  private int compresstime = 0;

  private void upLoadFileByOkGo() {
    income = money.getText().toString().trim();

    LogUtil.e(url);
    // One multipart POST tagged with this activity carries shopid, nopay, money and the encoded
    // comment; files are added below depending on the mode.
    PostRequest<String> request = OkGo.<String>post(url).tag(this).isMultipart(true)
            .params("shopid", shopid)
            .params("nopay", nopay)
            .params("money", income)
            .params("content", text);

    //添加上传的文件

    if (switch_selectimgorvideo.isChecked()) {
      // In video mode the video goes as "images0" and its thumbnail, when it can be taken and
      // saved, as "images1", with "video" set to mark the post. A missing filePath leaves only the
      // text fields.
      if (filePath != null&&Utils.isFileExist(filePath)) {
        Bitmap videoThumb = ImageUtils.getVideoThumb(filePath);

        String path = videoThumb != null ? saveBitmap(context, videoThumb) : null;

        if (path != null) {
          request.params("images1", new File(path));
        }
        request.params("video", "video")//标记本次上传的是视频
                .params("images0", new File(filePath));

      }
    } else {
      // Each processed image goes as "images" plus its index. A path that no longer exists is
      // skipped without renumbering, so the names can have gaps, e.g. images0 and images2.
      if (tempUpLoadPhotos != null && !tempUpLoadPhotos.isEmpty() && tempUpLoadPhotos.size() >= 1) {

        for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
          if (tempUpLoadPhotos.get(i) != null&&Utils.isFileExist(tempUpLoadPhotos.get(i)))
            request.params("images" + i, new File(tempUpLoadPhotos.get(i)));
        }

      }
    }

    request.execute(new StringCallback() {
      @Override
      public void onSuccess(Response<String> response) {
        // The raw body is handed on unchanged; gotoAdvContent decides what it means.
        String sid = response.body();
        gotoAdvContent(sid);


      }


      @Override
      public void onError(Response<String> response) {
        super.onError(response);
        LogUtil.e(response.getException());
        // On failure only the dialog closes. The activity stays open with its selection, and
        // temporary files are kept, so the user can submit again.
        upfiledialog.dismiss();
      }

      @Override
      public void uploadProgress(Progress progress) {
        LogUtil.e("uploadProgress: " + progress);
        LogUtil.e("" + (int) (progress.fraction * 30 + 70));
        // Upload fraction mapped into the last band: a fraction of 0.5 gives 0.5 × 30 + 70 = 85.
        upfiledialog.setProgress((int) (progress.fraction * 30 + 70));
      }
    });
  }

  // 删除临时文件,提示发布结果并跳转到日志列表
  private void gotoAdvContent(String advid) {

    //==================删除照片视频文件.....================


    deleteFile(new File(PictureUtil.sdPath));
    // The scratch directories are cleared whatever the server answered.
    deleteFile(new File(SD_PATH));
    // filePath is deleted only when it differs from the first pick, i.e. when it is a compressed
    // copy; an original video used as picked keeps its file.
    if (selectList.isEmpty() || !filePath.equals(selectList.get(0).getPath())) {
      deleteFile(new File(filePath));
    }
    deleteFile(
            new File(Environment.getExternalStorageDirectory() + File.separator + "sample_recorder_audio"));

    //====================
    upfiledialog.dismiss();
    // A positive integer reply means success. "-1" or "-9" means the session failed. Other
    // negative integers are a retryable failure. "0" or non-numeric text falls through to the
    // unknown-error toast.
    if (Utils.isString2int(advid) && Integer.parseInt(advid) > 0) {
      Toast.makeText(context, "日志发布成功", Toast.LENGTH_SHORT).show();
    } else if (Utils.isString2int(advid) && Integer.parseInt(advid) < 0 && !advid.equals("-1") && !advid.equals("-9")) {
      Toast.makeText(context, "日志发布失败,稍候重试" + advid, Toast.LENGTH_SHORT).show();
    } else if (advid.equals("-1") || advid.equals("-9")) {
      Toast.makeText(context, "会话失败,请重新登录" + advid, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(context, "未知错误,稍候请重试" + advid, Toast.LENGTH_SHORT).show();
    }

    // Whatever the result, the user goes to StaffLogActivity for the same shop and this screen
    // closes.
    Intent intent = new Intent(context,
            StaffLogActivity.class);
    intent.putExtra("shopid", shopid);
    startActivity(intent);

    finish();

  }


  /**
   * In image mode each path is replaced with PictureUtil.bitmapToPath's output, while a video path
   * passes through unchanged. If that call throws IOException, the file is only logged and left
   * out of tempUpLoadPhotos, so it is not uploaded.
   */
  private void compresImagesByPictureUtil(String path) {
    try {

      String picPath = path;//原图,视频不处理
      if (!switch_selectimgorvideo.isChecked()) {//图片
        picPath = PictureUtil.bitmapToPath(path);
      }
      LogUtil.e(picPath);
      tempUpLoadPhotos.add(picPath);

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Picker theme, used both for choosing and for previewing picked images.
   */
  private int themeId = R.style.picture_default_style;
  private RecyclerView recycler_view;

  /**
   * Opens the picker in the mode set by the switch: up to nine images in multi-select, or one
   * video in single-select with recording capped at 10 seconds. Passing selectList pre-marks the
   * current picks, and the result returns via PictureConfig.CHOOSE_REQUEST in onActivityResult.
   */
  private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {


    @Override
    public void onAddPicClick() {

      if (!switch_selectimgorvideo.isChecked()) {//选择的是图片
        // 进入相册
        PictureSelector.create(HotelLogFabuActivity.this)
                .openGallery(PictureMimeType.ofImage())// 图片
                .theme(themeId)// 主题样式
                .maxSelectNum(9)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .isGif(true)// 是否显示gif图片
                .openClickSound(false)// 是否开启点击声音
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .selectionMedia(selectList)// 是否传入已选图片
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
      } else {//选择的是视频
        PictureSelector.create(HotelLogFabuActivity.this)
                .openGallery(PictureMimeType.ofVideo())// 视频
                .theme(themeId)// 主题样式
                .maxSelectNum(1)// 最大选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewVideo(true)// 是否可预览视频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .videoQuality(1)// 视频录制质量 0 or 1 int
                .compress(true)// 是否压缩
                .synOrAsy(true)// 同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectList)// 是否传入已选图片
                .recordVideoSecond(10)//视频秒数录制
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

      }


    }
  };

  /**
   * 图片选择
   */
  private void photoPicker() {
    // Four-column grid; the adapter cap of 9 matches the image picker's maximum.
    FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
    recycler_view.setLayoutManager(manager);
    adapter = new GridImageAdapter(this, onAddPicClickListener);
    // The adapter holds this list reference. Since selectList is replaced by a new list on every
    // pick and every mode change, setList has to be called again each time.
    adapter.setList(selectList);
    adapter.setSelectMax(9);
    recycler_view.setAdapter(adapter);

    adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position, View v) {
        if (selectList.size() > 0) {
          LocalMedia media = selectList.get(position);
          String pictureType = media.getPictureType();
          // pictureToVideo classifies the item: 1 previews images across the whole selection, 2
          // plays the video, 3 plays audio; any other value does nothing.
          int mediaType = PictureMimeType.pictureToVideo(pictureType);
          switch (mediaType) {
            case 1:
              // 预览图片
              PictureSelector.create(HotelLogFabuActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
              break;
            case 2:
              // 预览视频
              PictureSelector.create(HotelLogFabuActivity.this).externalPictureVideo(media.getPath());
              break;
            case 3:
              // 预览音频
              PictureSelector.create(HotelLogFabuActivity.this).externalPictureAudio(media.getPath());
              break;
          }
        }
      }
    });
    RxPermissions rxPermission = new RxPermissions(this);
    // Asks for external storage write access on open. When granted, the picker's cache directory
    // is cleared; when denied, a toast explains why.
    rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(Boolean aBoolean) {
        if (aBoolean) {

          PictureFileUtils.deleteCacheDirFile(HotelLogFabuActivity.this);
        } else {
          Toast.makeText(HotelLogFabuActivity.this.context, HotelLogFabuActivity.this.getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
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
   * Current picks; replaced wholesale by pick results and by mode changes, and read by submit,
   * processImages and gotoAdvContent.
   */
  private List<LocalMedia> selectList = new ArrayList<>();

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 124 is handled whatever the result code, so coming back from the settings page
    // always triggers the permission recheck.
    if (resultCode == RESULT_OK || requestCode == 124) {
      switch (requestCode) {
        case PictureConfig.CHOOSE_REQUEST:
          // 图片选择结果回调
          selectList = PictureSelector.obtainMultipleResult(data);

          adapter.setList(selectList);
          adapter.notifyDataSetChanged();
          break;
        
        case 124://位置权限

          // On Android 6.0 and later, a still-missing permission is requested again only when the
          // system would show a rationale, and the early return skips setSubmitButtonState. Below
          // 6.0 the location lookup restarts directly.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ct = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // 判断权限是否已经授予
            if (ct != PackageManager.PERMISSION_GRANTED) {
              // 请求授权,除非用户已选择不再询问
              if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMS_REQUEST_CODE_LOCATION);
              }
              return;
            }
          } else {
            //执行6.0以下才有的动作
            isLocation = true;
            bdLocationUtils = new BDLocationUtils(this);
            bdLocationUtils.doLocation();
          }
          break;
      }

    }
    // Re-evaluated after each result, so picking media enables the submit button even without
    // text.
    setSubmitButtonState();

  }

  /**
   * Request code for the runtime coarse location request; its answer arrives in
   * onRequestPermissionsResult.
   */
  private static final int PERMS_REQUEST_CODE_LOCATION = 321;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case PERMS_REQUEST_CODE_LOCATION:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

          //判断是否勾选禁止后不再询问
          int grantResult = grantResults[0];
          // A denial while a rationale is still allowed only shows a toast. A denial without one,
          // meaning the user chose not to be asked again, opens the app settings page under
          // request 124, looping back into onActivityResult. A grant starts the location lookup.
          if (grantResult != PackageManager.PERMISSION_GRANTED) {
            boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
            if (showRequestPermission) {
              Toast.makeText(this, "由于示例网没有获取位置权限,\n所以示例网已退出", Toast.LENGTH_SHORT).show();
              return;
            }
            // 打开应用设置页
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
            startActivityForResult(intent, 124);
          } else {
            //已授权,开始定位
            isLocation = true;
            bdLocationUtils = new BDLocationUtils(this);
            bdLocationUtils.doLocation();
          }

        }
        break;
    }
  }

  /**
   * Enables submit at full opacity when there is picked media, prepared paths or a non-empty
   * encoded comment; otherwise disables it at 0.3 opacity. A comment of only spaces trims to
   * nothing and does not count.
   */
  private void setSubmitButtonState() {
    String comment = editFaBuContent.getText().toString().trim();
    income = money.getText().toString().trim();
    try {
      // Spaces become "+" and other non-ASCII characters become percent-encoded UTF-8 bytes, e.g.
      // "a b" becomes "a+b"; this encoded form is what the request sends as content.
      text = URLEncoder.encode(comment, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    if (selectedPhotos.size() <= 0 && TextUtils.isEmpty(text) && selectList.size() <= 0) {
      submit.setEnabled(false);
      submit.setAlpha((float) 0.3);
    } else {
      submit.setEnabled(true);
      submit.setAlpha((float) 1);

    }

  }


  /**
   * Looks up the views and sets the starting state: image mode, and submit disabled and dimmed
   * until setSubmitButtonState finds content.
   */
  private void initView() {
    editFaBuContent = (EditText) findViewById(R.id.qun_comment);
    money = (EditText) findViewById(R.id.money);

    submit = (ImageView) findViewById(R.id.submit_right);
    cancel = (ImageView) findViewById(R.id.back_left);
    title = (TextView) findViewById(R.id.title);
    recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
    title.setText("编辑发布客户日志");
    submit.setEnabled(false);
    submit.setAlpha((float) 0.3);
    editFaBuContent.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Every edit of the comment re-runs the enable check, which also refreshes text and
        // income.
        setSubmitButtonState();

      }

    });


    /*点视频 和照片按钮*/
    switch_selectimgorvideo = (Switch) findViewById(R.id.switch_selectimgorvideo);
    switch_nopay = (Switch) findViewById(R.id.switch_nopay);
    // Set before the listener below is attached, so no callback runs while the tip views are still
    // unassigned.
    switch_selectimgorvideo.setChecked(false);
    switch_selectimgorvideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          //设为视频
          tv_tips_nineimgs.setVisibility(View.GONE);
          tv_tips_nineMBvideo.setVisibility(View.VISIBLE);
        } else {
          //设为图片
          tv_tips_nineimgs.setVisibility(View.VISIBLE);
          tv_tips_nineMBvideo.setVisibility(View.GONE);
        }
        // Changing mode drops all picks, so images and a video never share one selection; a fresh
        // list is handed to the adapter rather than clearing the old one.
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
