/*
 * Starts the splash ad. It records the activity as MsbSdk's current ad host, creates the mediation
 * splash for the pooled splash id, initializes it, then loads it with a listener that maps each
 * SDK event one-to-one onto the SplashCallback.
 */
package org.msb.xiaomisdk;

import android.app.Activity;

import com.welravel.xiaomisdk.AdIdPool;
import com.welravel.xiaomisdk.MsbSdk;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splash.MMAdSplash;

public class MsbSdkManager {

    /** Loads the splash ad over the activity and forwards what it does to the callback. */
    public static void showSplashAd(final SplashCallback callback, Activity activity) {
        // Set before loading, so anything that reads MsbSdk.activity while the splash runs sees
        // the splash activity; MyMainActivity overwrites it later.
        MsbSdk.getInstance().activity = activity;
        MMAdSplash splashAd = new MMAdSplash(activity, AdIdPool.getInstance().splashId);
        // onCreate must come before load; in the MMAdSplash shown, load posts through a handler
        // that only onCreate creates.
        splashAd.onCreate();
        splashAd.load(new MMAdConfig(), new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.adShow();
            }

            @Override
            public void onAdClicked() {
                callback.adClick();
            }

            @Override
            public void onAdDismissed() {
                callback.adDismissed();
            }

            @Override
            public void onError(MMAdError error) {
                // The error's code and message are dropped; the callback only learns that the load
                // failed.
                callback.adFailed();
            }
        });
    }
}
