/*
 * Launches the system camera for a video of at most 10 seconds, then copies the clip it returns
 * into a new timestamped .mp4 under PictureUtil.sdPath and finishes. onCreate chooses the target
 * path before the camera starts, and onActivityResult writes to it. On a cancel or a failed copy
 * the activity finishes without setting 796, so the caller gets the default cancelled result.
 */
package com.valtavel.wanbaowang.tabfragment.chat.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.valtavel.wanbaowang.utils.PictureUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a short video with the camera app and returns a copy of it as result 796 with extra "path".
 */
public class RecordingVideoActivity extends Activity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(PictureUtil.sdPath);
        dir.mkdirs();
        // The millisecond timestamp in the name gives each recording its own file.
        path = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is given in seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera must hand back a content Uri; without one nothing is copied.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                // The result is set only after the whole copy has finished, so a returned path
                // names a complete file.
                setResult(796, new Intent().putExtra("path", path));
            } catch (Exception e) {
                // A failed copy falls through to finish with the default result.
                e.printStackTrace();
            }
        }
        finish();
    }
}
