package com.zalteza.zapr.videosdk.example;

import com.zalteza.zapr.videosdk.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.vast.VASTPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app against the ad server stand-in and prints its callbacks:
 * mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun extends AdTestSupport {

    private boolean logged(String callback) {
        return ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(log -> log.msg.equals(callback));
    }

    @Test
    public void run() throws Exception {
        startAdServer(null);
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        waitFor(() -> logged("onVideoAdFinished"));
        // The viewer closes the stand-in player once the ad has finished.
        VASTPlayer.getLastPlayed().close();
        waitFor(() -> logged("onVideoPlayerClosed"));
        activity.destroy();

        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            System.out.println(log.msg);
        }
    }
}
