package com.lorretec

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.github.tvbox.osc.base.BaseActivity
import com.orhanobut.hawk.Hawk
import com.tvlive.tv.R

/** Shows a small text tagged "water" over an activity until the watermark is removed (Hawk key getHawkKeys()[0]). */
class WatermarkManager {
    fun show(activity: BaseActivity) {
        // Once the key is stored, no activity shows the watermark again.
        if (Hawk.contains(activity.hawkKeys[0])) return
        val water = TextView(activity)
        // The tag is how the watermark is found again with findViewWithTag.
        water.tag = "water"
        water.text = activity.applicationInfo.loadLabel(activity.packageManager)
        // Alpha 160 of 255 white, about 63% opaque.
        water.setTextColor(Color.argb(160, 255, 255, 255))
        // Added last to the content frame, so it is drawn over the activity's views in the bottom
        // end corner.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(water, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    companion object {
        @JvmField
        var instance: WatermarkManager? = null

        /**
         * Created on first use and kept in instance, which can also be set directly.
         */
        @JvmStatic
        fun getInstance() = instance ?: WatermarkManager().also { instance = it }
    }
}

/** A short text on the app; "知道了" closes it and removes the watermark. */
class AboutDialog(activity: BaseActivity) : Dialog(activity) {
    init {
        setContentView(R.layout.dialog_about)
        findViewById<View>(R.id.btn_ok).setOnClickListener {
            // Dismissed first, then the watermark is removed.
            dismiss()
            RemoveWatermarkTask(activity).run()
        }
    }
}
