package com.zalteza.zapr.basesdk.net;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The thread pool of the SDK's background work, one for the process
 */
public class RequestPoolExecutor {

    private static final int POOL_SIZE = 3;

    private static final ScheduledThreadPoolExecutor sExecutor = new ScheduledThreadPoolExecutor(POOL_SIZE);

    public static ScheduledThreadPoolExecutor getExecutor() {
        return sExecutor;
    }
}
