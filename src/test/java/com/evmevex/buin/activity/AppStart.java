package com.evmevex.buin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.ffxiaomi.sdk.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user would, under Robolectric: the launcher activity, through the splash ad
 * and the splash screen, to the main screen, printing the app's log and what the screen shows.
 * The README's start command runs it beside the config stand-in; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to standard output, so the app's log appears in the run's
        // console.
        ShadowLog.stream = System.out;
        // blankj Utils is given the application before the splash is built.
        Utils.init(RuntimeEnvironment.getApplication());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<ZiceSplashActivity> splash =
                Robolectric.buildActivity(ZiceSplashActivity.class, launch).setup();
        Intent next = null;
        // The clock runs as fast as the wall clock, so the config answer arrives as it would.
        for (int millis = 0; millis < 15000 && next == null; millis += 100) {
            // Sleeping in real time and then advancing the main looper by the same 100 ms keeps
            // the emulated clock in step with background work, such as the network answer, that
            // runs on real time.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Stays null until the splash starts an activity; the first non-null value ends the
            // loop.
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        TextView copyright = splash.get().findViewById(R.id.splash_game_copyright);
        boolean cardShown = ((View) copyright.getParent()).getVisibility() == View.VISIBLE;
        System.out.println("Screen: the splash image, with the copyright card "
                + (cardShown ? "'" + copyright.getText() + "'" : "hidden"));
        System.out.println("Started: " + next.getComponent().getClassName());
        // Building the main screen from the exact intent the splash started carries over any
        // extras it set.
        Robolectric.buildActivity(MyMainActivity.class, next).setup();
    }
}
