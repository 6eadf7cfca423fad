// Stands in for XXPermissions' com.hjq.permissions.Permission (the library is served by no registry reached here):
// the names of the permissions the app asks for.
package com.hjq.permissions

object Permission {
    const val CAMERA = "android.permission.CAMERA"
    const val RECORD_AUDIO = "android.permission.RECORD_AUDIO"
}
