/* Stand-in for Tencent's GDT ad SDK (not served): what a hybrid ad reports. */
package com.qq.e.ads.hybrid;

import com.qq.e.comm.util.AdError;

public interface HybridADListener {
    void onError(AdError error);
}
