/* Stand-in for Tencent's GDT ad SDK (not served): turns an internal error code into an AdError. */
package com.qq.e.comm.util;

import com.qq.e.ads.AbstractAD;

public class AdErrorConvertor {

    public static AdError formatErrorCode(int code) {
        switch (code) {
            case 2001:
                return new AdError(code, "ad instance not initialized");
            case AbstractAD.ERROR_NO_CONTEXT:
                return new AdError(code, "no context");
            default:
                return new AdError(code, "internal error");
        }
    }
}
