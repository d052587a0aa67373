/* Stand-in for Tencent's GDT ad SDK (not served): a hybrid ad instance. */
package com.qq.e.comm.pi;

public interface HADI {
    void loadUrl(String url);
}
