package com.zalteza.zapr.basesdk.model;

/**
 * A location fix of the device
 */
public class LocationValue {

    public double latitude;

    public double longitude;

    /**
     * Time of the fix in milliseconds
     */
    public long timestamp;
}
