/*
 * Checks how the settings the SDK fetches from the server change loadAd. Each test hands settings
 * JSON to the AdServerStub and waits until BaseSettingsManager holds them. It then loads an ad and
 * checks where the request went and what it carried.
 */
package com.zalteza.zapr.videosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest extends AdTestSupport {

    /**
     * Makes a ZaprVideoAd once the settings from the ad server stand-in are stored
     */
    private ZaprVideoAd newVideoAdWithSettings(String settingsJson) throws Exception {
        startAdServer(settingsJson);
        ZaprVideoAd videoAd = newVideoAd();
        // The ad is made first and the test waits for the settings, so the loadAd that follows
        // already sees them.
        waitFor(() -> BaseSettingsManager.getInstance(app).getAdsSettings() != null);
        return videoAd;
    }

    @Test
    public void blockedAdUnitSendsNoRequest() throws Exception {
        // requestStatus 0 on unit-1 blocks its requests: none is sent, and an "Ad request is
        // blocked" line is logged.
        ZaprVideoAd videoAd = newVideoAdWithSettings("{\"adUnits\": [{\"id\": \"unit-1\", \"requestStatus\": 0}]}");
        videoAd.loadAd();
        // One idle runs anything loadAd posted before the test checks that nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(adServer.adRequests.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ZaprVideoAd").stream().anyMatch(log -> log.msg.startsWith("Ad request is blocked")));
    }

    @Test
    public void adUnitSettingsSetTestModeAndTheAdServer() throws Exception {
        AdServerStub unitAdServer = new AdServerStub(null);
        try {
            // Only the entry with id unit-1 decides here. Its requestStatus 2 turns on test mode,
            // and its adServerUrl sends the request to unitAdServer instead of the default server,
            // whatever the top-level status and the other unit say.
            ZaprVideoAd videoAd = newVideoAdWithSettings("{\"requestStatus\": 1, \"adUnits\": [{\"id\": \"other\", \"requestStatus\": 1},"
                    + " {\"id\": \"unit-1\", \"requestStatus\": 2, \"adServerUrl\": \"" + unitAdServer.getAdUrl() + "\"}]}");
            videoAd.loadAd();
            waitForCallback("onAdReady");

            assertTrue(adServer.adRequests.isEmpty());
            assertEquals(1, unitAdServer.adRequests.get(0).getInt("test"));
            assertEquals(unitAdServer.getAdUrl(), videoAd.getAdServerUrl());
        } finally {
            // The @After stops only adServer, so this second server is stopped here.
            unitAdServer.stop();
        }
    }

    @Test
    public void videoSettingsBlockSkippableAdsAndTurnOffPreCaching() throws Exception {
        ZaprVideoAd videoAd = newVideoAdWithSettings("{\"enableSkippableAds\": true, \"isPreCachingEnabled\": false}");
        videoAd.loadAd();
        waitForCallback("onResponseReceived");
        // The extra idle gives a posted onAdReady the chance to run before the test checks that it
        // never came.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject video = adServer.adRequests.get(0).getJSONArray("imp").getJSONObject(0).getJSONObject("video");
        assertEquals("[16]", video.getJSONArray("battr").toString());
        assertFalse(videoAd.isPreCachingEnabled());
        assertFalse(callbacks.contains("onAdReady"));
    }
}
