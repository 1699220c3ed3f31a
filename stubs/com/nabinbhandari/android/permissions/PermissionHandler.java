// Stand-in for the Permissions library's PermissionHandler (com.nabinbhandari.android.permissions,
// not served by the registry): told whether the permissions asked through Permissions.check were
// granted.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {
    public abstract void onGranted();

    /** Called with the permissions the user refused; a handler that cares overrides it. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
