/*
 * Runs ZiceSplashActivity under Robolectric against a local HTTP server. The default ProxySelector
 * routes requests to that server, so the app's config request for zice_media_1001.json is answered
 * locally. Each test sets configStatus, configBody or answerHeld before launching to shape the
 * answer. The usual flow is: set up the activity, wait for the answer and run what the app posted
 * with it, then advance the emulated clock by the stub splash's show time so the ad ends and the
 * splash screen appears. The tests then check the views.
 */
package com.evmevex.buin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.ffxiaomi.sdk.R;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.ad.mediation.splash.MMAdSplash;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZiceSplashActivityTest {
    private HttpServer configServer;
    private ProxySelector defaultProxy;
    /**
     * Counted down once, after the first answer is fully written; later answers count down a latch
     * already at zero, which does nothing.
     */
    private final CountDownLatch configServed = new CountDownLatch(1);
    /**
     * A count of zero lets the handler answer at once. A test replaces it with a count of one to
     * hold the answer until it counts down. The field is volatile because the server thread reads
     * it.
     */
    private volatile CountDownLatch answerHeld = new CountDownLatch(0);
    private volatile int configStatus = 200;
    /**
     * Shows the card with COPY_RIGHT "A" and COPY_RIGHT_NO "B"; configShowsCopyRightInCard expects
     * them joined as "A  B".
     */
    private volatile String configBody = "{\"SHOW_COPY_RIGHT\":true,\"COPY_RIGHT\":\"A\",\"COPY_RIGHT_NO\":\"B\"}";

    /** Serves the config as the proxy that config.splash.example is pointed at. */
    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        configServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        configServer.createContext("/v1/zice_media_1001.json", exchange -> {
            try {
                // Blocks the server's handler thread until the test releases answerHeld, so the
                // test can make the answer arrive after the views exist.
                answerHeld.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            byte[] body = configBody.getBytes(StandardCharsets.UTF_8);
            // The length is sent in the headers, so the client reads exactly body.length bytes;
            // close completes the exchange.
            exchange.sendResponseHeaders(configStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted down only after close, so a waiting test wakes once the whole answer has
            // been sent.
            configServed.countDown();
        });
        configServer.start();
        // Saved so tearDown can restore it.
        defaultProxy = ProxySelector.getDefault();
        // ProxySelector.of returns this server as an HTTP proxy for every URI, so the config host
        // needs no real network access.
        ProxySelector.setDefault(ProxySelector.of(configServer.getAddress()));
    }

    @After
    public void tearDown() {
        // Restores the previous selector so later test classes in the same JVM are not routed to a
        // stopped server.
        ProxySelector.setDefault(defaultProxy);
        configServer.stop(0);
    }

    /** Waits for the config server's answer and runs what the app posted with it. */
    private void awaitConfigAnswer() throws Exception {
        assertTrue(configServed.await(5, TimeUnit.SECONDS));
        // The app parses the answer and posts its result to the main looper from another thread.
        // This fixed 300 ms wait gives that post time to arrive before the idle below runs it.
        Thread.sleep(300);
        // Runs everything posted to the main looper up to the current emulated time, including the
        // config result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the splash, lets the config answer and then the ad end, and returns the copyright view. */
    private TextView launchThroughAd(ActivityController<ZiceSplashActivity> controller) throws Exception {
        controller.setup();
        awaitConfigAnswer();
        // The stub splash dismisses itself 3000 ms after showing, so advancing by SHOW_MILLIS ends
        // the ad and brings up the splash screen.
        ShadowLooper.idleMainLooper(MMAdSplash.SHOW_MILLIS, TimeUnit.MILLISECONDS);
        return controller.get().findViewById(R.id.splash_game_copyright);
    }

    @Test
    public void launcherShowsSplashAfterAdThenOpensMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher entry must resolve to the splash activity; this checks the package's launch
        // intent.
        assertEquals(ZiceSplashActivity.class.getName(), launch.getComponent().getClassName());
        // An empty object has no SHOW_COPY_RIGHT flag, so the card stays hidden.
        configBody = "{}";
        ActivityController<ZiceSplashActivity> controller =
                Robolectric.buildActivity(ZiceSplashActivity.class, launch);
        assertCardHidden(launchThroughAd(controller));
        ZiceSplashActivity activity = controller.get();

        ImageView image = activity.findViewById(R.id.splash_image);
        assertEquals(R.drawable.zice_splash, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The back key is consumed while the splash shows, so it does not leave the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // After the ad ends, the splash waits exactly 2600 ms. At 2599 ms nothing has started; one
        // more millisecond starts MyMainActivity.
        ShadowLooper.idleMainLooper(2599, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The same activity is queried again; getNextStartedActivity returns the started intent
        // once, and it is still pending because the earlier call returned null.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(MyMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself once the main screen starts.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void broughtToFrontLaunchFinishesAtOnce() {
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create runs, so the finish happens inside onCreate when the intent carries
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT.
        ZiceSplashActivity activity = Robolectric.buildActivity(ZiceSplashActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adEndingWhilePausedOpensSplashAtNextResume() {
        ActivityController<ZiceSplashActivity> controller =
                Robolectric.buildActivity(ZiceSplashActivity.class).setup().pause();
        // The ad ends while the activity is paused, and the splash layout is not built then.
        ShadowLooper.idleMainLooper(MMAdSplash.SHOW_MILLIS, TimeUnit.MILLISECONDS);
        assertNull(controller.get().findViewById(R.id.splash_root));
        // Resuming builds the splash layout that the paused dismissal deferred.
        controller.resume();
        assertNotNull(controller.get().findViewById(R.id.splash_root));
    }

    @Test
    public void configShowsCopyRightInCard() throws Exception {
        TextView copyright = launchThroughAd(Robolectric.buildActivity(ZiceSplashActivity.class));
        // COPY_RIGHT and COPY_RIGHT_NO are joined by two spaces.
        assertEquals("A  B", copyright.getText().toString());
        assertEquals(View.VISIBLE, copyright.getVisibility());
        assertEquals(View.VISIBLE, ((View) copyright.getParent()).getVisibility());
    }

    @Test
    public void copyRightNoAloneArrivingAfterViewsIsShownWithoutSeparator() throws Exception {
        // A COPY_RIGHT of a single space counts as absent, so only "B" shows, without the
        // two-space separator.
        configBody = "{\"SHOW_COPY_RIGHT\":true,\"COPY_RIGHT\":\" \",\"COPY_RIGHT_NO\":\"B\"}";
        // Holds the answer so it arrives after the splash views already exist.
        answerHeld = new CountDownLatch(1);
        ZiceSplashActivity activity = Robolectric.buildActivity(ZiceSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(MMAdSplash.SHOW_MILLIS, TimeUnit.MILLISECONDS);
        TextView copyright = activity.findViewById(R.id.splash_game_copyright);
        // Before any config arrives, the card is hidden with empty text.
        assertCardHidden(copyright);
        answerHeld.countDown();
        awaitConfigAnswer();
        // The late answer fills the same TextView found earlier, so an answer arriving after
        // layout updates the existing views in place.
        assertEquals("B", copyright.getText().toString());
        assertEquals(View.VISIBLE, ((View) copyright.getParent()).getVisibility());
    }

    private static void assertCardHidden(TextView copyright) {
        assertEquals("", copyright.getText().toString());
        assertEquals(View.GONE, ((View) copyright.getParent()).getVisibility());
    }

    @Test
    public void falseFlagShowsNothing() throws Exception {
        // A false flag hides the card even when both texts are present.
        configBody = "{\"SHOW_COPY_RIGHT\":false,\"COPY_RIGHT\":\"A\",\"COPY_RIGHT_NO\":\"B\"}";
        assertCardHidden(launchThroughAd(Robolectric.buildActivity(ZiceSplashActivity.class)));
    }

    @Test
    public void serverErrorShowsNothing() throws Exception {
        configStatus = 500;
        // With status 500 and the default body that would show the card, the card stays hidden, so
        // the status alone decides.
        assertCardHidden(launchThroughAd(Robolectric.buildActivity(ZiceSplashActivity.class)));
    }

    @Test
    public void landscapeChangeReusesViewsWithLandscapeImageAndOneLine() throws Exception {
        ActivityController<ZiceSplashActivity> controller = Robolectric.buildActivity(ZiceSplashActivity.class);
        TextView copyright = launchThroughAd(controller);
        ImageView image = controller.get().findViewById(R.id.splash_image);

        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        // Robolectric recreates the activity unless it handles the change itself; the identity
        // check below tells which happened.
        controller.configurationChange(landscape);

        assertTrue(ScreenUtils.isLandscape());
        // The ImageView is the same instance, so the activity was not recreated and updated its
        // existing views.
        assertTrue(image == controller.get().findViewById(R.id.splash_image));
        assertEquals(R.drawable.zice_splash_land, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(1, copyright.getMaxLines());
        // The width cap is 42 % of the screen width, truncated by the int cast: a width of 800 px
        // gives 336.
        assertEquals((int) (ScreenUtils.getScreenWidth() * 0.42f), copyright.getMaxWidth());
        Guideline guide = controller.get().findViewById(R.id.splash_bottom_guideline);
        // A guide percent of 1 puts the bottom guideline at the very bottom in landscape.
        assertEquals(1f, ((ConstraintLayout.LayoutParams) guide.getLayoutParams()).guidePercent, 0f);
    }
}
