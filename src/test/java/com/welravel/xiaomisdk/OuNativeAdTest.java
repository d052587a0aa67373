/*
 * Drives the OuNativeAd fragment hosted in MyMainActivity, which registers itself in MsbSdk as the
 * host and main activity. Behaviour is read back in two ways: the AdLogger lines that MsbSdk's
 * reportEvent and showNativeAt write, and the child count of the fragment's view. MsbSdk, AdIdPool
 * and the OuNativeAd instance outlive each test, so tearDown restores the rate, the allowed up-pic
 * key and the up-pic ids that tests change.
 */
package com.welravel.xiaomisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.evmevex.buin.activity.MyMainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OuNativeAdTest {
    private final MsbSdk sdk = MsbSdk.getInstance();
    private ActivityController<MyMainActivity> controller;
    private OuNativeAd nativeAd;
    private ViewGroup container;

    /** The game's side: MyMainActivity hosting the fragment. */
    @Before
    public void setUp() {
        // setup runs MyMainActivity's onCreate, so MsbSdk's activity fields point at it before any
        // ad loads.
        controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        nativeAd = OuNativeAd.getInstance();
        // commitNow attaches the fragment synchronously, so getView below already returns its
        // root.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, nativeAd).commitNow();
        container = (ViewGroup) nativeAd.getView();
    }

    @After
    public void tearDown() {
        // Destroying the activity detaches the shared fragment before the next test adds it to a
        // new one.
        controller.pause().stop().destroy();
        // Restores the 50 % split and the allowed up-pic key changed by some tests.
        sdk.nativeConfig.leftPicRate = 50;
        sdk.allowedKeys.add(sdk.upPicConfig.positionKey);
        AdIdPool.getInstance().upPicIds = new String[] {"native_up_pic_1001", "native_up_pic_1002"};
    }

    private static String events() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdLogger")) {
            events.append(item.msg).append('\n');
        }
        return events.toString();
    }

    /**
     * Idling runs the posted load; exactly one child means the ad view was added.
     */
    private void loadAndShow(boolean enableLocation) {
        nativeAd.loadAd(enableLocation);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
    }

    /** Waits past the 1000 ms dismiss timer and runs what it posted. */
    private void waitPastDismissTimer() throws InterruptedException {
        // The dismiss timer runs on real time rather than the emulated clock, so the test sleeps
        // 300 ms past 1000 ms and then runs what the timer posted to the main looper.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedAdShowsThenIsDismissedAfterOneSecondEveryTime() throws Exception {
        // Two rounds show that dismissal repeats on a second load of the same instance.
        for (int load = 0; load < 2; load++) {
            loadAndShow(false);
            assertTrue(events().contains("reportEvent NativeSuccess"));
            assertTrue(events().contains("reportEvent 原生广告曝光"));
            assertTrue(events().contains("reportEvent NativeMimo"));
            waitPastDismissTimer();
            assertEquals("load " + load, 0, container.getChildCount());
        }
    }

    @Test
    public void clickReportsAndDismisses() {
        loadAndShow(false);
        // A click removes the ad at once, without waiting for the timer.
        container.getChildAt(0).performClick();
        assertTrue(events().contains("reportEvent 原生广告点击"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void loadErrorReportsJoinedCodeAndEmptyPoolSkipsLoad() {
        sdk.nativeConfig.leftPicRate = 0;
        // A rate of 0 always picks the up-pic slot, and both of its ids are empty, so the load
        // fails.
        AdIdPool.getInstance().upPicIds = new String[] {"", ""};
        nativeAd.loadAd(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The code is logged with its parts joined by "+": -100, an empty external code, and the
        // message "empty ad id".
        assertTrue(events().contains("reportEvent NativeFailed {errorCode=-100++empty ad id}"));
        assertEquals(0, container.getChildCount());

        // With no ids at all, no load is tried and nothing is shown.
        AdIdPool.getInstance().upPicIds = new String[0];
        nativeAd.loadAd(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void slotFollowsRateAndIdsGoRoundRobin() {
        sdk.nativeConfig.leftPicRate = 0;
        // The map keys are spelled "NaviteType" and "NaviteId"; a rate of 0 picks
        // UP_PIC_DOWN_TEXT.
        assertEquals("UP_PIC_DOWN_TEXT", nativeAd.pickNativeSlot().get("NaviteType"));
        // A rate of 100 always picks the left-pic slot, whose two ids are then taken in turn.
        sdk.nativeConfig.leftPicRate = 100;
        Map<String, String> first = nativeAd.pickNativeSlot();
        String second = nativeAd.pickNativeSlot().get("NaviteId");
        assertEquals("LEFT_PIC_RIGHT_TEXT", first.get("NaviteType"));
        // With two ids, the first and second picks differ and the third wraps back to the first.
        assertNotEquals(first.get("NaviteId"), second);
        assertEquals(first.get("NaviteId"), nativeAd.pickNativeSlot().get("NaviteId"));
    }

    @Test
    public void locationWithAllowedKeyGoesToGameAndStays() throws Exception {
        sdk.nativeConfig.leftPicRate = 0;
        // With location on and the up-pic key allowed, the position goes to showNativeAt and the
        // dismiss timer leaves the ad in place.
        loadAndShow(true);
        assertTrue(events().contains("showNativeAt UP_PIC_DOWN_TEXT"));
        waitPastDismissTimer();
        // Only destroyAd removes an ad whose position was handed to the game.
        assertEquals(1, container.getChildCount());
        nativeAd.destroyAd();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void locationWithKeyNotAllowedIsDismissedLikeWithout() throws Exception {
        sdk.nativeConfig.leftPicRate = 0;
        // Without the allowed key, no position is reported and the timer dismisses the ad as if
        // location were off; tearDown adds the key back.
        sdk.allowedKeys.remove(sdk.upPicConfig.positionKey);
        loadAndShow(true);
        assertFalse(events().contains("showNativeAt"));
        waitPastDismissTimer();
        assertEquals(0, container.getChildCount());
    }
}
