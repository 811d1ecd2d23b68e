// Stand-in for OkGo's GetRequest (see com.lzy.okgo.OkGo): params go into the query.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request build() {
        HttpUrl.Builder builder = target(url).newBuilder();
        for (String[] p : params) builder.addQueryParameter(p[0], p[1]);
        return new okhttp3.Request.Builder().url(builder.build()).get().build();
    }
}
