/*
 * Runnable that removes watermark views from every tracked activity. For each activity it scans
 * the direct children of the content view and removes the first one tagged "water". It then clears
 * the WatermarkManager singleton and stores TRUE under the first of the activity's Hawk keys, so
 * the removal persists.
 */
package com.lorretec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.github.tvbox.osc.base.BaseActivity;
import com.orhanobut.hawk.Hawk;

public final class RemoveWatermarkTask implements Runnable {
    public final BaseActivity activity;

    public RemoveWatermarkTask(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BaseActivity baseActivity = this.activity;
        WatermarkManager.getInstance();
        for (Activity item : ActivityTracker.getActivities()) {
            ViewGroup viewGroup = item.findViewById(android.R.id.content);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if ("water".equals(childAt.getTag())) {
                    viewGroup.removeView(childAt);
                    // The scan stops after one removal, since removing a child shifts the indexes
                    // below childCount. At most one watermark is removed per activity.
                    break;
                }
            }
        }
        WatermarkManager.instance = null;
        Hawk.put(baseActivity.getHawkKeys()[0], Boolean.TRUE);
    }
}
