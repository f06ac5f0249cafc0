/*
 * Tracks activities for the whole app. AppLifecycle keeps each created activity until it is
 * destroyed, counts started activities to set inBackground, and holds a weak reference to the last
 * resumed one. The other objects read that state to reach the application, the top activity or the
 * newest LivePlayActivity, to finish every activity and kill the process, and to post events to
 * EventBus.
 */
package com.lorretec

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.View
import com.github.tvbox.osc.base.App
import com.github.tvbox.osc.ui.activity.LivePlayActivity
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

/** The one lifecycle tracker, registered by App: the living activities, the top one, and whether all are stopped. */
object AppLifecycle : Application.ActivityLifecycleCallbacks {
    @JvmField
    var inBackground = true
    /**
     * Each start adds one and each stop removes one, so inBackground turns true only when the last
     * started activity stops; with two started and one stopped, the count is 1 and the app is
     * still in the foreground.
     */
    private var started = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityTracker.activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
        inBackground = false
    }

    override fun onActivityResumed(activity: Activity) {
        // Weak, so a finished activity can still be garbage collected, after which getTopActivity
        // returns null.
        ActivityLifecycleTracker.topActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
        started--
        inBackground = started <= 0
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        ActivityTracker.activities.remove(activity)
    }
}

object ActivityLifecycleTracker {
    @JvmField
    var topActivity: WeakReference<Activity>? = null
}

object ActivityTracker {
    internal val activities = ArrayList<Activity>()

    @JvmStatic
    fun getActivities(): List<Activity> = activities
}

object ContextUtils {
    @JvmStatic
    fun getApp(): Application = App.instance

    @JvmStatic
    fun getTopActivity(): Activity? = ActivityLifecycleTracker.topActivity?.get()

    @JvmStatic
    fun onViewClicked(view: View) {
        Log.d("ContextUtils", "clicked ${view.javaClass.simpleName} ${view.id}")
    }
}

object LivePlayActivityHelper {
    @JvmStatic
    fun currentActivity(): LivePlayActivity = ActivityTracker.getActivities().filterIsInstance<LivePlayActivity>().last()
}

object AppExitHelper {
    @JvmStatic
    fun exitApp() {
        // Walks a copy, because finishing leads to onActivityDestroyed removing entries from the
        // tracked list.
        ActivityTracker.getActivities().toList().forEach { it.finish() }
        Process.killProcess(Process.myPid())
    }
}

class RefreshEvent(@JvmField val type: Int, @JvmField val obj: Any?)

object RxBus {
    @JvmStatic
    fun getInstance() = this

    fun post(event: Any) = EventBus.getDefault().post(event)
}
