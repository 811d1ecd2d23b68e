// Stand-in for update_app 3.x's UpdateAppManager (com.vector.update_app), which no registry serves: fetches the update JSON
// through the given HttpManager and, when "update" is "Yes", offers the download in a dialog; the APK is downloaded through
// the HttpManager into the app's cache folder with a progress dialog.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

public class UpdateAppManager {
    private final Activity activity;
    private final String updateUrl;
    private final HttpManager httpManager;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        updateUrl = builder.updateUrl;
        httpManager = builder.httpManager;
    }

    public void update() {
        httpManager.asyncGet(updateUrl, new HashMap<String, String>(), new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                UpdateAppBean bean = parse(result);
                if (bean != null && "Yes".equals(bean.getUpdate()) && !activity.isFinishing()) {
                    showUpdateDialog(bean);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private UpdateAppBean parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new UpdateAppBean()
                    .setUpdate(object.optString("update"))
                    .setNewVersion(object.optString("new_version"))
                    .setApkFileUrl(object.optString("apk_file_url"))
                    .setUpdateLog(object.optString("update_log"))
                    .setTargetSize(object.optString("target_size"))
                    .setNewMd5(object.optString("new_md5"))
                    .setConstraint(object.optBoolean("constraint"));
        } catch (JSONException e) {
            return null;
        }
    }

    private void showUpdateDialog(final UpdateAppBean bean) {
        String message = bean.getUpdateLog();
        if (!TextUtils.isEmpty(bean.getTargetSize())) {
            message = "新版本大小：" + bean.getTargetSize() + "\n\n" + message;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("是否升级到" + bean.getNewVersion() + "版本？")
                .setMessage(message)
                .setCancelable(!bean.isConstraint())
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(bean.getApkFileUrl());
                    }
                });
        if (!bean.isConstraint()) {
            builder.setNegativeButton("暂不升级", null);
        }
        builder.show();
    }

    private void download(String url) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        // The library downloads through its own DownloadService with a notification; here the
        // download runs straight from this activity behind a progress dialog that can't be
        // cancelled.
        httpManager.download(url, dir.getPath(), fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                progressDialog.show();
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                progressDialog.setProgress(Math.round(progress * 100));
            }

            @Override
            public void onResponse(File file) {
                // The file is left in the cache folder and not installed, whereas the library's
                // manager starts the APK install once the download ends.
                progressDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private String updateUrl;
        private HttpManager httpManager;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public UpdateAppManager build() {
            // Nothing is checked here; the library's build throws when the activity, the HTTP
            // manager or the update URL is missing.
            return new UpdateAppManager(this);
        }
    }
}
