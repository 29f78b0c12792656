/*
 * Checks showVideoAd against VASTPlayer, whose getLastPlayed lets a test reach the player last
 * used and click or close it. A ready ad that is shown must report its events in order and then
 * allow a new load. A failed, early or disabled show must not leave the ad stuck.
 */
package com.zalteza.zapr.videosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.vast.VASTPlayer;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoAdTest extends AdTestSupport {

    @Test
    public void showPlaysTheAdAndReportsTheViewersActions() throws Exception {
        startAdServer(null);
        ZaprVideoAd videoAd = newVideoAd();
        videoAd.loadAd();
        waitForCallback("onAdReady");
        videoAd.showVideoAd();
        waitForCallback("onVideoAdFinished");
        // The click and close come after the video finished, which is why onVideoAdClicked follows
        // onVideoAdFinished in the expected list.
        VASTPlayer.getLastPlayed().click();
        VASTPlayer.getLastPlayed().close();
        waitForCallback("onVideoPlayerClosed");

        assertEquals(Arrays.asList("onResponseReceived", "onAdReady", "onVideoAdStarted", "onVideoAdFinished",
                "onVideoAdClicked", "onVideoPlayerClosed"), callbacks);
        // Once the player is closed the ad no longer counts as loaded, so a new loadAd reaches the
        // server a second time.
        videoAd.loadAd();
        waitFor(() -> adServer.adRequests.size() == 2);
    }

    @Test
    public void playerErrorIsMappedAndAllowsANewLoad() throws Exception {
        startAdServer(null);
        // With pre-caching off, this adm is not checked at load. The failure shows up at
        // showVideoAd as 1006, and the next loadAd must still send a request.
        adServer.answerAdRequestsWith("application/json", "{\"adm\": \"not a VAST document\"}");
        ZaprVideoAd videoAd = newVideoAd();
        videoAd.setPreCachingEnabled(false);
        videoAd.loadAd();
        waitForCallback("onResponseReceived");
        videoAd.showVideoAd();
        waitForCallback("onVideoAdError:1006");

        videoAd.loadAd();
        waitFor(() -> adServer.adRequests.size() == 2);
    }

    @Test
    public void showBeforeTheAdIsReadyPlaysNothing() throws Exception {
        // Keeping the last player lets the test see that no new one was used.
        VASTPlayer lastPlayed = VASTPlayer.getLastPlayed();
        newVideoAd().showVideoAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(lastPlayed, VASTPlayer.getLastPlayed());
        assertEquals(0, callbacks.size());
    }

    @Test
    public void disabledPlayerPlaysNothingAndLetsLoadAdRunAgain() throws Exception {
        startAdServer(null);
        VASTPlayer lastPlayed = VASTPlayer.getLastPlayed();
        ZaprVideoAd videoAd = newVideoAd();
        // With the player disabled, showVideoAd plays nothing, yet the ad no longer counts as
        // loaded: the next loadAd sends a second request and gives no adAlreadyLoaded.
        videoAd.disableZaprVastAdPlayer(true);
        videoAd.loadAd();
        waitForCallback("onAdReady");
        videoAd.showVideoAd();
        videoAd.loadAd();
        waitFor(() -> adServer.adRequests.size() == 2);

        assertSame(lastPlayed, VASTPlayer.getLastPlayed());
        assertEquals(-1, callbacks.indexOf("adAlreadyLoaded"));
    }

    @Test
    public void withoutAListenerTheAdIsShownOnceCached() throws Exception {
        startAdServer(null);
        VASTPlayer lastPlayed = VASTPlayer.getLastPlayed();
        // No listener is set, so nothing receives onAdReady. The ad is expected to be shown by
        // itself once its video is cached.
        ZaprVideoAd videoAd = new ZaprVideoAd(app);
        videoAd.setAdUnitId("unit-1");
        videoAd.loadAd();

        waitFor(() -> VASTPlayer.getLastPlayed() != lastPlayed);
        assertNotSame(lastPlayed, VASTPlayer.getLastPlayed());
    }
}
