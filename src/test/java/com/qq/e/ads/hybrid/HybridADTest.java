package com.qq.e.ads.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HybridADTest {
    /**
     * A thread-safe list, because the listener runs on the creation thread while the test thread
     * reads.
     */
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final HybridADListener listener = (AdError error) -> errors.add(error.getErrorCode());

    /**
     * Scans every log line under the GDT tag for the exact "HybridAD opens <url>" message.
     */
    private static boolean opened(String url) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GDTLogger.TAG)) {
            if (item.msg.equals("HybridAD opens " + url)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void urlLoadedBeforeInstanceIsReadyReachesIt() throws Exception {
        HybridAD ad = new HybridAD(RuntimeEnvironment.getApplication(), new HybridADSetting(), listener);
        // Called right after construction, before background creation can have finished; the url
        // must still reach the instance once it exists.
        ad.loadUrl("https://example.com/page");
        for (int i = 0; i < 100 && !opened("https://example.com/page"); i++) {
            Thread.sleep(50);
        }
        assertTrue(opened("https://example.com/page"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void failedCreationReportsCodeAndLaterLoadDoesNothing() throws Exception {
        // A null context makes AbstractAD's creation thread report ERROR_NO_CONTEXT, 4001.
        HybridAD ad = new HybridAD(null, new HybridADSetting(), listener);
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
        }
        ad.loadUrl("https://example.com/page");
        // Gives any stray delivery from the later load time to arrive before the checks.
        Thread.sleep(300);
        // Exactly one error: the load after the failed creation reports nothing further and opens
        // nothing.
        assertEquals(List.of(4001), errors);
        assertFalse(opened("https://example.com/page"));
    }
}
