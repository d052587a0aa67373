/*
 * Keeps mutable state shared in one process-wide instance, which the splash, the main activity and
 * the native ad code all read and write. reportEvent and showNativeAt only log through AdLogger,
 * and those log lines are what the tests match against. Because nothing resets this instance,
 * tests that change its fields must restore them.
 */
package com.welravel.xiaomisdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The SDK's shared state: the current activities, the ad settings, events and native positions. */
public class MsbSdk {

    /**
     * Created eagerly when the class loads, so every caller sees the same instance.
     */
    private static final MsbSdk instance = new MsbSdk();

    /** The activity that ads are shown over; set by MsbSdkManager and MyMainActivity. */
    public Activity activity;
    /** The game's activity; OuNativeAd posts its dismissal to it. */
    public Activity mainActivity;

    public final NativeConfig nativeConfig = new NativeConfig();
    /**
     * These two slot configs must stay declared above allowedKeys: instance fields initialize top
     * to bottom, and allowedKeys reads both position keys, "native_left_pic" and "native_up_pic",
     * while it is built.
     */
    public final SlotConfig leftPicConfig = new SlotConfig("native_left_pic");
    public final SlotConfig upPicConfig = new SlotConfig("native_up_pic");
    /** The keys that AdLogger.isAllowed allows. */
    public final Set<String> allowedKeys =
            new HashSet<>(Arrays.asList(leftPicConfig.positionKey, upPicConfig.positionKey));

    public static class NativeConfig {
        /** Percent of native loads that take the left-pic slot; the rest take up-pic. */
        public int leftPicRate = 50;
    }

    /**
     * The constructor is package-private, so only code in com.welravel.xiaomisdk creates slot
     * configs. positionKey stays mutable, but allowedKeys keeps the value it had at construction.
     */
    public static class SlotConfig {
        public String positionKey;

        SlotConfig(String positionKey) {
            this.positionKey = positionKey;
        }
    }

    public static MsbSdk getInstance() {
        return instance;
    }

    /**
     * Only the event name and the params map's toString are logged; activity and extra are
     * ignored. One failure entry, for example, logs as "reportEvent NativeFailed {errorCode=...}".
     */
    public void reportEvent(Activity activity, String event, HashMap<String, Object> params, Object extra) {
        AdLogger.log("reportEvent " + event + " " + params);
    }

    /** Hands the window position of a native ad in the given slot on to the game. */
    public void showNativeAt(String slot, int x, int y) {
        // Logs "showNativeAt <slot> x,y". OuNativeAdTest looks for this line to tell whether a
        // position was handed on.
        AdLogger.log("showNativeAt " + slot + " " + x + "," + y);
    }
}
