/*
 * Tests how loadAd builds and sends the ad request and how it reacts to refusals and failures.
 * Each test starts an AdServerStub, loads an ad and waits for a callback. It then checks the
 * requests that reached the server, the callbacks in order, or the log. Errors show as
 * onVideoAdError with a code, and blocks as adRequestBlocked with the seconds of the block.
 */
package com.zalteza.zapr.videosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoadAdTest extends AdTestSupport {

    @Test
    public void requestCarriesTheAppsSettingsAndTheDevice() throws Exception {
        startAdServer(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(12.97);
        location.setLongitude(77.59);
        // Setting the location 90_500 ms in the past makes it half a second older than 90 s when
        // set. The asserted loc_age of 90 is checked against that.
        location.setTime(System.currentTimeMillis() - 90_500);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        ZaprVideoAd videoAd = newVideoAd();
        UserInfo userInfo = new UserInfo();
        userInfo.setGender("F");
        userInfo.setYob(1990);
        videoAd.setUserInfo(userInfo);
        videoAd.setMinDuration(5);
        videoAd.setMaxDuration(15);
        videoAd.setTestModeEnabled(true);
        // With pre-caching off, the test only waits for onResponseReceived, since no video
        // download is needed to read the request.
        videoAd.setPreCachingEnabled(false);
        videoAd.loadAd();
        waitForCallback("onResponseReceived");

        JSONObject request = adServer.adRequests.get(0);
        assertEquals("unit-1", request.getJSONObject("ext").getString("adunitid"));
        assertEquals(1, request.getInt("test"));
        assertEquals("F", request.getJSONObject("user").getString("gender"));
        assertEquals(1990, request.getJSONObject("user").getInt("yob"));
        JSONObject video = request.getJSONArray("imp").getJSONObject(0).getJSONObject("video");
        assertEquals(5, video.getInt("minduration"));
        assertEquals(15, video.getInt("maxduration"));
        JSONObject device = request.getJSONObject("device");
        // 36 characters is the text length of a UUID, and 40 the length of a SHA-1 digest in hex.
        // Only lengths are checked, not values.
        assertEquals(36, device.getString("ifa").length());
        assertEquals(40, device.getString("dpidsha1").length());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, device.getInt("w"));
        JSONObject geo = device.getJSONObject("geo");
        assertEquals(12.97, geo.getDouble("lat"), 0);
        assertEquals(77.59, geo.getDouble("lon"), 0);
        assertEquals(90, geo.getJSONObject("ext").getLong("loc_age"));
        assertEquals(app.getPackageName(), request.getJSONObject("app").getString("bundle"));
        assertTrue(response.adm.startsWith("<VAST") && response.adm.contains(adServer.getBaseUrl() + "/video/short.mp4"));
    }

    @Test
    public void withoutAdUnitIdNoRequestIsSent() throws Exception {
        startAdServer(null);
        ZaprVideoAd videoAd = new ZaprVideoAd(app);
        videoAd.setZaprVideoAdEventListener(this);
        videoAd.loadAd();

        // The error comes at once, with no wait, and nothing reaches the server.
        assertEquals(Arrays.asList("onVideoAdError:1004"), callbacks);
        assertTrue(adServer.adRequests.isEmpty());
    }

    @Test
    public void secondLoadWhileAnAdIsLoadedIsRefused() throws Exception {
        startAdServer(null);
        ZaprVideoAd videoAd = newVideoAd();
        videoAd.loadAd();
        waitForCallback("onAdReady");
        // This call is made while the first ad is ready. It only yields adAlreadyLoaded and sends
        // no second request.
        videoAd.loadAd();

        assertEquals(Arrays.asList("onResponseReceived", "onAdReady", "adAlreadyLoaded"), callbacks);
        assertEquals(1, adServer.adRequests.size());
    }

    @Test
    @Config(shadows = ShadowLateAdvertisingIdClient.class)
    public void loadWithoutPlayServicesLeavesTheNextLoadFree() throws Exception {
        startAdServer(null);
        // With Play Services failing, the first load sends nothing. The second load, made once the
        // id is available, must still go through, so the failed lookup must not keep the ad from
        // loading again.
        ShadowLateAdvertisingIdClient.available = false;
        ZaprVideoAd videoAd = newVideoAd();
        videoAd.loadAd();
        // AsyncTasks run one after another: once this one is done, the id lookup has finished too
        AsyncTask<Void, Void, Void> afterLookup = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };
        afterLookup.execute();
        waitFor(() -> afterLookup.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(adServer.adRequests.isEmpty());

        ShadowLateAdvertisingIdClient.available = true;
        videoAd.loadAd();
        waitForCallback("onResponseReceived");
        assertEquals(1, adServer.adRequests.size());
    }

    /**
     * Google Play Services that cannot answer until the test lets it
     */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowLateAdvertisingIdClient {
        /**
         * Volatile because the test thread writes it and the id lookup reads it on an AsyncTask's
         * background thread.
         */
        static volatile boolean available;

        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
            if (!available) {
                throw new GooglePlayServicesNotAvailableException(1);
            }
            return new AdvertisingIdClient.Info("late-advertising-id", false);
        }
    }

    @Test
    public void noAdBlocksRequestsForTheNextAdRequestTime() throws Exception {
        startAdServer(null);
        ZaprVideoAd videoAd = newVideoAd();
        // The test expects max duration 5 to get no ad from the AdServerStub, giving a 10 s block
        // reported before error 1001. The second loadAd then sends no request and adds no
        // callback, only the log line checked below.
        videoAd.setMaxDuration(5);
        videoAd.loadAd();
        waitForCallback("onVideoAdError:1001");
        videoAd.loadAd();

        assertEquals(Arrays.asList("adRequestBlocked:10", "onVideoAdError:1001"), callbacks);
        assertEquals(1, adServer.adRequests.size());
        assertTrue(ShadowLog.getLogsForTag("ZaprVideoAd").stream().anyMatch(log -> log.msg.startsWith("Try requesting for video ad after")));
    }

    @Test
    public void answerThatIsNotJsonIsAnInvalidResponse() throws Exception {
        startAdServer(null);
        // An HTML body is not a JSON object, so VideoAdResponseParser returns null and the load
        // ends in error 1005.
        adServer.answerAdRequestsWith("text/html", "<html></html>");
        newVideoAd().loadAd();
        waitForCallback("onVideoAdError:1005");
    }

    @Test
    public void networkFailureBlocksForTheNetworkErrorTime() throws Exception {
        startAdServer(null);
        // Stopping the server before the load makes the connection fail, giving a 3 s block and
        // then error 1002.
        adServer.stop();
        newVideoAd().loadAd();
        waitForCallback("onVideoAdError:1002");

        assertEquals(Arrays.asList("adRequestBlocked:3", "onVideoAdError:1002"), callbacks);
    }

    @Test
    public void errorStatusIsANetworkFailure() throws Exception {
        startAdServer(null);
        // Deleting the properties file leaves the URL set on the ad in use. It points at a path
        // this test expects to answer with an error status, which must also give 1002.
        new File(app.getExternalFilesDir(null), "zapr.properties").delete();
        ZaprVideoAd videoAd = newVideoAd();
        videoAd.setAdServerUrl(adServer.getBaseUrl() + "/video/none.mp4");
        videoAd.loadAd();
        waitForCallback("onVideoAdError:1002");
    }

    @Test
    public void onDevicePropertiesSetServerTestModeAndLogLevel() throws Exception {
        // The extra lines turn on server test mode and debug logging. The request must carry test
        // 1 without setTestModeEnabled, and an "ad_request sent" event must be logged.
        startAdServer(null, "test_ads=true", "log_level=debug");
        newVideoAd().loadAd();
        waitForCallback("onAdReady");

        assertEquals(1, adServer.adRequests.get(0).getInt("test"));
        assertEquals(Log.LOG_LEVEL.debug, Log.getLogLevel());
        assertTrue(ShadowLog.getLogsForTag("ZaprEvents").stream().anyMatch(log -> log.msg.contains("\"action\":\"ad_request sent\"")));
    }
}
