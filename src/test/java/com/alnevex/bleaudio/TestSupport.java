package com.alnevex.bleaudio;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aispeech.dui.dds.DDS;
import com.alnevex.bleaudio.dds.DDSService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waiting for work that other threads hand to the main looper, the stand-in server's log,
 * the simulated headset, and small UI steps. */
public final class TestSupport {
    /** What MainActivity asks for at its start. */
    public static final String[] PERMS = {BLUETOOTH, BLUETOOTH_ADMIN, READ_CONTACTS, WRITE_CONTACTS, ACCESS_FINE_LOCATION};
    public static final UUID SVC = UUID.fromString("0000180b-0000-1000-8000-00805f9b34fb"),
            KEY = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"),
            REC = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b18"),
            CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (the server and pool threads post their answers there). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> log() throws IOException {
        return Files.readAllLines(Paths.get("target/server/server.log"), StandardCharsets.UTF_8);
    }

    /** The first group of the last line of the stand-in server's log that matches regex, waiting for it to appear. */
    public static String serverLog(String regex) {
        Pattern p = Pattern.compile(regex);
        final String[] found = new String[1];
        waitFor(() -> {
            List<String> lines = log();
            for (int i = lines.size() - 1; i >= 0; i--) {
                Matcher m = p.matcher(lines.get(i));
                if (m.find()) {
                    found[0] = m.groupCount() > 0 ? m.group(1) : m.group();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** How many lines of the stand-in server's log match regex now. */
    public static long serverLines(String regex) {
        Pattern p = Pattern.compile(regex);
        try {
            return log().stream().filter(l -> p.matcher(l).find()).count();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the voice engine as DDSService does, and waits until it is up. */
    public static void startVoiceEngine() {
        Robolectric.buildService(DDSService.class, new Intent("start")).create().startCommand(0, 1);
        waitFor(() -> DDS.getInstance().isInitComplete());
    }

    /** The headset answers the GATT connection the app opened, with its 0x180B service: key (0x2A25) and record characteristics. */
    public static BluetoothGatt link(BluetoothDevice d) {
        waitFor(() -> !shadowOf(d).getBluetoothGatts().isEmpty());
        List<BluetoothGatt> gatts = shadowOf(d).getBluetoothGatts();
        BluetoothGatt g = gatts.get(gatts.size() - 1);
        BluetoothGattService s = new BluetoothGattService(SVC, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID u : new UUID[]{KEY, REC}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(ch);
            shadowOf(g).allowCharacteristicNotification(ch);
        }
        shadowOf(g).addDiscoverableService(s);
        shadowOf(d).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return g;
    }

    /** The screen the app just started, asserted by class. */
    public static Intent next(Class<?> c) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A content provider that serves reads only (the phone's contacts and media). */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
