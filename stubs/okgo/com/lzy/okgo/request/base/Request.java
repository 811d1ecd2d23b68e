// Stand-in for OkGo's Request (see com.lzy.okgo.OkGo): collects params and sends the call through OkHttp.
package com.lzy.okgo.request.base;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final List<String[]> params = new ArrayList<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public R params(String key, String value, boolean... isReplace) {
        // A key that is already set gets a second value, and isReplace is ignored, unlike OkGo,
        // whose default replaces the earlier value for that key.
        params.add(new String[]{key, value});
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, float value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The URL as written, or on the server that "wanbaowang.server" names, path and query kept. */
    public static HttpUrl target(String url) {
        HttpUrl written = HttpUrl.get(url);
        String server = System.getProperty("wanbaowang.server");
        if (server == null || server.isEmpty()) return written;
        HttpUrl base = HttpUrl.get(server);
        return written.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    protected abstract okhttp3.Request build();

    /** Sends the call on the calling thread and hands back OkHttp's answer. */
    public okhttp3.Response execute() throws IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(build()).execute();
    }

    public void execute(final AbsCallback<T> callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A call made on another thread starts on the main thread, where onStart runs as the other callbacks do.
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    execute(callback);
                }
            });
            return;
        }
        final OkGo okGo = OkGo.getInstance();
        callback.onStart(this);
        okhttp3.Request built = build().newBuilder().tag(tag).build();
        // Only multipart bodies report upload progress here, unlike OkGo, which wraps every
        // request body for it.
        final okhttp3.Request request = built.body() instanceof MultipartBody
                ? built.newBuilder().post(reporting(built.body(), callback)).build() : built;
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    // Every code outside 200 to 299 becomes an error here, unlike OkGo 3, which
                    // fails only 404 and codes from 500 up and converts the rest.
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + request.url());
                    response = Response.success(callback.convertResponse(raw));
                } catch (Throwable e) {
                    response = Response.error(e);
                } finally {
                    raw.close();
                }
                deliver(call, callback, response);
            }
        });
    }

    /** The body, telling the callback on the main thread the share of it written as it goes out. */
    private RequestBody reporting(final RequestBody body, final AbsCallback<T> callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final Progress progress = new Progress();
                        progress.fraction = total > 0 ? (float) written / total : 1f;
                        // A report is posted for every write, unlike OkGo, which spaces its
                        // progress reports over time.
                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.uploadProgress(progress);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    private void deliver(final Call call, final AbsCallback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) return;
                if (response.isSuccessful()) callback.onSuccess(response);
                else callback.onError(response);
                callback.onFinish();
            }
        });
    }
}
