/*
 * Declares the ad entry points as native methods, with the singleton itself obtained natively as
 * well.
 */
package com.telrorix;

import com.duckgame.Xd6066q3u;

public class AdsManager {
    long lastTimeMillis = 0L;
    private static AdsManager instance;
    public static native AdsManager getInstance();
    public native void Init();
    public native boolean isShowExtraAds();
    public native void showRewardAdCall(IAdCallBack adCallBack);
    public native void showExtraAdCall(String adId, IAdCallBack adCallBack);
    public native void showRewardAd();
    public native void showExtraAd();
    public native void showExtraAd(String s);
    public native void showNullAd();
    public native void showToast(String s);
    public static native void callToast(String s);
    static {
        // A static initializer runs before any static native method here can be called, so this
        // setup step always precedes them.
        Xd6066q3u.xf2f7yu19ghg0yclasses2bivzFLn(0);
    }
}
