/*
 * Walks password recovery, starting from the forget-password link on the login screen.
 * RecoverActivity refuses an SMS request while its image code has not arrived. After the resend
 * countdown has run out, exactly one SMS send reaches the server. The screen rejects a wrong SMS
 * code and accepts the right one, and the login screen then holds the phone. Logging in with the
 * new password stores it.
 */
package com.alnevex.bleaudio.account;

import android.os.Looper;
import android.widget.ImageView;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.LoginActivity;
import com.alnevex.bleaudio.mainview.activity.RecoverActivity;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.alnevex.bleaudio.TestSupport.*;
import static com.alnevex.bleaudio.account.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: recovering the password from the login screen (host api.vendor.example). */
@RunWith(RobolectricTestRunner.class)
public class RecoverTest {
    /**
     * Server log key for SMS send requests. Counting the matching lines before and after the
     * request proves that exactly one was sent.
     */
    private static final String SEND = "POST api.vendor.example/appserver/api/sms/sendVerifyCodeWithImage";

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void newPasswordFromTheSmsCodeThenLogsIn() {
        String[] u = newUser("abc123");
        LoginActivity login = loginScreen();
        click(login, R.id.forget_password);
        // Taken before RecoverActivity opens, so the count covers every send the screen makes.
        long sent = serverLines(SEND);
        // Holding calls keeps the image code from loading, so the first request hits the
        // missing-image-code toast instead of the server.
        Runnable release = holdCalls();
        RecoverActivity r = open(RecoverActivity.class, nextStarted());
        type(r, R.id.actv_recover_phone, u[0]);
        type(r, R.id.et_recover_picture_verification, "ABCD");
        click(r, R.id.tv_get_msg_verify);
        assertEquals("请先获取图片验证码", ShadowToast.getTextOfLatestToast());
        release.run();
        ImageView image = r.findViewById(R.id.iv_picture_verification);
        waitFor(() -> image.getDrawable() != null);
        // Waits for the button to show 59S, then moves the clock 61 s so the countdown has run out
        // and the button reads its idle label again.
        waitFor(() -> "59S".equals(text(r, R.id.tv_get_msg_verify)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取", text(r, R.id.tv_get_msg_verify));
        type(r, R.id.et_recover_picture_verification, lastImageCode());
        click(r, R.id.tv_get_msg_verify);
        // The SMS code is read from the server's log line for this phone with the forgetPwd
        // purpose.
        String sms = serverLog("SMS " + u[0] + " forgetPwd (\\d+)");
        toast("验证码已发送,请注意查收短信");
        assertEquals(sent + 1, serverLines(SEND));
        type(r, R.id.et_password, "xyz789");
        type(r, R.id.et_recover_msg_verification, wrong(sms));
        click(r, R.id.bt_recover_action);
        toast("短信验证码错误");
        type(r, R.id.et_recover_msg_verification, sms);
        click(r, R.id.bt_recover_action);
        // Recovery ends by finishing RecoverActivity and leaving the phone filled in on the login
        // screen.
        waitFor(r::isFinishing);
        assertEquals("操作成功,请用新密码登录", ShadowToast.getTextOfLatestToast());
        assertEquals(u[0], text(login, R.id.et_mobile));
        logIn(login, u[0], "xyz789");
        assertEquals("xyz789", SPUtils.getInstance("bleaudio").getString("userPassWord"));
    }
}
