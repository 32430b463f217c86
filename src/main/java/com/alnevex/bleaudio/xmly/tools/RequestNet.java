/*
 * Sends signed GET requests to the Ximalaya open API on a pool thread and hands the outcome to a
 * callback. The caller's parameters are merged with the common ones from AccessTokenManager,
 * including a token that may be fetched on the spot, then signed and written into the query
 * string. sig is shared with AccessTokenManager, which signs its token request the same way, and
 * client is the single OkHttpClient both classes use.
 */
package com.alnevex.bleaudio.xmly.tools;

import android.util.Base64;

import com.alnevex.bleaudio.mainview.music.utility.ThreadPoolUtil;
import com.alnevex.bleaudio.xmly.IHttpCallback;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Ximalaya open API requests: adds the common parameters and the access token, signs, sends.
 */
public class RequestNet {
    static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns at once; onResponse and onFailure both run on the pool thread, not on the main
     * thread.
     */
    public static void baseGetRequest(final String url, final Map<String, String> params, final IHttpCallback callback) {
        ThreadPoolUtil.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessTokenManager manager = AccessTokenManager.getInstanse();
                    // Copying into a TreeMap leaves the caller's map unchanged and sorts the keys
                    // for sig. A caller key that matches a common parameter name is overwritten by
                    // the common value.
                    Map<String, String> all = new TreeMap<>(params);
                    all.put("app_key", manager.appKey);
                    all.put("client_os_type", "2");
                    all.put("device_id", manager.deviceId);
                    all.put("pack_id", manager.packId);
                    // This can block on a token request, and an IOException from it reaches
                    // onFailure just like a network error.
                    all.put("access_token", manager.getAccessToken());
                    // Signed only after every other parameter is in place, so the signature covers
                    // all of them.
                    all.put("sig", sig(all, manager.appSecret));
                    HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
                    for (Map.Entry<String, String> e : all.entrySet()) {
                        builder.addQueryParameter(e.getKey(), e.getValue());
                    }
                    String finalurl = builder.build().toString();
                    Response response = client.newCall(new Request.Builder().url(finalurl).build()).execute();
                    // On success the callback gets the response unread and reads the body itself,
                    // along with the exact URL that was sent.
                    if (response.isSuccessful()) {
                        callback.onResponse(response, finalurl);
                    } else {
                        // {"error_no":…,"error_code":"…","error_desc":"…"}
                        callback.onFailure(response.code(), response.body().string());
                    }
                } catch (IOException e) {
                    // A code of -1 marks a failure with no HTTP status, such as a network error, a
                    // failed token fetch or an unreadable error body.
                    callback.onFailure(-1, e.toString());
                }
            }
        });
    }

    /**
     * sig = md5(hmac_sha1(base64("k1=v1&k2=v2…" sorted by name, raw values), app secret)), lower-case hex.
     */
    static String sig(Map<String, String> sorted, String secret) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            // Joins the entries as key=value with & between them and no URL encoding; for example,
            // {a=1, b=2} gives a=1&b=2.
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise become part
            // of the HMAC input.
            byte[] base64 = Base64.encode(s.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            // The MD5 digest is read as a positive BigInteger and padded to 32 hex digits, so a
            // digest that starts with zero bytes still gives 32 characters.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(mac.doFinal(base64))));
        } catch (GeneralSecurityException e) {
            // HmacSHA1 and MD5 are standard JCA algorithms, so a failure here is rethrown
            // unchecked rather than passed to callers.
            throw new IllegalStateException(e);
        }
    }
}
