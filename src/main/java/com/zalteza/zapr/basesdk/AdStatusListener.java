package com.zalteza.zapr.basesdk;

/**
 * Listener for the status of ad requests
 */
public interface AdStatusListener {

    /**
     * Ad requests are refused for the given number of seconds
     */
    void adRequestBlocked(int seconds);

    /**
     * An ad is loaded already and has to be shown before another is requested
     */
    void adAlreadyLoaded();
}
