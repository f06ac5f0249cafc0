/*
 * Runs one runtime permission request at a time and routes its result to a callback, next to small
 * permission, screen-size and view helpers. request stores the callback, and itself in the shared
 * companion field pending, before asking the activity. onResult later reads the callback through
 * pending, clears it, and reports either that all were granted or which ones were denied. A second
 * request before the first result replaces pending, and the first callback is then never called.
 */
package com.lorretec

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import android.view.View

interface PermissionCallback {
    /**
     * onResult always passes true for all, since it calls this only when nothing was denied.
     */
    fun onPermissionGranted(list: List<String>, all: Boolean)

    /** never: the user chose not to be asked again. */
    fun onPermissionDenied(list: List<String>, never: Boolean)
}

/** One runtime permission request; BaseActivity hands its result to onResult. */
class PermissionRequest(val activity: Activity, val permissions: Array<String>) {
    private var callback: PermissionCallback? = null

    fun request(callback: PermissionCallback) {
        this.callback = callback
        // pending must be set before asking, because the result arrives later through onResult,
        // which finds the callback only here.
        pending = this
        activity.requestPermissions(permissions, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 1024
        private var pending: PermissionRequest? = null

        @JvmStatic
        fun onResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val callback = pending?.callback
            // On a foreign code, or on a missing callback or empty results, pending is kept, so a
            // later result with REQUEST_CODE still reaches the callback.
            if (requestCode != REQUEST_CODE || callback == null || grantResults.isEmpty()) return // empty: interrupted
            pending = null
            // Example: permissions [READ, WRITE] with results [GRANTED, DENIED] give denied =
            // [WRITE]. never is then true only if WRITE shows no rationale.
            val denied = permissions.filterIndexed { i, _ -> grantResults[i] != PackageManager.PERMISSION_GRANTED }
            if (denied.isEmpty()) callback.onPermissionGranted(permissions.toList(), true)
            else callback.onPermissionDenied(denied, denied.none { activity.shouldShowRequestPermissionRationale(it) })
        }
    }
}

class PermissionGroups(val permissions: Array<String>) {
    companion object {
        @JvmField
        val dialog = PermissionGroups(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )
    }
}

object PermissionChecker {
    /**
     * An empty list counts as granted, since all holds on nothing.
     */
    fun hasPermissions(context: Context, permissions: List<String>) =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun getSettingsIntent(context: Context, permissions: List<String>?) =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
}

object ImmersiveUtils {
    /**
     * Large and extra-large screen layouts count as pads; normal and small do not.
     */
    fun isPad(context: Context) = (context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

object ViewUtils {
    fun hide(view: View?) {
        // GONE also frees the view's space in layout; a null view is ignored.
        view?.visibility = View.GONE
    }
}
