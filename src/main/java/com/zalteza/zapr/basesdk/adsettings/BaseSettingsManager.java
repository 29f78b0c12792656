/*
 * Fetches the SDK settings JSON in the background and stores the raw text in shared preferences,
 * but only when it parses. The server URL is settings_server_url from the on-device properties,
 * else Constants.SETTINGS_SERVER_URL. Construction and every getAdsSettings call start a fetch
 * while the device is connected. getAdsSettings parses whatever is stored at that moment, so a
 * fetch only affects reads made after it commits. Parsing copies JSON keys into the models' public
 * fields by reflection.
 */
package com.zalteza.zapr.basesdk.adsettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the SDK settings from the settings server in the background and keeps the newest that
 * parse. JSON keys are the field names of the models, with the ad units in an array adUnits.
 */
public class BaseSettingsManager {

    private static final String TAG = BaseSettingsManager.class.getSimpleName();

    /**
     * The same preferences file Util uses for the advertising id, under a separate key.
     */
    private static final String PREFS_NAME = "zapr_ads_pref";
    private static final String PREF_ADS_SETTINGS = "zapr_ads_settings";

    /**
     * Created once; the first caller's context is kept and later contexts are ignored.
     */
    private static BaseSettingsManager sInstance;

    private final Context mContext;

    private final String mSettingsServerUrl;

    public static synchronized BaseSettingsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BaseSettingsManager(context);
        }
        return sInstance;
    }

    private BaseSettingsManager(Context context) {
        mContext = context;
        Map<String, String> onDeviceProperties = Log.getOnDeviceCustomProperties(context);
        // A present key wins even when its value is empty.
        mSettingsServerUrl = (onDeviceProperties != null && onDeviceProperties.containsKey("settings_server_url"))
                ? onDeviceProperties.get("settings_server_url") : Constants.SETTINGS_SERVER_URL;
        // Needs mSettingsServerUrl set first; mSettingsListener is already assigned, since field
        // initializers run before the constructor body.
        fetchSettings();
    }

    /**
     * Starts a new fetch of the settings while the device is connected, and returns without
     * waiting for it.
     *
     * @return the stored settings, or null when none are stored
     */
    public BaseSettingsManagerModel getAdsSettings() {
        fetchSettings();
        String settingsJson = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_ADS_SETTINGS, null);
        // Null until some fetch has stored settings.
        return settingsJson == null ? null : parseSettings(settingsJson);
    }

    private void fetchSettings() {
        NetworkInfo networkInfo = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Offline, nothing is sent and nothing retries until the next call.
        if (networkInfo != null && networkInfo.isConnected()) {
            GenericHttpRequest request = new GenericHttpRequest();
            request.requestBaseUrl = mSettingsServerUrl;
            request.addRequestHeader("Accept", "application/json");
            RequestPoolExecutor.getExecutor().submit(new NetworkRequestWorker(request, mSettingsListener));
        }
    }

    private final NetworkRequestListener mSettingsListener = new NetworkRequestListener() {
        @Override
        public void onNetworkRequestComplete(GenericHttpResponse response, GenericHttpRequest request) {
            // Unparsable text, such as an int field holding "abc", leaves the previously stored
            // settings in place.
            if (response.responseData != null && parseSettings(response.responseData) != null) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                // commit writes synchronously on this worker thread.
                editor.putString(PREF_ADS_SETTINGS, response.responseData).commit();
            }
        }

        @Override
        public void onNetworkErrorOccurred(NetworkError error, GenericHttpRequest request) {
            // Failures are only logged; the stored settings stay unchanged.
            Log.w(TAG, "Fetching settings failed: " + error.errorMessage);
        }
    };

    /**
     * @return the settings of the JSON, or null when it does not parse
     */
    private static BaseSettingsManagerModel parseSettings(String settingsJson) {
        try {
            JSONObject json = new JSONObject(settingsJson);
            BaseSettingsManagerModel settings = readFields(json, new BaseSettingsManagerModel());
            // Units come from the key adUnits; readFields skips the List field itself.
            JSONArray adUnits = json.optJSONArray("adUnits");
            if (adUnits != null) {
                settings.adUnitsModelList = new ArrayList<>();
                for (int i = 0; i < adUnits.length(); i++) {
                    // A non-object element throws and discards the whole settings, not only that
                    // unit.
                    settings.adUnitsModelList.add(readFields(adUnits.getJSONObject(i), new AdUnitsModel()));
                }
            }
            return settings;
        } catch (JSONException e) {
            Log.w(TAG, "Invalid settings: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sets each public String, int or Boolean field of the model that the JSON has a key for.
     */
    private static <T> T readFields(JSONObject json, T model) throws JSONException {
        // Only public fields are read. Example: {"nextAdRequestTimeInSec":30,"displayClose":true}
        // sets those two and leaves requestStatus at -1.
        for (Field field : model.getClass().getFields()) {
            String name = field.getName();
            if (!json.has(name) || field.getType() == List.class) {
                continue;
            }
            try {
                // The field's type picks the getter; a value it cannot convert throws
                // JSONException, which parseSettings turns into null.
                if (field.getType() == int.class) {
                    field.setInt(model, json.getInt(name));
                } else if (field.getType() == Boolean.class) {
                    field.set(model, json.getBoolean(name));
                } else {
                    field.set(model, json.getString(name));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }
}
