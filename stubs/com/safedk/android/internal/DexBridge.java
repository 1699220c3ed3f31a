// Stand-in for SafeDK's DexBridge (com.safedk.android.internal), part of an ad-monitoring SDK that
// is not rebuilt here: there is nothing to monitor, so the hook does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
