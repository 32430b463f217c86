/*
 * Registers a new phone number through RegistActivity, opened from the login screen. The image
 * code is loaded, refreshed and then used to request the SMS code, which the server logs. After
 * the resend countdown is checked, the screen rejects a weak password and a wrong SMS code before
 * accepting the account. The login screen then holds the phone, RegistSuccessActivity closes, and
 * a direct login proves the account exists. A second test opens RegistActivity on its own and
 * walks its validation messages in order, ending at the agreement page.
 */
package com.alnevex.bleaudio.account;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.AgreementActivity;
import com.alnevex.bleaudio.mainview.activity.LoginActivity;
import com.alnevex.bleaudio.mainview.activity.RegistActivity;
import com.alnevex.bleaudio.mainview.activity.RegistSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.alnevex.bleaudio.TestSupport.*;
import static com.alnevex.bleaudio.account.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: registering from the login screen, then RegistSuccessActivity; the agreement link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void registerWithImageAndSmsCodesThenTheLoginScreenHasThePhone() {
        LoginActivity login = loginScreen();
        click(login, R.id.regist);
        RegistActivity r = open(RegistActivity.class, nextStarted());
        ImageView image = r.findViewById(R.id.iv_picture_verification);
        // The image code loads asynchronously. Clicking the image fetches a new one, and the check
        // is for a different Drawable object rather than different pixels.
        waitFor(() -> image.getDrawable() != null);
        Drawable first = image.getDrawable();
        click(r, R.id.iv_picture_verification);
        waitFor(() -> image.getDrawable() != first);
        String phone = phone();
        type(r, R.id.actv_regist_phone, phone);
        // lastImageCode is taken after the refresh, so it matches the image now shown, not the
        // first one.
        type(r, R.id.et_regist_picture_verification, lastImageCode());
        click(r, R.id.tv_msg_verification);
        String sms = serverLog("SMS " + phone + " register (\\d+)");
        toast("验证码已发送,请注意查收短信");
        // The button counts down once a second and stays disabled while it does: 59S becomes 58S
        // after one second of looper time.
        waitFor(() -> "59S".equals(text(r, R.id.tv_msg_verification)));
        assertFalse(r.findViewById(R.id.tv_msg_verification).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58S", text(r, R.id.tv_msg_verification));

        type(r, R.id.et_regist_password, "abcdef");
        type(r, R.id.et_regist_msg_verification, sms);
        ((CheckBox) r.findViewById(R.id.cb_accept_user_aggrement)).setChecked(true);
        click(r, R.id.bt_regist_action);
        // With every other field valid, "abcdef" (letters only) fails the password rule, while
        // "abc123" mixes letters and digits and passes.
        toast("密码长度6-16位，至少包含字母、数字");
        type(r, R.id.et_regist_password, "abc123");
        type(r, R.id.et_regist_msg_verification, wrong(sms));
        click(r, R.id.bt_regist_action);
        toast("短信验证码错误");
        type(r, R.id.et_regist_msg_verification, sms);
        click(r, R.id.bt_regist_action);
        // A successful registration finishes RegistActivity, fills the phone in on the login
        // screen and starts RegistSuccessActivity.
        waitFor(r::isFinishing);
        assertEquals(phone, text(login, R.id.et_mobile));
        RegistSuccessActivity done = open(RegistSuccessActivity.class, nextStarted());
        click(done, R.id.bt_login_now);
        assertTrue(done.isFinishing());
        // A direct server login with the chosen password proves the account was created.
        assertTrue(login(phone, "abc123").get("success").getAsBoolean());
    }

    @Test
    public void checksTheFieldsInOrderAndOpensTheAgreement() {
        // Opened without the login screen, because only the field checks are under test.
        RegistActivity r = open(RegistActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class));
        View phoneError = r.findViewById(R.id.tv_regist_input_error_phone);
        // The checks run in a fixed order, and each click stops at the first failure: empty
        // password, password too short ("abc12" has 5 characters), empty phone, phone not 11
        // digits ("1380000" has 7), image code, SMS code, agreement.
        click(r, R.id.bt_regist_action);
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_regist_input_error_password).getVisibility());
        type(r, R.id.et_regist_password, "abc12");
        click(r, R.id.bt_regist_action);
        assertEquals("密码长度6-16位，至少包含字母、数字、特殊字符中的两种", text(r, R.id.tv_regist_input_error_password));
        type(r, R.id.et_regist_password, "abc123");
        click(r, R.id.bt_regist_action);
        assertEquals("电话不能为空", text(r, R.id.tv_regist_input_error_phone));
        type(r, R.id.actv_regist_phone, "1380000");
        click(r, R.id.bt_regist_action);
        assertEquals("手机号不是11位", text(r, R.id.tv_regist_input_error_phone));
        assertEquals(View.VISIBLE, phoneError.getVisibility());
        type(r, R.id.actv_regist_phone, phone());
        click(r, R.id.bt_regist_action);
        // A valid phone hides its error text (GONE), and the remaining checks report by toast
        // instead of by field.
        assertEquals(View.GONE, phoneError.getVisibility());
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_regist_picture_verification, "ABCD");
        click(r, R.id.bt_regist_action);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_regist_msg_verification, "123456");
        click(r, R.id.bt_regist_action);
        assertEquals("请阅读并接受用户协议", ShadowToast.getTextOfLatestToast());
        click(r, R.id.tv_user_aggrement);
        assertEquals("用户协议", text(open(AgreementActivity.class, nextStarted()), R.id.tv_title));
    }
}
