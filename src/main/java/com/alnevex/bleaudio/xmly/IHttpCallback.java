package com.alnevex.bleaudio.xmly;

import java.io.IOException;

import okhttp3.Response;

/**
 * Answer of a Ximalaya open API request, called on a background thread.
 */
public interface IHttpCallback {
    void onFailure(int errorCode, String errorMessage);

    void onResponse(Response response, String finalurl) throws IOException;
}
