package com.valtavel.wanbaowang.tabfragment.chat.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.valtavel.wanbaowang.utils.PictureUtil;

import java.io.File;

/**
 * Records a short video with the camera and returns its file as result 796 with extra "path".
 */
public class RecordingVideoActivity extends Activity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(PictureUtil.sdPath);
        dir.mkdirs();
        path = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && new File(path).length() > 0) {
            setResult(796, new Intent().putExtra("path", path));
        }
        finish();
    }
}
