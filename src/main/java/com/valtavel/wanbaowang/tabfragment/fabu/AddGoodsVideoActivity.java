/*
 * Lets the user pick or record one video of up to 10 seconds with the picture selector and shows
 * its first frame as a preview. On submit it posts a multipart request with the goods id, the
 * URI-encoded caption, the video file as images0 and a JPEG of its first frame as images1.
 * onActivityResult fills selectList and upload reads it, so nothing is sent until that list holds
 * a file that still exists. The server's plain-text reply decides the outcome: a negative integer
 * starts LoginWithWeixin's login, a positive one means success, and anything else shows a failure
 * toast and keeps the screen open.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.ImageUtils;
import com.valtavel.wanbaowang.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds a short video to one of the boss's goods (extra "goodsid"): one video picked or recorded,
 * a caption, and a thumbnail taken from the video. The goods page lists them.
 */
public class AddGoodsVideoActivity extends Activity {
    private Context context;
    private String goodsid;
    /**
     * Starts empty, so a submit made before anything is picked is rejected; each pick replaces the
     * whole list.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private ImageView video_face;
    private EditText et_video_content;
    private ProgressBar progressBar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods_video);
        context = this;
        // Null when the caller left the extra out; the value is sent as given.
        goodsid = getIntent().getStringExtra("goodsid");
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("商品短视频");
        // The save button is made invisible with alpha 0; submitting goes through
        // btn_submit_video.
        findViewById(R.id.save_right).setAlpha(0);
        video_face = (ImageView) findViewById(R.id.video_face);
        et_video_content = (EditText) findViewById(R.id.et_video_content);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        video_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-choice video gallery with a camera tile; recordings stop at 10
                // seconds, and the result comes back to onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(AddGoodsVideoActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewVideo(true)
                        .isCamera(true)
                        .recordVideoSecond(10)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        findViewById(R.id.btn_submit_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK && data != null) {
            // Replaces any earlier pick; with maxSelectNum 1 only index 0 is used.
            selectList = PictureSelector.obtainMultipleResult(data);
            // The preview changes only when a frame can be read; otherwise the previous image
            // stays.
            Bitmap thumb = ImageUtils.getVideoThumb(selectList.get(0).getPath());
            if (thumb != null) {
                video_face.setImageBitmap(thumb);
            }
        }
    }

    private void upload() {
        // Checks both that a pick exists and that its file is still on disk before any upload
        // starts.
        if (selectList.isEmpty() || !Utils.isFileExist(selectList.get(0).getPath())) {
            Toast.makeText(context, "请选择或拍摄一段短视频", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = selectList.get(0).getPath();
        // The progress bar stays visible until onSuccess or onError hides it.
        progressBar1.setVisibility(View.VISIBLE);
        PostRequest<String> request = OkGo.<String>post("https://www.shop.example/android/market/addgoodsvideo.php?action=addgoodsvideo")
                .isMultipart(true)
                .params("goodsid", goodsid)
                .params("content", Uri.encode(et_video_content.getText().toString().trim()))
                .params("video", "video")
                .params("images0", new File(path));
        // Grabs the frame a second time and writes it to a file for upload; when that fails the
        // request goes out without images1.
        File thumb = thumbnail(path);
        if (thumb != null) {
            request.params("images1", thumb);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressBar1.setVisibility(View.GONE);
                String s = response.body();
                // isString2int guards parseInt, so a non-numeric reply falls to the failure
                // branch: e.g. "-1" starts login, "12" counts as success, and "0" or "error" shows
                // the failure toast.
                if (Utils.isString2int(s) && Integer.parseInt(s) < 0) {
                    // The screen closes once login starts, so the pick and the caption have to be
                    // entered again.
                    new LoginWithWeixin(context).login();
                    finish();
                } else if (Utils.isString2int(s) && Integer.parseInt(s) > 0) {
                    Toast.makeText(context, "短视频已添加", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(context, "添加失败,请稍侯再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Only the progress bar is reset; no toast is shown and the screen stays open for
                // another try.
                super.onError(response);
                progressBar1.setVisibility(View.GONE);
            }
        });
    }

    /** The video's first frame as a JPEG in the cache, or null when it has none. */
    private File thumbnail(String path) {
        // Each call decodes the frame again, separately from the preview taken in
        // onActivityResult.
        Bitmap bitmap = ImageUtils.getVideoThumb(path);
        if (bitmap == null) {
            return null;
        }
        // A timestamped name in the app cache, e.g. goodsvideo1234.jpg, keeps each upload's
        // thumbnail apart.
        File file = new File(getCacheDir(), "goodsvideo" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 80 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file;
        } catch (IOException e) {
            // A write failure is treated like a video with no frame: the upload goes ahead without
            // images1.
            return null;
        }
    }
}
