/*
 * An immutable record of one SDK event. EventBuilder collects optional string fields through
 * chained setters, and buildEventForDebug or buildEventForError copies them into an Event with a
 * fixed level and the build time. EventsManager reads level to pick the log priority and writes
 * toJson as the line.
 */
package com.zalteza.zapr.basesdk.event.datamodels;

import com.zalteza.zapr.basesdk.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the SDK, logged through EventsManager
 */
public class Event {

    /**
     * Public so EventsManager can pass it to Log.println, which drops the event when the current
     * log level is higher.
     */
    public final Log.LOG_LEVEL level;

    /**
     * Time the event was built, in milliseconds
     */
    private final long timestamp;

    private final String adUnitId;
    private final String adFormat;
    private final String requestUrl;
    private final String event;
    private final String action;
    private final String eventMsg;

    private Event(EventBuilder builder, Log.LOG_LEVEL level) {
        this.level = level;
        // Stamped at build time, not when the event is logged.
        this.timestamp = System.currentTimeMillis();
        // Values are copied, so later setter calls on a reused builder do not change events
        // already built.
        this.adUnitId = builder.adUnitId;
        this.adFormat = builder.adFormat;
        this.requestUrl = builder.requestUrl;
        this.event = builder.event;
        this.action = builder.action;
        this.eventMsg = builder.eventMsg;
    }

    /**
     * @return the event as a JSON object, without the fields that are not set
     */
    public JSONObject toJson() throws JSONException {
        // org.json's put with a null value adds no key, so unset fields are left out. Example: a
        // builder with only event "crash" set, built for error, gives just ts, level "error" and
        // event.
        return new JSONObject().
                put("ts", timestamp).
                put("level", level.name()).
                put("adUnitId", adUnitId).
                put("adFormat", adFormat).
                put("requestUrl", requestUrl).
                put("event", event).
                put("action", action).
                put("eventMsg", eventMsg);
    }

    /**
     * Builder of events, with chained setters
     */
    public static class EventBuilder {

        private String adUnitId;
        private String adFormat;
        private String requestUrl;
        private String event;
        private String action;
        private String eventMsg;

        public EventBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public EventBuilder setAdFormat(String adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        public EventBuilder setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        public EventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public EventBuilder setEventMsg(String eventMsg) {
            this.eventMsg = eventMsg;
            return this;
        }

        public Event buildEventForDebug() {
            return new Event(this, Log.LOG_LEVEL.debug);
        }

        public Event buildEventForError() {
            return new Event(this, Log.LOG_LEVEL.error);
        }
    }
}
