/*
 * Shows views in floating windows added straight to the WindowManager. Builder fills a
 * FloatConfig, then createFloat adds the given or inflated view, records it under its tag, and
 * calls invokeView and the creation callback; dismiss removes the view by tag and calls the
 * dismiss callback. FloatInvokeView moves the VideoView into the window and FloatCallbacks moves
 * it back into the activity. FloatPermissionFragment asks for the overlay permission, then creates
 * or fails the pending Builder.
 */
package com.lorretec

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.blankj.utilcode.util.ToastUtils
import com.github.tvbox.osc.bean.LiveChannelGroup
import com.github.tvbox.osc.bean.LiveChannelItem
import com.lzf.easyfloat.data.FloatConfig
import com.tvlive.tv.R
import xyz.doikki.videoplayer.player.VideoView

/** Float windows over the screen, one a tag. */
object FloatWindow {
    /**
     * One entry per tag; dismissing an unknown tag does nothing.
     */
    private val windows = HashMap<String?, Pair<View, FloatConfig>>()

    @JvmStatic
    fun dismiss(tag: String?) {
        // The entry is removed first, so a second dismiss for the same tag returns early.
        val (view, config) = windows.remove(tag) ?: return
        (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
        config.callbacks?.dismiss()
    }

    class Builder(@JvmField val context: Context) {
        @JvmField
        val config = FloatConfig()

        fun createFloat() {
            // A given layoutView wins; otherwise layoutId must be set, or !! throws.
            val view = config.layoutView ?: LayoutInflater.from(context).inflate(config.layoutId!!, null)
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                if (config.showPattern == FloatShowPattern.BACKGROUND) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            )
            // Top-start gravity makes x and y offsets from the top-left corner; without a location
            // the window sits at 0,0.
            params.gravity = Gravity.TOP or Gravity.START
            params.x = config.locationPair?.first ?: 0
            params.y = config.locationPair?.second ?: 0
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
            // Recorded before invokeView wires the close control, so dismiss can find the window
            // as soon as the view is set up.
            windows[config.floatTag] = Pair(view, config)
            config.invokeView?.invoke(view)
            config.callbacks?.createdResult(true, null)
        }

        fun onCreateFailed(message: String) {
            config.callbacks?.createdResult(false, message)
            Log.w("FloatWindow", message)
        }
    }
}

enum class FloatShowPattern { BACKGROUND, CURRENT_ACTIVITY }

data class ValuePair<A, B>(val first: A, val second: B)

class FloatPlayerHelper {
    @JvmField
    var videoView: VideoView? = null
    @JvmField
    var channelGroups: ArrayList<LiveChannelGroup>? = null
    @JvmField
    var channelItem: LiveChannelItem? = null

    companion object {
        /**
         * The tag that the float window's close control dismisses.
         */
        const val FLOAT_TAG = "live_float_player"
    }
}

/** Moves the playing video into the float window and wires its close control. */
class FloatInvokeView(helper: FloatPlayerHelper, private val videoView: VideoView, activity: Activity?,
                      item: LiveChannelItem?) {
    /**
     * A View has one parent, so the video is detached from its current container before it joins
     * float_container.
     */
    fun invoke(view: View) {
        (videoView.parent as? ViewGroup)?.removeView(videoView)
        view.findViewById<ViewGroup>(R.id.float_container).addView(videoView)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { FloatWindow.dismiss(FloatPlayerHelper.FLOAT_TAG) }
    }
}

/** Tells a failed float window, and puts the video back into the activity's player when the window closes. */
class FloatCallbacks(helper: FloatPlayerHelper, private val videoView: VideoView, channelIndex: Int,
                     private val activity: Activity) {
    fun createdResult(success: Boolean, message: String?) {
        if (!success) ToastUtils.OooO0Oo("悬浮窗开启失败：$message")
    }

    /**
     * The same detach-then-add on the way back; the activity must contain player_container.
     */
    fun dismiss() {
        (videoView.parent as? ViewGroup)?.removeView(videoView)
        activity.findViewById<ViewGroup>(R.id.player_container).addView(videoView)
    }
}

object FloatPermissionUtils {
    @JvmStatic
    fun checkPermission(context: Context) = Settings.canDrawOverlays(context)
}

/** Asks for the overlay permission and hands the answer to resultListener. */
class FloatPermissionFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the system overlay settings for this package; the outcome arrives in
        // onActivityResult.
        startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)), 1026
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The static listener is taken and then cleared, so a pending Builder is handled once; the
        // permission is read from canDrawOverlays rather than from resultCode.
        val builder = resultListener ?: return
        resultListener = null
        if (FloatPermissionUtils.checkPermission(activity)) builder.createFloat()
        else builder.onCreateFailed("No permission exception. You need to turn on overlay permissions.")
        // The fragment removes itself; allowing state loss lets this run even after the activity
        // has saved its state.
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        @JvmField
        var resultListener: FloatWindow.Builder? = null
    }
}
