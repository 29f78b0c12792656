package com.zalteza.zapr.basesdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request of the SDK
 */
public class GenericHttpRequest {

    public String requestBaseUrl;

    public String httpMethod = "GET";

    /**
     * Body of a POST request
     */
    public String postData;

    private final Map<String, String> mRequestHeaders = new LinkedHashMap<>();

    public void addRequestHeader(String name, String value) {
        mRequestHeaders.put(name, value);
    }

    public Map<String, String> getRequestHeaders() {
        return mRequestHeaders;
    }

    /**
     * @return the URL the request is sent to
     */
    public String getCompleteRequestUrl() {
        return requestBaseUrl;
    }
}
