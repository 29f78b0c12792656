/*
 * Gives each test fresh SDK state and a record of what the SDK calls back. resetProcessState
 * clears three singletons before each test. startAdServer starts an AdServerStub and writes its
 * URLs into the properties file the SDK reads, and newVideoAd wires an ad to this class as both
 * listeners. waitFor drives the main looper until a condition holds, while each callback appends
 * its name, with its error code or seconds where it has one, to callbacks, which tests compare in
 * order.
 */
package com.zalteza.zapr.videosdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.AdServerStub;

/**
 * Shared set-up of the tests: the process singletons are made anew for each test's application,
 * and the callbacks of the ad and its status are recorded in order.
 */
public abstract class AdTestSupport implements ZaprVideoAdEventListener, AdStatusListener {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList lets callbacks be appended from any thread while the test thread
     * reads or prints the list, without a ConcurrentModificationException.
     */
    protected final List<String> callbacks = new CopyOnWriteArrayList<>();
    protected AdServerStub adServer;
    protected VideoAdResponse response;
    protected String readyXml;

    @Before
    public void resetProcessState() throws Exception {
        // Setting each static sInstance to null makes the next getInstance build a new object for
        // this test's application instead of reusing one bound to an earlier test's. A renamed
        // field fails here with NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{BaseSettingsManager.class, EventsManager.class, EventsUncaughtExceptionHandler.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Log.setLogLevel(Log.LOG_LEVEL.error);
    }

    @After
    public void stopAdServer() {
        if (adServer != null) {
            adServer.stop();
        }
    }

    /**
     * Starts the ad server stand-in and points the SDK at it through the on-device properties
     */
    protected void startAdServer(String settingsJson, String... extraProperties) throws IOException {
        adServer = new AdServerStub(settingsJson);
        // The file is zapr.properties in the app's external files directory. Each extra property
        // is one key=value line, e.g. "log_level=debug".
        try (FileWriter writer = new FileWriter(new File(app.getExternalFilesDir(null), "zapr.properties"))) {
            writer.write("video_ad_server_url=" + adServer.getAdUrl() + "\nsettings_server_url=" + adServer.getSettingsUrl() + "\n");
            for (String property : extraProperties) {
                writer.write(property + "\n");
            }
        }
    }

    protected ZaprVideoAd newVideoAd() {
        ZaprVideoAd videoAd = new ZaprVideoAd(app);
        videoAd.setAdUnitId("unit-1");
        videoAd.setZaprVideoAdEventListener(this);
        videoAd.setAdStatusListener(this);
        return videoAd;
    }

    /**
     * Runs the main looper until the condition holds, for 10 seconds at most
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of an idle plus a 50 ms sleep give the 10 seconds. The sleep lets background
        // threads work between idles.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the loop runs anything just posted. If the condition still fails,
        // the assertion prints the callbacks seen so far.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out; callbacks: " + callbacks, condition.getAsBoolean());
    }

    protected void waitForCallback(String callback) throws InterruptedException {
        waitFor(() -> callbacks.contains(callback));
    }

    @Override
    public void onResponseReceived(VideoAdResponse videoAdResponse) {
        response = videoAdResponse;
        callbacks.add("onResponseReceived");
    }

    @Override
    public void onAdReady(VideoAdResponse videoAdResponse, String vastXml) {
        readyXml = vastXml;
        callbacks.add("onAdReady");
    }

    @Override
    public void onVideoAdStarted() {
        callbacks.add("onVideoAdStarted");
    }

    @Override
    public void onVideoAdClicked() {
        callbacks.add("onVideoAdClicked");
    }

    @Override
    public void onVideoAdFinished() {
        callbacks.add("onVideoAdFinished");
    }

    @Override
    public void onVideoPlayerClosed() {
        callbacks.add("onVideoPlayerClosed");
    }

    @Override
    public void onVideoAdError(int errorCode, String errorMessage) {
        // The code is part of the entry, e.g. "onVideoAdError:1004", so tests can check which
        // error came.
        callbacks.add("onVideoAdError:" + errorCode);
    }

    @Override
    public void adRequestBlocked(int seconds) {
        callbacks.add("adRequestBlocked:" + seconds);
    }

    @Override
    public void adAlreadyLoaded() {
        callbacks.add("adAlreadyLoaded");
    }
}
