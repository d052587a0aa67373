/*
 * Logs ad events under one fixed tag and checks slot keys against MsbSdk's shared allowed set,
 * logging the result of every check.
 */
package com.welravel.xiaomisdk;

import android.util.Log;

public class AdLogger {

    /**
     * OuNativeAdTest reads the events back by this exact tag, so renaming it breaks those checks.
     */
    private static final String TAG = "AdLogger";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /** Whether the key is among MsbSdk's allowed keys. */
    public static boolean isAllowed(String key) {
        boolean allowed = MsbSdk.getInstance().allowedKeys.contains(key);
        log("isAllowed " + key + ": " + allowed);
        return allowed;
    }
}
