package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.Context;

import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;

/**
 * Logs an uncaught exception as a crash, then hands it to the default handler that was in place
 * when this handler was made.
 */
public class EventsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static EventsUncaughtExceptionHandler sInstance;

    private final Context mContext;

    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    private EventsUncaughtExceptionHandler(Context context) {
        mContext = context;
        // Made before it is installed, so the handler kept is never this one.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized EventsUncaughtExceptionHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventsUncaughtExceptionHandler(context);
        }
        return sInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        EventsManager eventsManager = EventsManager.getInstance(mContext);
        if (eventsManager != null) {
            eventsManager.logCrash(throwable, new Event.EventBuilder().setEvent("crash").setAction("uncaught_exception"));
        }
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
