package com.zalteza.zapr.basesdk.net;

/**
 * A successful HTTP response
 */
public class GenericHttpResponse {

    /**
     * Body of the response
     */
    public String responseData;

    public String contentType;
}
