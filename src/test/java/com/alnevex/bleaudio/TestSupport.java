package com.alnevex.bleaudio;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waiting for work that other threads hand to the main looper, and the stand-in server's log. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (the server and pool threads post their answers there). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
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

    /** The first group of the last line of the stand-in server's log that matches regex, waiting for it to appear. */
    public static String serverLog(String regex) {
        Pattern p = Pattern.compile(regex);
        final String[] found = new String[1];
        waitFor(() -> {
            List<String> lines = Files.readAllLines(Paths.get("target/server/server.log"), StandardCharsets.UTF_8);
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
}
