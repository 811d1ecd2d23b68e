/*
 * Lets a logged-in user write a classified post and send it with compressed photos and the cached
 * location, then moves to the new post or back to the main screen depending on the server's reply.
 * onCreate sends a user with no cached union id or user id to the login flow. Otherwise it starts
 * a location lookup, reads the category from the intent and wires the views. Submit shows a
 * progress dialog and runs processImages on a worker thread: each selected photo is compressed
 * into tempUpLoadPhotos while the handler moves the bar below 50, then upLoadFileByOkGo posts a
 * multipart request whose upload progress fills 50 to 100. gotoAdvContent clears the compression
 * folder, reads the reply as a post id or an error code, and closes this screen.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utillocation.BDLocationUtils;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.CompassImages;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.PictureUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EditFabuContentActivity extends Activity {
    private EditText edit_fabu_content;
    private ImageView submit, cancel;
    private RecyclerView recycler_view;
    private String sort;//分类名字
    private int sortid;//分类ID

    /**
     * Paths of the photos to send. Its size is the divisor for compression progress, and together
     * with the text it decides whether submit is enabled.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Paths of the compressed copies, appended in compression order; each one becomes a multipart
     * file part named images0, images1 and so on.
     */
    private ArrayList<String> tempUpLoadPhotos = new ArrayList<>();
    private String url = "https://www.classifieds.example/android/uploadfile1.php?action=sendMultipart";
    /**
     * URL-encoded post text, set by setSubmitButtonState on every edit and sent as the content
     * parameter; it stays null until the user types.
     */
    private String text = null;

    /**
     * Built on the main thread, so messages posted from the worker thread update the dialog on the
     * UI thread. Example with 4 photos: arg1 2 gives 2*50/4 = 25, and the last message, arg1 3,
     * gives 37, so this phase never reaches 50.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int percent = msg.arg1 * 50 / selectedPhotos.size();
            upfiledialog.setProgress(percent);
        }
    };
    /**
     * Created anew on each submit click; the handler, the upload callbacks and gotoAdvContent all
     * use it, so they depend on submit having been pressed.
     */
    private ProgressDialog upfiledialog;

    private BDLocationUtils bdLocationUtils;
    /**
     * Keeps the location lookup from starting more than once for this instance.
     */
    private boolean islocation = false;

    private ArrayList<File> imgfiles = new ArrayList<>();
    private Switch switch_selectimgorvideo;
    private LinearLayout image_selector, video_selector;
    private RecyclerView recycler_view_video;
    private List<LocalMedia> selectList = new ArrayList<>();

    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either cached value is empty only the login flow runs; no layout is set and the
        // views, category and location helper stay null.
        if (TextUtils.isEmpty(CacheUtils.getString(context, "wxunionid")) || TextUtils.isEmpty(CacheUtils.getString(context, "userid"))) {
            new LoginWithWeixin(context).login();//先跳转到登录页面
        } else {
            if (!islocation) {
                islocation = true;
                bdLocationUtils = new BDLocationUtils(this);
                bdLocationUtils.doLocation();
            }

            setContentView(R.layout.activity_fabucontent_edit);
            // The category name and id come from the "sort" and "sortid" extras, which the caller
            // must supply.
            sort = getIntent().getExtras().getString("sort");
            sortid = getIntent().getExtras().getInt("sortid");
            LogUtil.e(sort + "    sortid:   " + sortid);
            initView();
            photoPicker();
            clickListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bdLocationUtils is null when onCreate took the login branch, hence the check before
        // stopping the client.
        if (bdLocationUtils != null && null != bdLocationUtils.mLocationClient) {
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
                // The dialog cannot be cancelled, so it stays up until an upload error or
                // gotoAdvContent dismisses it; its max of 100 matches both progress formulas.
                upfiledialog = new ProgressDialog(EditFabuContentActivity.this);
                upfiledialog.setMessage("上传中....");
                upfiledialog.setMax(100);
                upfiledialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                upfiledialog.setCancelable(false);
                upfiledialog.show();
                // Compression and upload run off the main thread; progress comes back through the
                // handler and the request callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        processImages();//压缩并且上传图片
                    }
                }).start();
            }
        });
    }

    /**
     * Deletes depth-first: a directory's children go before the directory, because File.delete
     * fails on a non-empty directory. The results of delete are ignored, and a missing path is
     * only logged.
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
            // For a plain file this is a second delete on a path already removed; for a directory
            // it removes the now-empty folder.
            file.delete();
        } else {
            LogUtil.e("文件不存在！" + "\n");
        }
    }

    //执行压缩，把压缩后的图片放到（tempUpLoadPhotos），然后上传
    private void processImages() {
        // Photos are compressed one by one, and after each a message carries its index for the
        // progress bar.
        for (int i = 0; i < selectedPhotos.size(); i++) {
            LogUtil.e(selectedPhotos.get(i));
            compresImagesByPictureUtil(selectedPhotos.get(i));
            Message message = Message.obtain();
            message.arg1 = i;
            handler.sendMessage(message);
        }
        // Runs only after every compression attempt; a photo whose compression threw is absent
        // from tempUpLoadPhotos, so the upload can carry fewer images than were selected.
        upLoadFileByOkGo();
    }

    //采用okgo框架来实现文件的上传
    private void upLoadFileByOkGo() {
        LogUtil.e(url);
        // The request is tagged with this activity; the content is the already URL-encoded text,
        // the location fields come from the cache, and the category id is sent as a string.
        PostRequest<String> request = OkGo.<String>post(url).tag(this)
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

        // Part names follow list order, so the first compressed photo is images0.
        for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
            request.params("images" + i, new File(tempUpLoadPhotos.get(i)));
        }

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The plain-text body is read as either a new post id or an error code, which
                // gotoAdvContent decodes.
                String sid = response.body();
                LogUtil.e(sid + " -----zzzzzzzzzzz------");
                gotoAdvContent(sid);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtil.e(response.getException());
                // On failure only the dialog closes; the screen stays open with its text, so the
                // user can submit again.
                upfiledialog.dismiss();
            }

            @Override
            public void uploadProgress(Progress progress) {
                LogUtil.e("uploadProgress: " + progress);
                LogUtil.e("" + (int) (50 + progress.fraction * 50));
                upfiledialog.setProgress((int) (50 + progress.fraction * 50));
            }
        });
    }

    //发布完信息之后跳转到
    private void gotoAdvContent(String advid) {
        deleteFile(new File(PictureUtil.sdPath));//删除图片
        upfiledialog.dismiss();
        Intent intent;
        // parseInt is reached only after Utils.isString2int has accepted the string.
        if (Utils.isString2int(advid) && Integer.parseInt(advid) > 0) {
            Toast.makeText(context, "信息发布成功", Toast.LENGTH_SHORT).show();
            intent = new Intent(context, AdvContentActivity.class);
            intent.putExtra("id", advid);
        } else if (Utils.isString2int(advid) && Integer.parseInt(advid) < -10) {

            int idorsecond = Integer.parseInt(advid);
            // Example: "-150" gives 150/60 = 2.5, floored to 2, shown as "2" minutes.
            double minute = (double) -idorsecond / 60;
            minute = Math.floor(minute);
            Toast.makeText(context, "您发的太快了,您被系统延时发布的时间间隔是" + String.format("%.0f", minute) + "分钟", Toast.LENGTH_LONG).show();
            intent = new Intent(context, MainActivity.class);
        } else {
            // Codes from -10 to 0 and non-numeric replies land here; only -4, -1, -9, -2 and -3
            // get their own message.
            if (advid.equals("-4")) {
                Toast.makeText(context, "信息发布失败" + advid, Toast.LENGTH_SHORT).show();
                intent = new Intent(context, MainActivity.class);
            } else if (advid.equals("-1") || advid.equals("-9")) {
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
        startActivity(intent);
        finish();
    }

    //第二种方式，采用PictureUtil压缩图片
    private void compresImagesByPictureUtil(String photo) {
        String tempname;
        try {
            tempname = PictureUtil.bitmapToPath(photo);
            LogUtil.e(tempname);
            tempUpLoadPhotos.add(tempname);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //第一种方式，采用CompassImages压缩图片
    private void compressImagesByCompassImages(final String photo) {
        // Builds the target in the PictureUtil.sdPath folder, creating it if absent, named after
        // the source's file name.
        String filename = PictureUtil.getfilepath(photo);
        String path = PictureUtil.sdPath;
        File file = new File(path);
        if (!file.exists()) {// 判断文件夹是否存在
            file.mkdirs();// 创建文件夹
        }
        file = new File(file, filename);

        try {
            // A failure to create the empty target file is only printed, and compression is still
            // attempted.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Records whatever path CompassImages returns, not necessarily the file created above.
        String compassimgName = CompassImages.compressImage(photo, path + "/" + filename, 60);
        LogUtil.e(compassimgName);
        tempUpLoadPhotos.add(compassimgName);
    }

    private void photoPicker() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setSubmitButtonState() {
        // Whitespace-only input trims to empty and encodes to "", which leaves submit disabled
        // unless a photo is selected.
        String str = edit_fabu_content.getText().toString().trim();
        try {
            // UTF-8 is always supported by the Java platform, so in practice the catch does not
            // run.
            text = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (selectedPhotos.size() > 0 || !TextUtils.isEmpty(text)) {
            submit.setEnabled(true);
            submit.setAlpha(1);
        } else {
            submit.setEnabled(false);
            // A dimmed button marks the disabled state; it matches the initial state set in
            // initView.
            submit.setAlpha((float) 0.3);
        }
    }


    //初始化一些view
    private void initView() {
        edit_fabu_content = (EditText) findViewById(R.id.qun_comment);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        submit = (ImageView) findViewById(R.id.submit_right);
        cancel = (ImageView) findViewById(R.id.back_left);
        // Submit starts disabled; the text watcher below re-evaluates it after every edit.
        submit.setEnabled(false);
        submit.setAlpha((float) 0.3);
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
        // This call comes before the listener is attached, so it cannot reach image_selector or
        // video_selector while they are still null; both are assigned below, before any user
        // toggle.
        switch_selectimgorvideo.setChecked(false);
        switch_selectimgorvideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the video selector and hides the image selector; unchecked does
                // the reverse.
                if (isChecked) {
                    image_selector.setVisibility(View.GONE);
                    video_selector.setVisibility(View.VISIBLE);
                } else {
                    image_selector.setVisibility(View.VISIBLE);
                    video_selector.setVisibility(View.GONE);
                }
            }
        });
        image_selector = (LinearLayout) findViewById(R.id.image_selector);
        video_selector = (LinearLayout) findViewById(R.id.video_selector);
        recycler_view_video = (RecyclerView) findViewById(R.id.recycler_view_video);
    }
}
