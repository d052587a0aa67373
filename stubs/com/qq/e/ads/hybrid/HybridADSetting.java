/* Stand-in for Tencent's GDT ad SDK (not served): the settings of a hybrid ad. */
package com.qq.e.ads.hybrid;

public class HybridADSetting {
}
