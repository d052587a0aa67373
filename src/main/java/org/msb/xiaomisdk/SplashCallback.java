/*
 * Receives the splash ad's show, failure, click and dismissal, each without any detail.
 */
package org.msb.xiaomisdk;

/** What MsbSdkManager.showSplashAd reports of the splash ad. */
public interface SplashCallback {
    void adShow();

    void adFailed();

    void adClick();

    void adDismissed();
}
