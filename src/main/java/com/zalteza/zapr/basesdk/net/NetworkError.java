package com.zalteza.zapr.basesdk.net;

/**
 * A failed HTTP request
 */
public class NetworkError {

    public int errorCode;

    public String errorMessage;
}
