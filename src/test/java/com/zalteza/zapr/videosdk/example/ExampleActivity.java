/*
 * Shows the usual order in an app: make the ad with the activity, set the unit id and listener,
 * then call loadAd. The ad is shown from onAdReady and destroyed with the activity. Every callback
 * logs its name, and onAdReady also calls showVideoAd.
 */
package com.zalteza.zapr.videosdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zalteza.zapr.videosdk.ZaprVideoAd;
import com.zalteza.zapr.videosdk.ZaprVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;

/**
 * An app's part: loads a video ad, shows it once it is ready, and logs each callback.
 */
public class ExampleActivity extends Activity {

    public static final String TAG = "ExampleActivity";

    private ZaprVideoAd mVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoAd = new ZaprVideoAd(this);
        mVideoAd.setAdUnitId("example-unit");
        mVideoAd.setZaprVideoAdEventListener(new ZaprVideoAdEventListener() {
            @Override
            public void onResponseReceived(VideoAdResponse videoAdResponse) {
                Log.i(TAG, "onResponseReceived");
            }

            @Override
            public void onAdReady(VideoAdResponse videoAdResponse, String vastXml) {
                // By the time onAdReady comes, cachedVideoFileUrl holds the path of the cached
                // video. Calling showVideoAd here shows the ad as soon as it can play.
                Log.i(TAG, "onAdReady, video cached at " + videoAdResponse.cachedVideoFileUrl);
                mVideoAd.showVideoAd();
            }

            @Override
            public void onVideoAdStarted() {
                Log.i(TAG, "onVideoAdStarted");
            }

            @Override
            public void onVideoAdClicked() {
                Log.i(TAG, "onVideoAdClicked");
            }

            @Override
            public void onVideoAdFinished() {
                Log.i(TAG, "onVideoAdFinished");
            }

            @Override
            public void onVideoPlayerClosed() {
                Log.i(TAG, "onVideoPlayerClosed");
            }

            @Override
            public void onVideoAdError(int errorCode, String errorMessage) {
                Log.i(TAG, "onVideoAdError " + errorCode + ": " + errorMessage);
            }
        });
        mVideoAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // destroy ends the ad together with the activity. As VideoCacheTest shows, it also trims
        // the video cache to its newest files.
        mVideoAd.destroy();
        super.onDestroy();
    }
}
