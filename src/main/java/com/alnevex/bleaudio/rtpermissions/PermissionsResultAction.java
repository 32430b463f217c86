/*
 * Abstract callback that callers of PermissionsManager subclass to receive the outcome of a
 * request.
 */
package com.alnevex.bleaudio.rtpermissions;

/**
 * 权限申请结果：全部允许时 onGranted，否则以第一个被拒绝的权限调用 onDenied
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
