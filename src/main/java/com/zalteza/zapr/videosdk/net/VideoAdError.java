package com.zalteza.zapr.videosdk.net;

/**
 * Error code and message reported to the app
 */
public class VideoAdError {

    public int errorCode;

    public String errorMessage;
}
