/*
 * Robolectric tests of the account settings screens and of the voice popup shown over the app's
 * screens. Each account test creates its user directly on the test server through Accounts, logs
 * in through the real login screen, then drives the screens with clicks, typed text and
 * handed-back activity results. Checks cover the views, shared preferences and what the server now
 * returns. Robolectric does not run activities started for a result, so each one is built by hand
 * from the started intent and its result is fed back to the caller.
 */
package com.alnevex.bleaudio.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.agent.Agent;
import com.aispeech.dui.dds.agent.MessageObserver;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.AgreementActivity;
import com.alnevex.bleaudio.mainview.activity.LoginActivity;
import com.alnevex.bleaudio.mainview.setting.AccountActivity;
import com.alnevex.bleaudio.mainview.setting.ClipImageActivity;
import com.alnevex.bleaudio.mainview.setting.UpdateNameActivity;
import com.alnevex.bleaudio.mainview.setting.UpdatePasswordActivity;
import com.alnevex.bleaudio.mainview.setting.UpdateSexActivity;
import com.alnevex.bleaudio.utils.MyConstants;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.alnevex.bleaudio.TestSupport.*;
import static com.alnevex.bleaudio.account.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: account settings (AccountActivity and its screens); job 6: BaseActivity's top voice popup. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears statics, sticky events and the voice engine left by an earlier test in this JVM,
        // so each test starts logged out.
        reset();
    }

    private AccountActivity openAccount() {
        return open(AccountActivity.class, new Intent(app, AccountActivity.class));
    }

    /**
     * Hands the result code and intent that screen set to caller as the answer to started, then
     * idles the looper so caller's onActivityResult effects are visible.
     */
    private static void giveBack(Activity caller, IntentForResult started, Activity screen) {
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * Opens the head-image chooser popup and clicks one of its buttons, returning the popup so the
     * caller can check that it closed.
     */
    private PopupWindow popupChoice(AccountActivity a, int button) {
        click(a, R.id.ll_update_head);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(button).performClick();
        return pop;
    }

    @Test
    public void headImageIsDownloadedThenReplacedFromCameraOrGallery() throws Exception {
        // u holds the phone number, password and server token, in that order.
        String[] u = newUser("abc123");
        byte[] face = giveFace(u[2]);
        logIn(loginScreen(), u[0], u[1]);
        // The file exists after login, since the delete must succeed. Removing it lets the later
        // byte comparison prove that AccountActivity downloaded the image again.
        File head = new File(Environment.getExternalStorageDirectory(), "headImage/headImage.jpg");
        assertTrue(head.delete());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountActivity a = openAccount();
        // Registration named the user from the phone number's last four digits, which is what
        // substring(7) takes from an 11-digit number.
        assertEquals("用户" + u[0].substring(7), text(a, R.id.tv_account_username));
        assertEquals("女", text(a, R.id.tv_account_sex));
        ImageView civ = a.findViewById(R.id.civ_headimage);
        Drawable placeholder = civ.getDrawable();
        // The download is asynchronous, so this waits until the view shows something other than
        // its initial drawable.
        waitFor(() -> civ.getDrawable() != null && civ.getDrawable() != placeholder);
        assertArrayEquals(face, Files.readAllBytes(head.toPath()));

        assertFalse(popupChoice(a, R.id.btn_camera).isShowing());
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Plays the camera app by writing the image to the output URI the app supplied.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(face);
        }
        // A camera result carries no intent, and the app must answer by starting the clip screen
        // on the head file with type 1.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult clip = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(head), clip.intent.getData());
        assertEquals(1, clip.intent.getIntExtra("type", 0));
        // Runs the clip screen by hand and returns its result, the cropped file, to the account
        // screen.
        ClipImageActivity c = open(ClipImageActivity.class, clip.intent);
        click(c, R.id.bt_clip_ok);
        giveBack(a, clip, c);
        String cropped = shadowOf(c).getResultIntent().getData().getPath();
        // The head view's bitmap must have been decoded from the cropped file's path.
        assertEquals(cropped, shadowOf(((BitmapDrawable) civ.getDrawable()).getBitmap()).getCreatedFromPath());
        toast("头像上传成功");
        // The upload is checked on the server: a fresh login reports the new faceImg name, and the
        // stored file must equal the cropped bytes.
        String faceImg = login(u[0], u[1]).getAsJsonObject("data").get("faceImg").getAsString();
        assertArrayEquals(Files.readAllBytes(Paths.get(cropped)), Files.readAllBytes(Paths.get("target/server/files", faceImg)));

        // Gallery path: the app starts a chooser wrapping an ACTION_PICK intent, and the picked
        // URI must be passed straight on to the clip screen.
        popupChoice(a, R.id.btn_photo);
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.fromFile(new File(cropped));
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(a).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void nameSexAndPasswordChangeThenSignOutClearsTheUser() {
        String[] u = newUser("abc123");
        LoginActivity first = loginScreen();
        logIn(first, u[0], u[1]);
        AccountActivity a = openAccount();
        // Each edit screen is started for a result and then run by hand.
        click(a, R.id.ll_update_username);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        UpdateNameActivity n = open(UpdateNameActivity.class, started.intent);
        type(n, R.id.et_update_new_username, "小明");
        // A wrong password comes first, so the rename is refused with a toast before the right
        // password is tried.
        type(n, R.id.et_password, "abc999");
        click(n, R.id.bt_submit_update_username);
        toast("密码错误");
        click(n, R.id.iv_clean_password);
        assertEquals("", text(n, R.id.et_password));
        type(n, R.id.et_password, "abc123");
        click(n, R.id.bt_submit_update_username);
        // The screen finishes only after the rename went through; waiting for that keeps the
        // result from being read too early.
        waitFor(n::isFinishing);
        giveBack(a, started, n);
        assertEquals("小明", text(a, R.id.tv_account_username));
        assertEquals("小明", SPUtils.getInstance("bleaudio").getString("userName"));

        click(a, R.id.ll_update_sex);
        started = shadowOf(a).getNextStartedActivityForResult();
        UpdateSexActivity s = open(UpdateSexActivity.class, started.intent);
        click(s, R.id.rb_setting_sex_female);
        click(s, R.id.bt_submit_update_sex);
        waitFor(s::isFinishing);
        assertEquals("性别设置成功", ShadowToast.getTextOfLatestToast());
        giveBack(a, started, s);
        assertEquals("女", text(a, R.id.tv_account_sex));
        // Female is stored as w, the same value giveFace sends to the server.
        assertEquals("w", SPUtils.getInstance("bleaudio").getString("userGender"));
        // Reopening the sex screen must preselect the saved choice.
        click(a, R.id.ll_update_sex);
        s = open(UpdateSexActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
        assertTrue(((RadioButton) s.findViewById(R.id.rb_setting_sex_female)).isChecked());

        click(a, R.id.ll_change_password);
        // The password screen is started without a result, so it is taken from the plain
        // started-activity queue.
        UpdatePasswordActivity p = open(UpdatePasswordActivity.class, shadowOf(a).getNextStartedActivity());
        type(p, R.id.et_update_old_password, "abc123");
        type(p, R.id.et_update_new_password, "new456");
        type(p, R.id.et_update_renew_password, "new457");
        click(p, R.id.bt_submit_update_password);
        // The toast is read at once without waiting, so the mismatch is rejected in the same
        // click.
        assertEquals("两次密码输入不相同", ShadowToast.getTextOfLatestToast());
        click(p, R.id.iv_clean_renew_password);
        assertEquals("", text(p, R.id.et_update_renew_password));
        type(p, R.id.et_update_renew_password, "new456");
        click(p, R.id.bt_submit_update_password);
        toast("修改密码成功");
        // Checked on the server: logging in with the new password must succeed.
        assertTrue(login(u[0], "new456").get("success").getAsBoolean());

        // Kept so the server can afterwards be asked whether sign-out invalidated this token.
        String token = MyConstants.USER_TOKEN;
        click(a, R.id.ll_sign_out);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录？", message(d));
        // button1 is the dialog's positive button.
        press(d, android.R.id.button1);
        toast("注销成功");
        assertEquals("token expired", post(APP + "/appserver/api/user/update", "token", token, "gender", "m").get("msg").getAsString());
        assertEquals("", MyConstants.USER_TOKEN);
        assertEquals("", SPUtils.getInstance("bleaudio").getString("userMobile"));
        // Sign-out finishes both this screen and the earlier login screen, then starts a new login
        // screen.
        assertTrue(a.isFinishing() && first.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voiceTextBroadcastShowsTheTopPopupWhoseButtonsStopTheDialog() {
        // The engine must be running so the test can inject dialog events and subscribe to its
        // messages.
        startVoiceEngine();
        List<String> ends = new CopyOnWriteArrayList<>();
        // A concurrent list, since end messages may be added off the test thread while the test
        // reads the size.
        MessageObserver observer = (topic, data) -> ends.add(data);
        DDS.getInstance().getAgent().subscribe(new String[]{"sys.dialog.end"}, observer);
        open(AgreementActivity.class, new Intent(app, AgreementActivity.class));
        int[] buttons = {R.id.iv_dismiss_top_pop, R.id.rl_speak_btn};
        // Round 0 closes the popup with the dismiss icon and round 1 with the speak button; both
        // must close it and end the dialog.
        for (int i = 0; i < buttons.length; i++) {
            // Starts a dialog as the cloud would, so the button has a dialog to end.
            Agent.fromCloud("sys.dialog.start", "{}");
            app.sendBroadcast(new Intent("broadcast_var_text").putExtra("action_vars_text", "导航到公司" + i));
            idle();
            PopupWindow pop = shadowOf(app).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            assertEquals("导航到公司" + i, text(pop.getContentView(), R.id.tv_var_text));
            pop.getContentView().findViewById(buttons[i]).performClick();
            assertFalse(pop.isShowing());
            int n = i + 1;
            // Waits for exactly one more end message per round; n is copied because the lambda
            // needs an effectively final value.
            waitFor(() -> ends.size() == n);
        }
        app.sendBroadcast(new Intent("broadcast_var_text").putExtra("action_vars_text", "你好"));
        idle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        // The show-hide extra set to true hides the popup without any button.
        app.sendBroadcast(new Intent("broadcast_var_text").putExtra("action_vars_text_show_hide", true));
        idle();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        DDS.getInstance().getAgent().unSubscribe(observer);
    }
}
