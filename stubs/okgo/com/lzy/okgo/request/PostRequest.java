// Stand-in for OkGo's PostRequest (see com.lzy.okgo.OkGo): a form post, or multipart when asked or when it carries files.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final List<Object[]> files = new ArrayList<>();
    private boolean multipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        files.add(new Object[]{key, file});
        return this;
    }

    public PostRequest<T> isMultipart(boolean isMultipart) {
        multipart = isMultipart;
        return this;
    }

    @Override
    protected okhttp3.Request build() {
        RequestBody body;
        if (multipart || !files.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : params) builder.addFormDataPart(p[0], p[1] == null ? "" : p[1]);
            for (Object[] f : files) {
                File file = (File) f[1];
                // Every file goes as application/octet-stream, unlike OkGo, which guesses the type
                // from the file name.
                builder.addFormDataPart((String) f[0], file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (String[] p : params) builder.add(p[0], p[1] == null ? "" : p[1]);
            body = builder.build();
        }
        return new okhttp3.Request.Builder().url(target(url)).post(body).build();
    }
}
