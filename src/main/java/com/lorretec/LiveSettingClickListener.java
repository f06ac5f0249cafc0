/*
 * Handles taps in the live player's settings list by position. Every tap first selects the item on
 * the activity. Position 5 resets the live source. Position 6 opens a floating player when
 * floatWindowEnabled is set. Exit sits at position 7 with that option and at 6 without it.
 * Separately, any row whose first child text is "软件说明" opens AboutDialog. The float window is
 * built through a FloatWindow.Builder that is handed the current video view, channel groups and
 * channel. The window is then created directly, or after a permission request made through a
 * fragment.
 */
package com.lorretec;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.tvbox.osc.base.App;
import com.github.tvbox.osc.bean.LiveChannelGroup;
import com.github.tvbox.osc.bean.LiveChannelItem;
import com.github.tvbox.osc.ui.activity.LivePlayActivity;
import com.tvlive.tv.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import xyz.doikki.videoplayer.player.VideoView;

public class LiveSettingClickListener implements RecyclerAdapter.OnItemChildClickListener {

    public final LivePlayActivity activity;

    public LiveSettingClickListener(LivePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(RecyclerAdapter adapter, View view, int position) {

        ContextUtils.onViewClicked(view);

        activity.selectSettingItem(position, false);
        if (position == 5) {
            activity.resetLiveSource();
        }
        if (position == 6 && activity.floatWindowEnabled) {
            final FloatPlayerHelper callbackData = new FloatPlayerHelper();

            VideoView videoView = activity.mVideoView;
            LiveChannelItem currentLiveChannelItem = activity.currentLiveChannelItem;
            ArrayList<LiveChannelGroup> channelGroups = (ArrayList) activity.liveChannelGroupList;
            int channelIndex = LivePlayActivity.currentChannelIndex;
            String floatTag = FloatPlayerHelper.FLOAT_TAG;
            // Any float window already using this tag is dismissed first, so the new one does not
            // sit beside it.
            FloatWindow.dismiss(floatTag);

            // The same callbackData object is handed to both FloatCallbacks and FloatInvokeView,
            // so they work on one set of player and channel data.
            callbackData.videoView = videoView;
            callbackData.channelGroups = channelGroups;
            callbackData.channelItem = currentLiveChannelItem;

            Activity topActivity = ContextUtils.getTopActivity();

            // Prefer the current foreground activity as the host of the float window
            Context applicationContext = App.instance.getApplicationContext();
            FloatWindow.Builder builder;
            // An application context is not normally an Activity, so the else branch usually runs.
            // It uses the tracked top activity, falling back to the application context if the
            // weak reference is missing or cleared.
            if (applicationContext instanceof Activity) {
                builder = new FloatWindow.Builder(applicationContext);
            } else {
                WeakReference<Activity> reference = ActivityLifecycleTracker.topActivity;
                Activity currentActivity = reference != null ? reference.get() : null;
                builder = new FloatWindow.Builder(currentActivity != null ? currentActivity : applicationContext);
            }
            builder.config.setFloatTag(floatTag);
            // Forces landscape in the float window when the top activity is currently in portrait.
            builder.config.setForceLandscape(topActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            builder.config.setShowPattern(FloatShowPattern.BACKGROUND);
            builder.config.setLocationPair(new ValuePair<>(0, 0));
            FloatCallbacks callbacks = new FloatCallbacks(callbackData, videoView, channelIndex, topActivity);
            builder.config.setCallbacks(callbacks);
            FloatInvokeView invokeView = new FloatInvokeView(callbackData, videoView, topActivity, currentLiveChannelItem);
            builder.config.setLayoutId(R.layout.float_app_scale);
            builder.config.setInvokeView(invokeView);

            // Creation order: with no layout, creation fails; the CURRENT_ACTIVITY pattern creates
            // the window directly; otherwise the float permission is checked and, if granted, the
            // window is created.
            if (builder.config.getLayoutId() == null && builder.config.getLayoutView() == null) {
                builder.onCreateFailed("No layout exception. You need to set up the layout file.");
            } else if (builder.config.getShowPattern() == FloatShowPattern.CURRENT_ACTIVITY) {
                builder.createFloat();
            } else if (FloatPermissionUtils.checkPermission(builder.context)) {
                builder.createFloat();
            } else {
                Context context = builder.context;
                // Requesting permission needs an Activity to host the headless
                // FloatPermissionFragment. The builder is set as the static result listener before
                // the fragment is added, so the result reaches it. commitAllowingStateLoss lets
                // the transaction run even after the activity has saved its state.
                if (context instanceof Activity) {
                    Activity hostActivity = (Activity) context;
                    FloatPermissionFragment.resultListener = builder;
                    hostActivity.getFragmentManager().beginTransaction()
                            .add(new FloatPermissionFragment(), hostActivity.getLocalClassName())
                            .commitAllowingStateLoss();
                } else {
                    builder.onCreateFailed("Context exception. Request Permission need to pass in a activity context.");
                }
            }
        }
        // The exit entry moves with the float option: it is 7 when the float row exists and 6
        // otherwise.
        if (position == (activity.floatWindowEnabled ? 7 : 6)) {
            AppExitHelper.exitApp();
        }
        if (view instanceof LinearLayout) {
            LinearLayout settingItemLayout = (LinearLayout) view;
            TextView settingItemText = (TextView) settingItemLayout.getChildAt(0);
            // Matched by the displayed text rather than by position, so it works wherever that row
            // sits.
            if ("软件说明".equals(settingItemText.getText().toString())) {
                AboutDialog aboutDialog = new AboutDialog(activity);
                aboutDialog.show();
            }
        }
    }
}
