// Stands in for XXPermissions' com.hjq.permissions.OnPermissionCallback (the library is served by no registry
// reached here). Java, as in the library: the app overrides it with both List<String> and MutableList<String>.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all: every requested permission is granted; otherwise permissions holds the granted ones. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one of permissions is denied for good (the system no longer asks). */
    void onDenied(List<String> permissions, boolean never);
}
