/*
 * Base screen for the app's activities: once creation is done it shows the watermark, and it hands
 * every permission answer on to PermissionRequest.
 */
package com.github.tvbox.osc.base;

import android.app.Activity;
import android.os.Bundle;

import com.lorretec.PermissionRequest;
import com.lorretec.WatermarkManager;

public class BaseActivity extends Activity {
    /** [0]: the watermark was removed. */
    public String[] getHawkKeys() {
        // The position in this array is the index that the comment above refers to.
        return new String[]{"watermark_removed"};
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate has set its content view, so the
        // watermark goes over the finished layout.
        WatermarkManager.getInstance().show(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest.onResult(this, requestCode, permissions, grantResults);
    }
}
