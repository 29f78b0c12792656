package com.zalteza.zapr.videosdk.net;

/**
 * Answer of the ad server to a video ad request
 */
public class VideoAdResponse {

    /**
     * -1 when the server reports no error; 0 and up mean that no ad is served
     */
    public int errorCode = -1;

    public String errorDesc;

    /**
     * VAST XML of the ad
     */
    public String adm;

    /**
     * Path of the cached video file, once cached
     */
    public String cachedVideoFileUrl;
}
