/*
 * Drives LaunchActivity under Robolectric from a launcher intent and covers three starts. In the
 * normal start the app asks for permissions, starts DDSService with the action "start", and offers
 * a reload dialog once the 30 s countdown ends. In the offline start it shows a toast and starts
 * nothing. In a launch where the activity is not the task root, it goes straight to MainActivity.
 * Every test begins from reset(), and the dialog helper needs the countdown to have logged under
 * the LogUtils tag before the main looper's clock is moved.
 */
package com.alnevex.bleaudio.account;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.aispeech.dui.dds.DDS;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.dds.DDSService;
import com.alnevex.bleaudio.mainview.activity.LaunchActivity;
import com.alnevex.bleaudio.mainview.activity.MainActivity;
import com.blankj.utilcode.util.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.alnevex.bleaudio.TestSupport.waitFor;
import static com.alnevex.bleaudio.account.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start screen, from its launcher intent; the voice licence is always refused. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The Robolectric application, used to reach the package manager shadow, the queue of started
     * services and the permission grants.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        reset();
    }

    /**
     * Builds an explicit MAIN/LAUNCHER intent that names LaunchActivity in the app's package, so
     * the activity starts the way the home screen would start it.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.alnevex.bleaudio", LaunchActivity.class.getName());
    }

    /** Lets 30 s pass on the splash's countdown (started on a pool thread); returns the dialog then shown. */
    private static Dialog after30s() {
        // The countdown is scheduled from a pool thread. If the clock moved before that thread had
        // logged, the 30 s could pass before the timer existed and no dialog would appear.
        waitFor(() -> ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(l -> l.msg.contains("倒计时")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("加载失败，是否重试?", message(d));
        // The dialog alone does not end the process; the tests below check that the process dies
        // only after one of its buttons is pressed.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        return d;
    }

    @Test
    public void asksPermissionsStartsTheVoiceEngineThenOffersReload() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_loading).getVisibility());
        // The first activity started is PermissionUtils' request screen, which the test then
        // builds and drives by hand.
        Intent ask = nextStarted();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Marking RECORD_AUDIO as needing a rationale makes PermissionActivity show the rationale
        // dialog first, and the positive button (button1) then leads to the real request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        ActivityController<PermissionUtils.PermissionActivity> pc = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).create();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(message(rationale).contains("使用电话,存储空间,麦克风,通讯录,位置信息"));
        press(rationale, android.R.id.button1);
        ShadowActivity.PermissionsRequest req = shadowOf(pc.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(req.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Takes and drops the next started intent, so that the later assertNull(nextStarted())
        // sees nothing left over from the permission step.
        nextStarted();
        shadowOf(app).grantPermissions(req.requestedPermissions);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for every requested
        // permission and matches the grants made just above.
        pc.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        pc.destroy();
        Intent voice = shadowOf(app).getNextStartedService();
        assertEquals(DDSService.class.getName(), voice.getComponent().getClassName());
        assertEquals("start", voice.getAction());
        // Runs the started service with flags 0 and start id 1. DDS finishes initialising off the
        // main thread, so the test polls isInitComplete.
        Robolectric.buildService(DDSService.class, voice).create().startCommand(0, 1);
        waitFor(() -> DDS.getInstance().isInitComplete());
        Dialog retry = after30s();
        // When the countdown ends, the loading layout is INVISIBLE rather than GONE, and no
        // activity has been started yet. Retrying (button1) starts LaunchActivity again and kills
        // the process.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_loading).getVisibility());
        assertNull(nextStarted());
        press(retry, android.R.id.button1);
        assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void offlineShowsTheToastAndExitEndsTheApp() {
        // A null active network makes the device look offline, so neither the permission screen
        // nor the voice service is started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup().get();
        assertEquals("网络未连接，请检查网络后重启应用!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertNull(shadowOf(app).getNextStartedService());
        // The negative button (button2) on the same dialog exits: the activity finishes and the
        // process is killed.
        press(after30s(), android.R.id.button2);
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void relaunchWhileRunningGoesToMainAndClosesCleanly() {
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, launcher());
        // The task-root flag must be set before create(), because the activity decides while it is
        // being created to finish and start MainActivity.
        shadowOf(c.get()).setIsTaskRoot(false);
        c.create();
        assertTrue(c.get().isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        c.destroy();
    }
}
