package com.zalteza.zapr.videosdk;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;

/**
 * Callbacks of a ZaprVideoAd, called on the main thread
 */
public interface ZaprVideoAdEventListener {

    /**
     * An ad was served. With pre-caching off, showing or caching it is left to the app.
     */
    void onResponseReceived(VideoAdResponse videoAdResponse);

    /**
     * The ad's video is cached and the ad can be shown
     *
     * @param vastXml the VAST XML, pointing at the cached video file
     */
    void onAdReady(VideoAdResponse videoAdResponse, String vastXml);

    void onVideoAdStarted();

    void onVideoAdClicked();

    void onVideoAdFinished();

    void onVideoPlayerClosed();

    void onVideoAdError(int errorCode, String errorMessage);
}
