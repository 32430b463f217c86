// Stand-in for OkGo 3 (not served): a POST sending its params as a form, or as multipart when one is a File.
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build() {
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        FormBody.Builder fb = new FormBody.Builder();
        boolean multipart = false;
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                File f = (File) e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                mb.addFormDataPart(e.getKey(), f.getName(),
                        RequestBody.create(MediaType.get(type == null ? "application/octet-stream" : type), f));
                multipart = true;
            } else {
                mb.addFormDataPart(e.getKey(), (String) e.getValue());
                fb.add(e.getKey(), (String) e.getValue());
            }
        }
        return new okhttp3.Request.Builder().url(url).post(multipart ? mb.build() : fb.build());
    }
}
