/* Stand-in for Tencent's GDT ad SDK (not served): creates the ad instances. */
package com.qq.e.comm.pi;

import android.util.Log;

import com.qq.e.ads.hybrid.HybridADListener;
import com.qq.e.ads.hybrid.HybridADSetting;
import com.qq.e.comm.util.GDTLogger;

public class POFactory {

    /** A hybrid ad instance that opens a url by logging it; no page is rendered. */
    public HADI getHybridAD(HybridADSetting setting, HybridADListener listener) {
        return new HADI() {
            @Override
            public void loadUrl(String url) {
                Log.i(GDTLogger.TAG, "HybridAD opens " + url);
            }
        };
    }
}
