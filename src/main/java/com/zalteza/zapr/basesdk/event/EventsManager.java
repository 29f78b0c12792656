package com.zalteza.zapr.basesdk.event;

import android.content.Context;

import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.event.datamodels.Event;

import org.json.JSONException;

/**
 * Logs the events and crashes of the SDK, one line of JSON each
 */
public class EventsManager {

    private static final String TAG = "ZaprEvents";

    private static EventsManager sInstance;

    /**
     * @return the events manager of the process, or null for a null context
     */
    public static synchronized EventsManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new EventsManager();
        }
        return sInstance;
    }

    /**
     * Writes the event at its level
     */
    public void logEvent(Event event) {
        try {
            Log.println(event.level, TAG, event.toJson().toString());
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Writes the event with the exception and its stack trace as its message, at error level
     */
    public void logCrash(Throwable throwable, Event.EventBuilder eventBuilder) {
        logEvent(eventBuilder.setEventMsg(android.util.Log.getStackTraceString(throwable)).buildEventForError());
    }
}
