package com.zalteza.zapr.basesdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Logging of the SDK. A line is written through android.util.Log only when the current log level
 * lets its priority through.
 */
public class Log {

    /**
     * Log levels from the most to the least verbose. none lets nothing through.
     */
    public enum LOG_LEVEL {
        verbose, debug, info, warn, error, none
    }

    /**
     * Name of the properties file a tester pushes into the app's external files folder
     */
    private static final String ON_DEVICE_PROPERTIES_FILE = "zapr.properties";

    private static final String TAG = Log.class.getSimpleName();

    private static LOG_LEVEL sLogLevel = LOG_LEVEL.error;

    public static void setLogLevel(LOG_LEVEL logLevel) {
        sLogLevel = logLevel;
    }

    public static LOG_LEVEL getLogLevel() {
        return sLogLevel;
    }

    /**
     * Writes the message at the given level, if the current log level lets it through.
     */
    public static void println(LOG_LEVEL level, String tag, String msg) {
        if (sLogLevel != LOG_LEVEL.none && level.ordinal() >= sLogLevel.ordinal()) {
            // The levels verbose to error follow Android's priorities VERBOSE (2) to ERROR (6).
            android.util.Log.println(android.util.Log.VERBOSE + level.ordinal(), tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        println(LOG_LEVEL.verbose, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(LOG_LEVEL.debug, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(LOG_LEVEL.info, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(LOG_LEVEL.warn, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(LOG_LEVEL.error, tag, msg);
    }

    /**
     * Writes the stack trace of the throwable at error level
     */
    public static void printStackTrace(Throwable throwable) {
        e(TAG, android.util.Log.getStackTraceString(throwable));
    }

    /**
     * @param logLevel name of a log level, case ignored
     * @return the log level of that name, none for null or an unknown name
     */
    public static LOG_LEVEL getLogLevelValueForString(String logLevel) {
        for (LOG_LEVEL level : LOG_LEVEL.values()) {
            if (level.name().equalsIgnoreCase(logLevel)) {
                return level;
            }
        }
        return LOG_LEVEL.none;
    }

    /**
     * Reads the key=value pairs of zapr.properties in the app's external files folder.
     *
     * @return the properties, or null without a context or such a file
     */
    public static Map<String, String> getOnDeviceCustomProperties(Context context) {
        if (context == null) {
            return null;
        }
        File propertiesFile = new File(context.getExternalFilesDir(null), ON_DEVICE_PROPERTIES_FILE);
        if (!propertiesFile.isFile()) {
            return null;
        }

        Properties properties = new Properties();
        try (InputStream inputStream = new FileInputStream(propertiesFile)) {
            properties.load(inputStream);
        } catch (IOException e) {
            printStackTrace(e);
            return null;
        }

        Map<String, String> customProperties = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            customProperties.put(name, properties.getProperty(name));
        }
        return customProperties;
    }
}
