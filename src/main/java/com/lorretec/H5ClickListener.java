/*
 * Opens H5Activity with the owner dialog's address value as the "URL" extra. It uses the top
 * activity as the launch context while the app is in the foreground, and the application context
 * otherwise. The intent is started only if the package manager resolves it, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.lorretec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.github.tvbox.osc.ui.activity.H5Activity;

public final class H5ClickListener implements View.OnClickListener {

    public final LiveSourceSelectDialog owner;

    public H5ClickListener(LiveSourceSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("URL", owner.getAddress().getValue());
        intent.setClass(owner.getContext(), H5Activity.class);
        Context context;
        // The application context is used when the app is in the background or no top activity is
        // available.
        if (!AppLifecycle.INSTANCE.inBackground) {
            context = ContextUtils.getTopActivity();
            if (context == null) {
                context = ContextUtils.getApp();
            }
        } else {
            context = ContextUtils.getApp();
        }
        if (ContextUtils.getApp().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
            // When no activity resolves the intent, an error is only logged and nothing is
            // launched.
            Log.e("ActivityUtils", "intent is unavailable");
        } else {
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
