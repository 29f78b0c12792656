package com.zalteza.zapr.basesdk.net;

/**
 * Receives the outcome of a NetworkRequestWorker, on the worker's thread
 */
public interface NetworkRequestListener {

    void onNetworkRequestComplete(GenericHttpResponse response, GenericHttpRequest request);

    void onNetworkErrorOccurred(NetworkError error, GenericHttpRequest request);
}
