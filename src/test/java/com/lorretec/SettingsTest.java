/*
 * Each test starts LivePlayActivity with no stored source, so the source dialog opens first.
 * click(position) waits for a settings row to exist, clicks it, and runs the looper once. Settings
 * rows are addressed by position: 3 turns the float entry off, 4 opens About, 5 resets the source,
 * and 6 opens the float player, or exits once the float entry is off. The float checks read the id
 * of the video view's parent to tell the main container from the float one.
 */
package com.lorretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.activity.LivePlayActivity;
import com.orhanobut.hawk.Hawk;
import com.tvlive.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
    LivePlayActivity activity;

    @Before
    public void startApp() {
        activity = start();
    }

    void click(int position) {
        RecyclerView list = activity.findViewById(R.id.mSettingGroupView);
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        // A condition that is already true makes waitFor idle the main looper once, then return.
        waitFor(() -> true);
    }

    int videoParent() {
        return ((View) activity.mVideoView.getParent()).getId();
    }

    @Test
    public void resetForgetsTheCurrentSourceAndOpensTheDialog() {
        // Closes the dialog opened at start, so the dialog checked later must be a new one.
        ShadowDialog.getLatestDialog().dismiss();
        // Only the key's presence matters, so any value will do.
        Hawk.put("live_source_url_current", "any");
        click(5);
        assertFalse(Hawk.contains("live_source_url_current"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LiveSourceSelectDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void floatPlayerTakesTheVideoAndGivesItBackWithOrWithoutOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        // With overlay permission, the video moves into the float container at once.
        click(6);
        assertEquals(R.id.float_container, videoParent());
        ((View) activity.mVideoView.getParent().getParent()).findViewById(R.id.iv_close).performClick();
        assertEquals(R.id.player_container, videoParent());

        // Without permission, the click asks for it through system settings. The first pass is
        // refused and the second granted, so the failure toast from the first pass is still the
        // latest afterwards.
        for (boolean granted : new boolean[]{false, true}) {
            ShadowSettings.setCanDrawOverlays(false);
            click(6);
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
            ShadowSettings.setCanDrawOverlays(granted);
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("悬浮窗开启失败"));
        assertEquals(R.id.float_container, videoParent());
        // Dismissing the float window by its tag returns the video to the player container.
        FloatWindow.dismiss(FloatPlayerHelper.FLOAT_TAG);
        assertEquals(R.id.player_container, videoParent());
    }

    @Test
    public void withTheFloatEntryOffExitIsSixthAndEndsTheApp() {
        click(3);
        // Turning the float entry off leaves 7 rows.
        assertEquals(7, activity.settingAdapter.getItemCount());
        // The setting is stored, so a new activity also starts with it off.
        LivePlayActivity restarted = start();
        assertFalse(restarted.floatWindowEnabled);
        // click works on the activity field, so it must point at the new activity.
        activity = restarted;
        click(6);
        assertTrue(restarted.isFinishing());
        // Exiting both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aboutRemovesTheWatermarkForGood() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The watermark is shown while its Hawk key is absent.
        assertNotNull(content.findViewWithTag("water"));
        click(4);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);
        about.findViewById(R.id.btn_ok).performClick();
        assertNull(content.findViewWithTag("water"));
        // A new activity shows no watermark either, so the removal is stored.
        assertNull(start().findViewById(android.R.id.content).findViewWithTag("water"));
    }
}
