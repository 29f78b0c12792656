package com.zalteza.zapr.basesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

import com.zalteza.zapr.basesdk.model.LocationValue;

/**
 * Keeps the newest location fix of the network provider while location updates are requested.
 */
public class LocationManager implements LocationListener {

    private static final String TAG = LocationManager.class.getSimpleName();

    /**
     * Minimum time between two location updates
     */
    private static final long MIN_UPDATE_TIME_IN_MS = 60 * 1000;

    private final Context mContext;

    private final android.location.LocationManager mSystemLocationManager;

    /**
     * Newest fix received since updates were requested
     */
    private volatile Location mLocation;

    public LocationManager(Context context) {
        mContext = context;
        mSystemLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean isLocationPermissionGranted() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests network location updates on the main looper, when a location permission is granted
     */
    public void requestLocation() {
        if (mSystemLocationManager != null && isLocationPermissionGranted()) {
            try {
                mSystemLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER,
                        MIN_UPDATE_TIME_IN_MS, 0, this, Looper.getMainLooper());
            } catch (RuntimeException e) {
                Log.w(TAG, "Location updates are unavailable: " + e);
            }
        }
    }

    /**
     * Stops the location updates
     */
    public void stopLocationManager() {
        if (mSystemLocationManager != null) {
            mSystemLocationManager.removeUpdates(this);
        }
    }

    /**
     * @return the newest fix, else the last known one of the network provider, or null
     */
    public LocationValue getLocation(Context context) {
        Location location = mLocation;
        if (location == null && mSystemLocationManager != null && isLocationPermissionGranted()) {
            location = mSystemLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return null;
        }

        LocationValue locationValue = new LocationValue();
        locationValue.latitude = location.getLatitude();
        locationValue.longitude = location.getLongitude();
        locationValue.timestamp = location.getTime();
        return locationValue;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }
}
