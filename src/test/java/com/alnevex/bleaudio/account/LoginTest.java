/*
 * Drives LoginActivity with the Accounts and TestSupport helpers against a server whose files lie
 * under target/server/files. The successful login first checks the empty-field toasts in order. It
 * then checks what the login leaves in the "bleaudio" SPUtils store, in MyConstants and on
 * external storage, and that the voice service receives "start". A second test removes the head
 * image from the server, and a third covers a wrong password, the lock-out after repeated failures
 * and a cancelled request.
 */
package com.alnevex.bleaudio.account;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.LoginActivity;
import com.alnevex.bleaudio.utils.MyConstants;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static com.alnevex.bleaudio.TestSupport.*;
import static com.alnevex.bleaudio.account.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: logging in on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void loginSavesTheUserFetchesTheHeadImageAndStartsTheVoiceEngine() throws Exception {
        // The returned array holds the mobile at [0], the password at [1], and at [2] the value
        // that giveFace uses to serve the head image.
        String[] u = newUser("abc123");
        byte[] face = giveFace(u[2]);
        LoginActivity a = loginScreen();
        click(a, R.id.btn_login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_mobile, u[0]);
        click(a, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn(a, u[0], u[1]);
        assertEquals("start", voiceStart().getAction());
        SPUtils sp = SPUtils.getInstance("bleaudio");
        assertEquals(u[0], sp.getString("userMobile"));
        assertEquals(u[1], sp.getString("userPassWord"));
        // The expected name is a fixed prefix plus the mobile from index 7 onward. For an 11-digit
        // mobile such as 13800001234, that is "用户1234".
        assertEquals("用户" + u[0].substring(7), sp.getString("userName"));
        assertEquals("w", sp.getString("userGender"));
        // These checks assume the stored userId and token are present; getString on a missing key
        // would make them fail.
        assertFalse(sp.getString("userId").isEmpty());
        assertFalse(MyConstants.USER_TOKEN.isEmpty());
        assertEquals(MyConstants.USER_TOKEN, sp.getString("sp_user_token"));
        assertEquals(MyConstants.USER_FACE_IMAGE, sp.getString("sp_user_face_image"));
        File head = new File(Environment.getExternalStorageDirectory(), "headImage/headImage.jpg");
        // The image downloaded to headImage/headImage.jpg must match the bytes giveFace made the
        // server send.
        assertArrayEquals(face, Files.readAllBytes(head.toPath()));
        assertNull(nextStarted());
    }

    @Test
    public void aHeadImageTheServerCannotSendStillLeadsOnToTheVoiceEngine() throws Exception {
        String[] u = newUser("abc123");
        giveFace(u[2]);
        // Looks up the faceImg name through a direct login call and deletes that file, so the
        // app's download fails. logIn must still reach the voice engine start.
        Files.delete(Paths.get("target/server/files", login(u[0], u[1]).getAsJsonObject("data").get("faceImg").getAsString()));
        logIn(loginScreen(), u[0], u[1]);
    }

    @Test
    public void failuresShowTheServerMessageTheLockOutAndTheNetworkError() {
        String[] u = newUser("abc123");
        LoginActivity a = loginScreen();
        View panel = a.findViewById(R.id.ll_login_error);
        type(a, R.id.et_mobile, u[0]);
        type(a, R.id.et_password, "abc999");
        click(a, R.id.btn_login);
        // The failed result arrives asynchronously, so the test waits for the error panel rather
        // than asserting right after the click.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("用户名或密码错误", text(a, R.id.tv_login_msg_error));
        assertEquals("登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_anm_body).getVisibility());
        // Two more wrong attempts, three in all, bring the lock-out text with its seconds count.
        // Moving the main looper 61 s then hides the panel.
        for (int i = 0; i < 2; i++) {
            click(a, R.id.btn_login);
            waitFor(() -> panel.getVisibility() == View.VISIBLE);
        }
        waitFor(() -> text(a, R.id.tv_login_msg_error).matches("登录失败次数过多，请于[0-9.]+秒后再试"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, panel.getVisibility());
        // With calls held, the login request is still in flight when OkGo's dispatcher cancels it.
        // After release, the cancelled call fails and the screen shows the no-network message and
        // toast.
        Runnable release = holdCalls();
        click(a, R.id.btn_login);
        OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        release.run();
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("网络未连接", text(a, R.id.tv_login_msg_error));
        assertEquals("网络未连接，请连接网络后再试", ShadowToast.getTextOfLatestToast());
        // None of the failed attempts started the voice service.
        assertNull(voiceStart());
    }
}
