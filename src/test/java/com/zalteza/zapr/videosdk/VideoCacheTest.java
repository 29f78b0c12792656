/*
 * Checks the video cache: the download at load or at cacheVideoAd, the rows AdCacheHelper keeps,
 * the VAST XML rewritten to point at the local file, and the trimming done by destroy. Files are
 * looked up in the app's private z_ads_cache directory. cacheEntries opens a new helper on each
 * call and closes it, so each call reads what the SDK has committed.
 */
package com.zalteza.zapr.videosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalteza.zapr.videosdk.util.AdCacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest extends AdTestSupport {

    private File cacheDir() {
        return app.getDir("z_ads_cache", Context.MODE_PRIVATE);
    }

    private LinkedHashMap<String, Long> cacheEntries() {
        AdCacheHelper cacheHelper = new AdCacheHelper(app);
        LinkedHashMap<String, Long> entries = cacheHelper.getAllCacheEntries();
        cacheHelper.close();
        return entries;
    }

    @Test
    public void preCachingStoresTheVideoAndPointsTheXmlAtIt() throws Exception {
        startAdServer(null);
        newVideoAd().loadAd();
        waitForCallback("onAdReady");

        File[] cached = cacheDir().listFiles();
        assertEquals(1, cached.length);
        // The test expects the whole video served by the AdServerStub: 40 × 1024 = 40960 bytes.
        assertEquals(40 * 1024, cached[0].length());
        assertTrue(cacheEntries().containsKey(cached[0].getAbsolutePath()));
        // The local path must appear as an element's text, and no server URL may be left in the
        // XML.
        assertTrue(readyXml.contains(">" + cached[0].getAbsolutePath() + "<"));
        assertFalse(readyXml.contains(adServer.getBaseUrl()));
    }

    @Test
    public void cacheVideoAdCachesWhenPreCachingIsOff() throws Exception {
        startAdServer(null);
        ZaprVideoAd videoAd = newVideoAd();
        videoAd.setPreCachingEnabled(false);
        videoAd.loadAd();
        waitForCallback("onResponseReceived");
        assertEquals(0, cacheDir().listFiles().length);

        videoAd.cacheVideoAd();
        waitForCallback("onAdReady");
        assertEquals(1, cacheEntries().size());
        assertTrue(readyXml.contains(cacheDir().getAbsolutePath()));
    }

    @Test
    public void failedDownloadIsReportedAndLeavesNoFile() throws Exception {
        startAdServer(null);
        ZaprVideoAd videoAd = newVideoAd();
        videoAd.setPreCachingEnabled(false);
        videoAd.loadAd();
        waitForCallback("onResponseReceived");
        adServer.stop();
        // The server stops after the response, so the download fails with 1014, leaving no partial
        // file and no row.
        videoAd.cacheVideoAd();
        waitForCallback("onVideoAdError:1014");

        assertEquals(0, cacheDir().listFiles().length);
        assertTrue(cacheEntries().isEmpty());
    }

    @Test
    public void admThatIsNotVastIsAParseError() throws Exception {
        startAdServer(null);
        // An adm that is not VAST is rejected while pre-caching, giving 1006 and no onAdReady.
        adServer.answerAdRequestsWith("application/json", "{\"adm\": \"<html>no ad</html>\"}");
        newVideoAd().loadAd();
        waitForCallback("onVideoAdError:1006");

        assertFalse(callbacks.contains("onAdReady"));
    }

    @Test
    public void destroyKeepsTheNewestFilesUpToTheCacheSize() throws Exception {
        AdCacheHelper cacheHelper = new AdCacheHelper(app);
        List<File> files = new ArrayList<>();
        // Nine empty files get times 1000 to 1008, so video-8 is newest and video-0 oldest.
        for (int i = 0; i < 9; i++) {
            File file = new File(cacheDir(), "video-" + i);
            new FileOutputStream(file).close();
            files.add(file);
            cacheHelper.updateCacheEntry(file.getAbsolutePath(), 1000L + i);
        }
        cacheHelper.close();

        // destroy keeps the 7 newest: video-2 to video-8 stay, and video-0 and video-1 go, both
        // from disk and from the table.
        new ZaprVideoAd(app).destroy();

        assertEquals(Arrays.asList(false, false, true, true, true, true, true, true, true),
                Arrays.asList(files.stream().map(File::exists).toArray()));
        assertEquals(7, cacheEntries().size());
        assertFalse(cacheEntries().containsKey(files.get(1).getAbsolutePath()));
    }
}
