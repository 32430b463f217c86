// Stand-in for utilcode 1.x PermissionUtils (registry serves only 1.30.7, with other signatures): runtime permissions asked through its own activity.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {
    // the request that PermissionActivity is asking
    private static PermissionUtils sInstance;
    private final String[] permissions;
    private OnRationaleListener rationale;
    private FullCallback callback;
    private ThemeCallback theme;
    private final List<String> toRequest = new ArrayList<>();
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private final List<String> deniedForever = new ArrayList<>();

    private PermissionUtils(String... permissions) {
        this.permissions = permissions;
    }

    public static boolean isGranted(String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        rationale = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback callback) {
        theme = callback;
        return this;
    }

    public void request() {
        for (String p : permissions) (isGranted(p) ? granted : toRequest).add(p);
        if (toRequest.isEmpty()) {
            answer();
            return;
        }
        sInstance = this;
        Utils.getApp().startActivity(new Intent(Utils.getApp(), PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void answer() {
        sInstance = null;
        // utilcode only reports the result when a full callback is set; this stub calls it
        // unchecked, so callback(...) must be set before request().
        if (denied.isEmpty() && deniedForever.isEmpty()) callback.onGranted(granted);
        else callback.onDenied(deniedForever, denied);
    }

    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            final PermissionUtils r = sInstance;
            // utilcode skips the theme callback when none is set; this stub calls it without that
            // check, so theme(...) must be set before any request that has to ask the user.
            r.theme.onActivityCreate(this);
            super.onCreate(savedInstanceState);
            boolean explain = false;
            for (String p : r.toRequest) explain |= ActivityCompat.shouldShowRequestPermissionRationale(this, p);
            if (!explain) {
                ask(r);
                return;
            }
            // utilcode asks for the permissions directly when no rationale listener is set; this
            // stub calls the listener without that check, so rationale(...) must be set whenever
            // any permission to request would show a rationale.
            r.rationale.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    if (again) {
                        ask(r);
                    } else {
                        r.denied.addAll(r.toRequest);
                        finish();
                        r.answer();
                    }
                }
            });
        }

        private void ask(PermissionUtils r) {
            ActivityCompat.requestPermissions(this, r.toRequest.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            PermissionUtils r = sInstance;
            List<String> asked = Arrays.asList(names);
            for (String p : r.toRequest) {
                int i = asked.indexOf(p);
                if (i >= 0 && results[i] == PackageManager.PERMISSION_GRANTED) r.granted.add(p);
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) r.denied.add(p);
                else r.deniedForever.add(p);
            }
            finish();
            r.answer();
        }
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface ThemeCallback {
        void onActivityCreate(Activity activity);
    }
}
