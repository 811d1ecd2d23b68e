// Stand-in for OkGo's Request (see com.lzy.okgo.OkGo): collects params and sends the call through OkHttp.
package com.lzy.okgo.request.base;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final List<String[]> params = new ArrayList<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public R params(String key, String value, boolean... isReplace) {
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
    protected HttpUrl target() {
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
        final okhttp3.Request request = build();
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + request.url());
                    response = Response.success(callback.convertResponse(raw));
                } catch (Throwable e) {
                    response = Response.error(e);
                } finally {
                    raw.close();
                }
                deliver(callback, response);
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) callback.onSuccess(response);
                else callback.onError(response);
                callback.onFinish();
            }
        });
    }
}
