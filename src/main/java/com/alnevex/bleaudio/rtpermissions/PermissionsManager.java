/*
 * Runs a PermissionsResultAction after checking runtime permissions. If every permission is
 * already held, onGranted runs at once on the caller's thread. Otherwise a RequestFragment with no
 * layout is added to the activity; it requests the whole set and, when the answer arrives, removes
 * itself and reports either success or the first refusal. The activity is cast to FragmentActivity
 * to reach its support fragment manager.
 */
package com.alnevex.bleaudio.rtpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限：已有权限时立即 onGranted；否则由一个无界面的 Fragment 申请，并从申请结果回调
 */
public class PermissionsManager {

    private static final PermissionsManager INSTANCE = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions,
                                                       PermissionsResultAction action) {
        // Uses the fragment's host activity, so the fragment must be attached when this is called.
        requestPermissionsIfNecessaryForResult(fragment.getActivity(), permissions, action);
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        for (String permission : permissions) {
            // One missing permission is enough to request the whole array, including permissions
            // already held.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                RequestFragment request = new RequestFragment();
                request.permissions = permissions;
                request.action = action;
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(request, "permissions").commitAllowingStateLoss();
                return;
            }
        }
        action.onGranted();
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionsResultAction action;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained across configuration changes, so the permissions and action fields, which
            // are not put in the bundle, survive a rotation.
            setRetainInstance(true);
            // Asks only on first creation, with the fixed request code 1. A fragment re-created
            // with saved state does not ask again.
            if (savedInstanceState == null) requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
            // Removes itself before reporting, so the fragment is gone whichever callback runs.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // an interrupted request answers with empty arrays: that counts as denied
            for (int i = 0; i < permissions.length; i++) {
                // Walks the original permissions array in order and stops at the first one not
                // granted. Example: {CAMERA, RECORD_AUDIO} answered [GRANTED, DENIED] calls only
                // onDenied(RECORD_AUDIO).
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    action.onDenied(permissions[i]);
                    return;
                }
            }
            action.onGranted();
        }
    }
}
