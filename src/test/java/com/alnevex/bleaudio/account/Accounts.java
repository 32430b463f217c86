/*
 * Helpers for the account tests. They make direct HTTP calls to the test server to create users,
 * upload a face image and log in, and they cover short UI steps and a way to stall the app's own
 * HTTP traffic. Server calls run synchronously on the test thread through a private OkHttpClient
 * and return the parsed JSON; any I/O error fails the test. Image and SMS codes that the server
 * does not return are read from its log through TestSupport.serverLog, which waits for the line to
 * appear.
 */
package com.alnevex.bleaudio.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.aispeech.dui.dds.DDS;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.dds.DDSService;
import com.alnevex.bleaudio.mainview.activity.LoginActivity;
import com.alnevex.bleaudio.utils.MyConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import static com.alnevex.bleaudio.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/** Users made straight on the stand-in server, and small UI steps shared by the account tests. */
public final class Accounts {
    static final String APP = "https://api.example";
    private static final OkHttpClient HTTP = new OkHttpClient();
    // the server keeps users for its whole run: a fresh phone number each time
    private static long seq = System.currentTimeMillis() % 1000000000L;

    /** Statics that outlive a test in this JVM. */
    static void reset() {
        MyConstants.isIninSbc = false;
        MyConstants.USER_TOKEN = "";
        MyConstants.USER_FACE_IMAGE = "";
        MyConstants.USER_HEAD_PATH = "";
        EventBus.getDefault().removeAllStickyEvents();
        // Releasing the engine makes any test that needs voice start it afresh.
        DDS.getInstance().release();
    }

    static String phone() {
        // Increments seq first and keeps nine digits; for example, seq 123456789 gives
        // 13123456790, an 11-digit number.
        return "13" + String.format("%09d", ++seq % 1000000000L);
    }

    static JsonObject post(String url, RequestBody body) {
        try (Response r = HTTP.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            String s = r.body().string();
            // Some replies come as a one-element JSON array, so the brackets are stripped and both
            // shapes parse as one object.
            return JsonParser.parseString(s.startsWith("[") ? s.substring(1, s.length() - 1) : s).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static JsonObject post(String url, String... kv) {
        FormBody.Builder f = new FormBody.Builder();
        // kv alternates keys and values; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        return post(url, f.build());
    }

    static String imageCode(String id) {
        // The server logs each image code as IMAGECODE, the id and then the code, and the group
        // captures the code.
        return serverLog("IMAGECODE " + id + " (\\S+)");
    }

    static String lastImageCode() {
        // Finds the id of the newest logged image code first, then looks up that id's code.
        return imageCode(serverLog("IMAGECODE (\\S+) "));
    }

    /** A wrong SMS code for the right one. */
    static String wrong(String sms) {
        // Any code other than the right one will do, and two are needed in case the right one is
        // 000000.
        return sms.equals("000000") ? "111111" : "000000";
    }

    /** Registers {phone, password, token} as the app does: image code, SMS code, create. */
    public static String[] newUser(String password) {
        String phone = phone();
        // Follows the app's sign-up order: get an image code, send the SMS code with it, then
        // create the user with the SMS code read from the log.
        String id = post(APP + "/appserver/api/sms/getImageCode").getAsJsonObject("data").get("id").getAsString();
        post(APP + "/appserver/api/sms/sendVerifyCodeWithImage", "mobile", phone, "imageCode", imageCode(id), "imageId", id, "usage", "register");
        JsonObject made = post(APP + "/appserver/api/user/create", "mobile", phone, "userName", "用户" + phone.substring(7),
                "password", password, "authcode", serverLog("SMS " + phone + " register (\\d+)"));
        // The create reply carries the new user's token.
        return new String[]{phone, password, made.getAsJsonObject("data").get("token").getAsString()};
    }

    /** Gives the user a head image (an uploaded file) and gender "w"; returns the image. */
    public static byte[] giveFace(String token) throws IOException {
        // The app's own icon supplies the image bytes.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        JsonObject up = post(APP + "/filecloud/fileup/up?token=" + token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "face.png", RequestBody.create(MediaType.parse("image/png"), png)).build());
        // The upload's result names the stored file, which is then set as faceImg together with
        // gender w.
        post(APP + "/appserver/api/user/update", "token", token, "faceImg", up.get("result").getAsString(), "gender", "w");
        return png;
    }

    public static JsonObject login(String phone, String password) {
        return post(APP + "/api/user/login", "phone", phone, "password", password);
    }

    /** Holds back the app's HTTP calls until the returned release runs; calls cancelled meanwhile fail as on a lost network. */
    public static Runnable holdCalls() {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        Dispatcher d = client.dispatcher();
        // The current limit is saved so that release can restore it.
        int max = d.getMaxRequests();
        CountDownLatch hold = new CountDownLatch(1);
        // With one request allowed at a time, the blocking call below takes the only slot, and
        // every later enqueued call waits in the dispatcher queue.
        d.setMaxRequests(1);
        client.newCall(new Request.Builder().url(APP + "/hold").post(new RequestBody() {
            public MediaType contentType() {
                return null;
            }

            // Writing the body blocks until release, so this call keeps its slot the whole time.
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }).build()).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
            }

            // The hold call's own outcome does not matter; its response is only closed.
            public void onResponse(Call call, Response r) {
                r.close();
            }
        });
        // Release unblocks the held body, then restores the limit so the queued calls go out.
        return () -> {
            hold.countDown();
            d.setMaxRequests(max);
        };
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void toast(String text) {
        // Waits until the most recent toast has exactly this text; an earlier toast with the text
        // does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String message(Dialog d) {
        return text(d.getWindow().getDecorView(), android.R.id.message);
    }

    static void press(Dialog d, int buttonId) {
        d.findViewById(buttonId).performClick();
        idle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // ready for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static LoginActivity loginScreen() {
        return open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Logs in on the login screen; a run ends where it starts the voice engine (whose licence is refused). */
    static void logIn(LoginActivity a, String phone, String password) {
        type(a, R.id.et_mobile, phone);
        type(a, R.id.et_password, password);
        click(a, R.id.btn_login);
        // Login counts as done once the login screen asks to start DDSService; the engine itself
        // is not run here.
        waitFor(() -> voiceStart() != null);
    }

    /** The voice engine's start that the login screen asked for, or null. */
    static Intent voiceStart() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // Peeks rather than takes, so the queued start stays for later checks; returns null when
        // the next started service is something else.
        return i != null && DDSService.class.getName().equals(i.getComponent().getClassName()) ? i : null;
    }

    private Accounts() {
    }
}
