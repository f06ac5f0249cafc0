/*
 * Reports the outcome of a storage permission request with toasts. When the permission is
 * permanently denied, it also opens the system permission settings from the top activity with
 * request code 1025. The constructor ignores its request argument.
 */
package com.lorretec;

import android.app.Activity;

import com.blankj.utilcode.util.ToastUtils;

import java.util.List;

public class StoragePermissionCallback implements PermissionCallback {
    public StoragePermissionCallback(PermissionRequest request) {
    }

    @Override
    public void onPermissionGranted(List<String> permissions, boolean all) {
        // A toast appears only when every requested permission was granted; a partial grant shows
        // nothing.
        if (all) {
            ToastUtils.OooO0Oo("已获得存储权限");
        }
    }

    @Override
    public void onPermissionDenied(List<String> permissions, boolean never) {
        // "never" marks a permanent denial, which can only be undone in system settings, so that
        // screen is opened.
        if (never) {
            ToastUtils.OooO0Oo("获取存储权限失败,请在系统设置中开启");
            Activity activity = ContextUtils.getTopActivity();
            activity.startActivityForResult(PermissionChecker.getSettingsIntent(activity, permissions), 1025);
            return;
        }
        ToastUtils.OooO0Oo("获取存储权限失败");
    }
}
