/*
 * Builds three alert dialogs on the activity the utility library reports as the top one. The first
 * is a permission rationale that answers a PermissionUtils request. The second confirms clearing
 * the cache, then empties both cache folders and refreshes a size label. The third shows the app
 * version. Each method only shows its dialog; the work happens in the button handlers.
 */
package com.alnevex.bleaudio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

/**
 * Dialogs shown on the top activity.
 */
public class DialogHelper {

    /**
     * The permissions string is put into the message as given. The dialog cannot be cancelled, so
     * the user must press one of the two buttons.
     */
    public static void showInitPermissionDialog(String permissions, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        new AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage("应用需要以下权限才能正常使用：" + permissions + "，是否允许？")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the user's choice back to PermissionUtils through shouldRequest.
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Asks, then empties the app's cache folders and shows the new size in sizeView.
     */
    public static void showCacheClearDialog(final TextView sizeView) {
        // The activity is captured once, so the handler clears the caches of the same activity the
        // dialog was built on.
        final Activity activity = ActivityUtils.getTopActivity();
        new AlertDialog.Builder(activity)
                .setMessage("确定清除缓存吗？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the folder's contents but keeps the folder itself.
                        FileUtils.deleteAllInDir(activity.getCacheDir().getPath());
                        File externalCache = activity.getExternalCacheDir();
                        // getExternalCacheDir returns null when shared storage is unavailable.
                        if (externalCache != null) {
                            FileUtils.deleteAllInDir(externalCache.getPath());
                        }
                        // The size is recomputed after deleting, so the label shows whatever could
                        // not be removed.
                        sizeView.setText(DataCleanManager.getTotalCacheSize(activity));
                        ToastUtils.showShort("缓存已清除");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showVersionDialog() {
        // The version name is read from the installed package.
        new AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setTitle("版本信息")
                .setMessage("当前版本：V" + AppUtils.getAppVersionName())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
