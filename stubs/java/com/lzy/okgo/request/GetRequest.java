// Stand-in for OkGo 3 (not served): a GET whose params go into the query string.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) u.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        return new okhttp3.Request.Builder().url(u.build()).get();
    }
}
