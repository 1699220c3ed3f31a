// Stand-in for the Permissions library's Permissions (com.nabinbhandari.android.permissions, not
// served by the registry): reports onGranted() at once when every permission is held, otherwise
// asks the user for the missing ones through PermissionsActivity and reports the answer.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {
    /** The request being asked by PermissionsActivity; one at a time, as the user sees one. */
    static Context pendingContext;
    static PermissionHandler pendingHandler;

    /** The rationale and options are not shown: the system dialog alone asks. */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        pendingContext = context;
        pendingHandler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Empty here; the real Options carries dialog texts and settings choices.
     */
    public static class Options {
    }
}
