/*
 * Stand-in for the logging of the outside VAST library org.nexage.sourcekit, which no registry
 * serves: written from the SDK's calls alone.
 */
package org.nexage.sourcekit.util;

import android.util.Log;

public class VASTLog {

    public enum LOG_LEVEL {
        verbose, debug, info, warning, error, none
    }

    private static LOG_LEVEL sLoggingLevel = LOG_LEVEL.error;

    public static void setLoggingLevel(LOG_LEVEL loggingLevel) {
        sLoggingLevel = loggingLevel;
    }

    /**
     * Writes a line of the VAST library when the logging level lets it through
     */
    public static void println(LOG_LEVEL level, String tag, String msg) {
        if (sLoggingLevel != LOG_LEVEL.none && level.ordinal() >= sLoggingLevel.ordinal()) {
            Log.println(Log.VERBOSE + level.ordinal(), tag, msg);
        }
    }
}
