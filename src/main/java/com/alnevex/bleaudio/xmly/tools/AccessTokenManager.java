/*
 * Keeps the Ximalaya open-platform settings and a cached client-credentials access token in a
 * single shared instance. init must run first: it reads the app key and secret from string
 * resources, takes the package name, and loads or creates a persistent device id. getAccessToken
 * then returns the cached token. Once that token has expired, it posts a signed form to the token
 * endpoint and caches the new token with its expiry time. RequestNet reads the package-private
 * fields directly and calls getAccessToken for every request it builds.
 */
package com.alnevex.bleaudio.xmly.tools;

import android.content.Context;
import android.text.TextUtils;

import com.alnevex.bleaudio.R;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the app's Ximalaya settings and its client-credentials access token.
 */
public class AccessTokenManager {
    private static final String TOKEN_URL = "http://api.ximalaya.com/oauth2/secure_access_token";
    private static final AccessTokenManager instance = new AccessTokenManager();
    /**
     * Package-private so RequestNet can read them when it adds the common query parameters; all
     * are null until init has run.
     */
    String appKey, appSecret, deviceId, packId;
    private String token;
    private long expiresAt;

    public static AccessTokenManager getInstanse() {
        return instance;
    }

    public void init(Context context) {
        appKey = context.getString(R.string.xmly_app_key);
        appSecret = context.getString(R.string.xmly_app_secret);
        packId = context.getPackageName();
        // The device id lives in the bleaudio preferences file, so it is created once and then
        // reused on every later start.
        SPUtils sp = SPUtils.getInstance("bleaudio");
        deviceId = sp.getString("xmly_device_id");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            sp.put("xmly_device_id", deviceId);
        }
    }

    /**
     * The token, fetched again once it has run out. Blocks: call it off the main thread.
     */
    synchronized String getAccessToken() throws IOException {
        // Refreshes when no token is cached yet or the stored expiry instant has passed. The
        // method is synchronized, so concurrent pool threads make at most one token request at a
        // time.
        if (token == null || System.currentTimeMillis() >= expiresAt) {
            // The TreeMap keeps the keys sorted, which sig needs for its canonical string, and the
            // form is posted in that same order.
            Map<String, String> form = new TreeMap<>();
            form.put("client_id", appKey);
            form.put("device_id", deviceId);
            form.put("grant_type", "client_credentials");
            form.put("nonce", UUID.randomUUID().toString().replace("-", ""));
            form.put("timestamp", "" + System.currentTimeMillis());
            // sig covers the five fields above and is added last, so it is never part of its own
            // input.
            form.put("sig", RequestNet.sig(form, appSecret));
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
            Response response = RequestNet.client.newCall(new Request.Builder().url(TOKEN_URL).post(body.build()).build()).execute();
            String string = response.body().string();
            // A failed status throws with the response body as its message and leaves the previous
            // token and expiry unchanged.
            if (!response.isSuccessful()) {
                throw new IOException(string);
            }
            JsonObject json = JsonParser.parseString(string).getAsJsonObject();
            token = json.get("access_token").getAsString();
            // expires_in is in seconds; for example, 7200 sets the expiry 7,200,000 ms after now.
            expiresAt = System.currentTimeMillis() + json.get("expires_in").getAsLong() * 1000;
        }
        return token;
    }
}
