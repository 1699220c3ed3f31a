// Stand-in for the Permissions library's own request screen (com.nabinbhandari.android.permissions,
// not served by the registry): asks the system for the missing permissions and reports the
// user's answer to the handler given to Permissions.check.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_PERMISSIONS = 6739;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                    REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An interrupted request (no answer at all) counts as refused.
        if (permissions.length == 0) {
            Collections.addAll(denied, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
        }
        PermissionHandler handler = Permissions.pendingHandler;
        Context context = Permissions.pendingContext;
        Permissions.pendingHandler = null;
        Permissions.pendingContext = null;
        finish();
        if (handler == null) {
            return;
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            // Blocked permissions land here too; the real library reports them to onBlocked.
            handler.onDenied(context, denied);
        }
    }
}
