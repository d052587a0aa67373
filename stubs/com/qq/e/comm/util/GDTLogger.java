/* Stand-in for Tencent's GDT ad SDK (not served): its log. */
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static final String TAG = "gdt_ad_mob";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
