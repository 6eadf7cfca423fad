// Stands in for XXPermissions' com.hjq.permissions.XXPermissions (the library is served by no registry reached
// here), on Android's own ContextCompat.checkSelfPermission and Fragment.requestPermissions: permissions already
// held reach onGranted(all = true) at once; the rest are asked for through a headless fragment of the activity.
package com.hjq.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

class XXPermissions private constructor(private val context: Context) {

    companion object {
        @JvmStatic
        fun with(context: Context) = XXPermissions(context)

        @JvmStatic
        fun isGranted(context: Context, permissions: Array<String>): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        /** Opens the app's page in the system settings, where its permissions are switched on. */
        @JvmStatic
        fun startPermissionActivity(context: Context, permissions: List<String>) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            if (findActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        internal fun findActivity(context: Context): Activity? {
            var c: Context? = context
            while (c != null) {
                if (c is Activity) return c
                c = (c as? ContextWrapper)?.baseContext
            }
            return null
        }
    }

    private val permissions = ArrayList<String>()

    fun permission(permissions: Array<String>): XXPermissions {
        this.permissions.addAll(permissions)
        return this
    }

    fun request(callback: OnPermissionCallback) {
        // This stub does not check that the permissions are declared in the manifest, a check
        // XXPermissions makes in debug mode; an undeclared permission simply comes back denied
        // from the system.
        if (isGranted(context, permissions.toTypedArray())) {
            callback.onGranted(ArrayList(permissions), true)
            return
        }
        val activity = findActivity(context) ?: throw IllegalArgumentException("The context must be an Activity")
        val fragment = PermissionFragment()
        fragment.permissions = permissions.toTypedArray()
        fragment.callback = callback
        activity.fragmentManager.beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss()
    }
}

/** Asks for the permissions once it is attached, hands the answer to the callback and removes itself. */
@Suppress("DEPRECATION")
class PermissionFragment : Fragment() {
    internal var permissions: Array<String> = emptyArray()
    internal var callback: OnPermissionCallback? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null) {
            // Re-created by the system after the request was made: there is no one to answer.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        requestPermissions(permissions, 1024)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = callback ?: return
        val activity = activity
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { i, p ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(p) else denied.add(p)
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true)
            return
        }
        if (granted.isNotEmpty()) callback.onGranted(granted, false)
        callback.onDenied(denied, denied.any { !activity.shouldShowRequestPermissionRationale(it) })
    }
}
