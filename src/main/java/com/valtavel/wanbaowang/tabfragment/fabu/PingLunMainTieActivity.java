/*
 * Lets a signed-in user write a text reply with up to nine images to the post whose id arrives in
 * the launching intent. Picked images live in selectList, which is shared with the grid adapter.
 * Pressing submit shows a progress dialog and starts a worker thread. That thread copies the picks
 * into selectedPhotos, compresses each one into tempUpLoadPhotos, and then posts everything as one
 * multipart request. The dialog is filled to 0–50 during compression and 50–100 during upload. The
 * reply code decides the toast and the activity result, and in most paths the activity then
 * closes.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.WelcomeActivity;
import com.valtavel.wanbaowang.tabfragment.FullyGridLayoutManager;
import com.valtavel.wanbaowang.tabfragment.GridImageAdapter;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.CompassImages;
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
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PingLunMainTieActivity extends Activity {
    private EditText edit_fabu_content;
    /**
     * Holds the original image paths, appended from selectList only when upload starts. It is
     * cleared on upload error, so a retry does not send duplicates.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<String>();
    /**
     * Holds the paths of the compressed copies in upload order; each path becomes a multipart part
     * named images0, images1 and so on.
     */
    private ArrayList<String> tempUpLoadPhotos = new ArrayList<String>();
    private ImageView submit;
    private ImageView cancel;
    private RecyclerView recycler_view;
    private String url = "https://www.app-server.example/android/PingLunMainTie.php?action=sendMultipart";
    private GridImageAdapter adapter;
    private int themeId = R.style.picture_default_style;
    /**
     * The adapter holds this same list; each picker result replaces it with a new list object.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private String text;
    private final Context context = this;
    /**
     * The id of the post being replied to. It is sent as "mid" and handed back in the success
     * result.
     */
    private String mainTie_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so the layout and views below are still set up
        // after the welcome screen is started.
        if (TextUtils.isEmpty(CacheUtils.getString(context, "userid")) || TextUtils.isEmpty(CacheUtils.getString(context, "wxunionid"))) {
            Intent intent = new Intent(PingLunMainTieActivity.this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_pinglunmaintie);
        // The launching intent must carry extras; getExtras() is dereferenced directly.
        mainTie_id = getIntent().getExtras().getString("id");
        LogUtil.e(mainTie_id + "   ********************");
        initView();
        photoPicker();
        clickListener();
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
                // The dialog cannot be cancelled, so it stays up until gotoAdvContent or onError
                // dismisses it. Compression and upload then run on a new thread instead of the UI
                // thread.
                upfiledialog = new ProgressDialog(PingLunMainTieActivity.this);
                upfiledialog.setMessage("上传中....");
                upfiledialog.setMax(100);
                upfiledialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                upfiledialog.setCancelable(false);
                upfiledialog.show();
                new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    processImages();
                                }
                            }

                ).start();

            }

        });
    }

    private ProgressDialog upfiledialog;

    /**
     * Deletes depth first: a directory's children go before the directory itself, because
     * File.delete fails on a non-empty directory. A missing path is only logged.
     */
    public void deleteFile(File file) {
        if (file.exists()) {        //文件存在
            if (file.isFile()) {    //文件
                file.delete();      //删除文件
            } else if (file.isDirectory()) {      //文件夹

                File[] files = file.listFiles();  //获取文件夹下所有文件对象
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);         //递归删除文件夹下所有文件夹和文件
                }
            }
            file.delete();
        } else {
            LogUtil.e("文件不存在！" + "\n");
        }
    }

    private void processImages() {
        for (LocalMedia l : selectList) {
            Log.i("图片-----》", l.getPath());
            // Paths are appended without clearing first; only the error path empties this list.
            selectedPhotos.add(l.getPath());
        }
        for (int i = 0; i < selectedPhotos.size(); i++) {
            LogUtil.e(selectedPhotos.get(i));
            compresImagesByPictureUtil(selectedPhotos.get(i));
            // Each compressed image sends its index to the handler, which updates the dialog on
            // the thread that created it.
            Message message= Message.obtain();
            message.arg1=i;
            handler.sendMessage(message);
        }
        upLoadFileByOkGo();
    }
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The position is scaled into 0–50. For example, 4 images give 0, 12, 25 and 37, so
            // compression never reports a full 50. Messages are sent only inside the loop, so size
            // is at least 1 here.
            int progress=(msg.arg1*50)/selectedPhotos.size();
            upfiledialog.setProgress(progress);
        }
    };
    private void upLoadFileByOkGo() {
        // This runs on the worker thread. The text is trimmed, then percent-encoded with
        // Uri.encode before it is sent as "content".
        text = edit_fabu_content.getText().toString().trim();
        PostRequest<String> request = OkGo.<String>post(url)//
                .tag(this)//
                .isMultipart(true)
                .params("content", Uri.encode(text))
                .params("mid", mainTie_id)
                .params("province", CacheUtils.getString(context, "province"))//省
                .params("city", CacheUtils.getString(context, "city"))//城市
                .params("district", CacheUtils.getString(context, "district"))//区
                .params("town", CacheUtils.getString(context, "town"))//集镇
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"));
        // Only compressed copies that were produced are attached. If the second of three images
        // fails to compress, the parts are images0 and images1.
        for (int i = 0; i < tempUpLoadPhotos.size(); i++) {
            request.params("images" + i, new File(tempUpLoadPhotos.get(i)));
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String sid = response.body();
                LogUtil.e(sid + "        -----------");
                gotoAdvContent(sid);
            }

            @Override
            public void uploadProgress(Progress progress) {
                System.out.println("uploadProgress: " + progress);
                // progress.fraction 获取上传的进度 0-1
                LogUtil.e((int) (50 + progress.fraction * 50) + "");
                // The upload fraction is mapped onto 50–100; for example, 0.4 gives 50 + 20 = 70.
                upfiledialog.setProgress((int) (50 + progress.fraction * 50));
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The compression folder is removed and both path lists are emptied, so pressing
                // submit again rebuilds them from selectList.
                deleteFile(new File(PictureUtil.sdPath));
                selectedPhotos.clear();
                tempUpLoadPhotos.clear();
                upfiledialog.dismiss();
                Toast.makeText(PingLunMainTieActivity.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Removes the compressed copies and closes the dialog, then reads the reply code. A value from
     * -6 to -1 means a login is needed. A value above 0 means success. A value below -9 is a wait
     * in seconds. Other values, such as 0, -9 to -7 or non-numeric text, finish with no
     * message.
     */
    private void gotoAdvContent(String sid) {
        File f = new File(PictureUtil.sdPath);
        deleteFile(f);//删除产生的压缩的图片
        upfiledialog.dismiss();
        if (Utils.isString2int(sid) && (Integer.parseInt(sid) < 0) && (Integer.parseInt(sid) > -7)) {
            Toast.makeText(PingLunMainTieActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(PingLunMainTieActivity.this, WelcomeActivity.class);
            startActivity(intent);
        } else if (Utils.isString2int(sid) && Integer.parseInt(sid) > 0) {
            Toast.makeText(PingLunMainTieActivity.this, "信息回复成功", Toast.LENGTH_SHORT).show();
            Intent intent=new Intent();
            intent.putExtra("id",mainTie_id);
            // Only the success branch sets a result: code 37, with the post id under "id".
            setResult(37,intent);
        } else if (Utils.isString2int(sid) && Integer.parseInt(sid) < -9) {
            int idorsecond = Integer.parseInt(sid);
            // Worked example: "-125" gives 125 / 60.0 = 2.08, rounded up to "3" minutes.
            String s = String.format("%.0f", Math.ceil(-idorsecond / 60.0));
            Toast.makeText(PingLunMainTieActivity.this, "您发的太快了,您被系统延时发布的时间间隔是" + s + "分钟", Toast.LENGTH_LONG).show();
        }

        // The activity closes in every branch, including after starting the welcome screen and for
        // codes that match no branch.
        finish();
    }

    /**
     * 通过压缩图片的方法压缩图片
     *
     * @param uri 源文件路径
     */
    private void compresImagesByPictureUtil(String uri) {
        try {
            // If compression throws, nothing is added, so that image is left out of the upload.
            String imagePath=PictureUtil.bitmapToPath(uri);
            LogUtil.e(imagePath);
            tempUpLoadPhotos.add(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过压缩图片的方法压缩图片
     *
     * @param uri 源文件路径
     */
    private void compressImagesByCompassImages(String uri) {
        // Makes sure the compression folder exists and creates an empty target file named from the
        // source path. It then hands both paths and 60 to CompassImages and records the returned
        // path.
        String imgName = PictureUtil.getfilepath(uri);
        String old_file_path = PictureUtil.sdPath;
        File fileRoot = new File(old_file_path);
        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }

        File file = new File(fileRoot, imgName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String temp_file_path = old_file_path + "/" + imgName;
        String s = CompassImages.compressImage(uri, temp_file_path, 60);
        LogUtil.e(s);
        tempUpLoadPhotos.add(s);
    }



    private void photoPicker() {
        // Shows a four-column grid; the adapter is capped at 9, the same as the picker's
        // maxSelectNum.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(9);
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // position indexes selectList. The cases follow the values from pictureToVideo: 1
                // previews an image, 2 a video, 3 audio, and any other value does nothing.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(PingLunMainTieActivity.this).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(PingLunMainTieActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(PingLunMainTieActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
        RxPermissions permissions = new RxPermissions(this);
        permissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // When the storage permission is granted, the picture library's cache
                        // folder is cleared. When it is denied, only a toast is shown.
                        if (aBoolean == true) {
                            PictureFileUtils.deleteCacheDirFile(PingLunMainTieActivity.this);
                        } else {
                            Toast.makeText(PingLunMainTieActivity.this,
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
     * Opens an image-only gallery with 1 to 9 selections. Passing selectList as selectionMedia
     * pre-selects the current picks, so reopening keeps them.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            //打开相册
            PictureSelector.create(PingLunMainTieActivity.this)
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
                    .openClickSound(true)
                    .selectionMedia(selectList)
                    .previewEggs(false)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data);
            adapter.setList(selectList);
            adapter.notifyDataSetChanged();
        }
        // Runs for every result, including cancelled picks and other request codes.
        setSubmitButtonState();
    }

    private void setSubmitButtonState() {
        text = edit_fabu_content.getText().toString();
        // Uses the untrimmed text, so spaces alone enable submit, although the upload sends the
        // trimmed text.
        if (selectedPhotos.size() > 0 || !TextUtils.isEmpty(text) || selectList.size() > 0) {
            submit.setEnabled(true);
            submit.setAlpha(1f);
        } else {
            submit.setEnabled(false);
            submit.setAlpha(0.3f);
        }
    }

    private void initView() {
        edit_fabu_content = (EditText) findViewById(R.id.qun_comment);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        submit = (ImageView) findViewById(R.id.submit_right);
        cancel = (ImageView) findViewById(R.id.back_left);
        //先给按钮设置点不了
        submit.setEnabled(false);
        submit.setAlpha(0.3f);
        text = edit_fabu_content.getText().toString().trim();
        edit_fabu_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is re-checked after each edit.
                setSubmitButtonState();
            }
        });
    }
}
