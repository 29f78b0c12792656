/*
 * Checks that making a ZaprVideoAd hooks the default uncaught-exception handler. A crash on
 * another thread must be logged as an error under the ZaprEvents tag and still be passed on to the
 * handler that was in place before.
 */
package com.zalteza.zapr.videosdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest extends AdTestSupport {

    @Test
    public void uncaughtExceptionIsLoggedAndReachesTheEarlierHandler() throws Exception {
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> reached = new AtomicReference<>();
        // This handler is set before the ZaprVideoAd is made, because the test expects the SDK to
        // pass crashes on to the handler it finds at that point.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> reached.set(throwable));
        try {
            new ZaprVideoAd(app);
            RuntimeException crash = new IllegalStateException("app crashed");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();

            assertSame(crash, reached.get());
            assertTrue(ShadowLog.getLogsForTag("ZaprEvents").stream().anyMatch(log -> log.type == android.util.Log.ERROR
                    && log.msg.contains("uncaught_exception") && log.msg.contains("IllegalStateException: app crashed")));
        } finally {
            // Restores the runner's handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
    }
}
