/*
 * Implements the update library's HttpManager on top of OkGo, so version checks and APK downloads
 * use the app's OkGo client. asyncGet adds each map entry as a query parameter and passes the body
 * text, or the exception text, to the library's Callback. download streams the body to a file
 * inside OkGo's background conversion step, posts progress back through OkGo's delivery handler
 * and then reports the finished File. Both paths report a failure as the string form of the
 * exception, which is "null" when OkGo supplies none.
 */
package com.valtavel.wanbaowang.updateapp;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The update library's HTTP client, done with OkGo. Callbacks come on the main thread.
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        GetRequest<String> request = OkGo.<String>get(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.params(param.getKey(), param.getValue());
        }
        request.execute(stringCallback(callBack));
    }

    /**
     * Used only by asyncGet. It wraps the library callback so that success hands over the raw body
     * text and an error hands over the exception's text.
     */
    private StringCallback stringCallback(final Callback callBack) {
        return new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callBack.onResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                callBack.onError(String.valueOf(response.getException()));
            }
        };
    }

    /**
     * Saves url as path/fileName, reporting the share done as it arrives.
     */
    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        OkGo.<File>get(url).execute(new AbsCallback<File>() {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                callback.onBefore();
            }

            @Override
            public File convertResponse(okhttp3.Response response) throws Throwable {
                // The mkdirs result is ignored. If the folder still cannot be made, the
                // FileOutputStream below throws, and OkGo reports that through onError.
                File dir = new File(path);
                dir.mkdirs();
                File file = new File(dir, fileName);
                // contentLength is -1 when the server sends no length. Then the total > 0 check
                // skips every progress update, but the file is still written in full.
                final long total = response.body().contentLength();
                long done = 0;
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks and counts the bytes, so progress is the share done so
                    // far: 4096 of 16384 bytes gives 0.25.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            final float progress = (float) done / total;
                            // convertResponse runs off the main thread, so each update is posted
                            // to OkGo's delivery handler and reaches the callback on the main
                            // thread, once per chunk.
                            OkGo.getInstance().getDelivery().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress, total);
                                }
                            });
                        }
                    }
                } finally {
                    // The finally block closes both streams even when a read or write fails
                    // midway. The output is closed first, which flushes it before the file is
                    // returned.
                    out.close();
                    in.close();
                }
                return file;
            }

            @Override
            public void onSuccess(Response<File> response) {
                callback.onResponse(response.body());
            }

            @Override
            public void onError(Response<File> response) {
                callback.onError(String.valueOf(response.getException()));
            }
        });
    }
}
