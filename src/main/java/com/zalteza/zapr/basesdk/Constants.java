package com.zalteza.zapr.basesdk;

/**
 * Constants of the SDK
 */
public class Constants {

    /**
     * Ad formats served by the SDK
     */
    public enum AD_FORMAT {
        video
    }

    /**
     * Default URL of the SDK settings server. The on-device property settings_server_url
     * replaces it.
     */
    public static final String SETTINGS_SERVER_URL = "https://adserver.example/settings";
}
