package com.zalteza.zapr.basesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalteza.zapr.basesdk.adsettings.AdUnitsModel;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Utility methods of the SDK
 */
public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * Preferences file and keys of the cached advertising id, shared with ZaprVideoAd
     */
    private static final String PREFS_NAME = "zapr_ads_pref";
    private static final String PREF_ADVT_ID = "zapr_advt_id";
    private static final String PREF_ADVT_DNT_FLAG = "zapr_advt_dnt_flag";

    /**
     * Kinds of device information given by getDeviceInfo
     */
    public enum DEVICE_INFO_TYPE {
        CONNECTION_TYPE, CARRIER, OS_VERSION, PPI_SCREEN_DENSITY, SCREEN_WIDTH, SCREEN_HEIGHT,
        HARDWARE_VERSION, MAKE, MODEL, LANGUAGE, OS, APP_NAME, APP_VERSION, APP_BUNDLE
    }

    /**
     * @return the default user agent of the device's WebView, else the http.agent property
     */
    public static String fetchUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    /**
     * Fetches the advertising id on a background thread and caches it with its limit-ad-tracking
     * flag. A failure leaves what is cached.
     */
    public static void requestAdvertisingIdInfo(final Context context) {
        RequestPoolExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    getPreferences(context).edit().
                            putString(PREF_ADVT_ID, adInfo.getId()).
                            putBoolean(PREF_ADVT_DNT_FLAG, adInfo.isLimitAdTrackingEnabled()).
                            commit();
                } catch (Exception e) {
                    Log.w(TAG, "Advertising id is unavailable: " + e);
                }
            }
        });
    }

    /**
     * @return the cached advertising id, or null
     */
    public static String getAdvtIdFromCache(Context context) {
        return getPreferences(context).getString(PREF_ADVT_ID, null);
    }

    /**
     * @return the cached limit-ad-tracking flag of the advertising id
     */
    public static boolean getDoNotTrackStatus(Context context) {
        return getPreferences(context).getBoolean(PREF_ADVT_DNT_FLAG, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * On Android 6.0 and up, asks an Activity for the permissions not granted yet.
     */
    public static void requestPermissions(Context context, ArrayList<String> permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
            ArrayList<String> notGranted = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(permission);
                }
            }
            if (!notGranted.isEmpty()) {
                ((Activity) context).requestPermissions(notGranted.toArray(new String[0]), 0);
            }
        }
    }

    /**
     * Applies the settings to the ad request: a valid network URL of the global settings, then of
     * the matching ad unit, becomes the request's base URL.
     *
     * @return the request
     */
    public static GenericHttpRequest setCustomAdRequest(GenericHttpRequest request, BaseSettingsManagerModel settings, String adUnitId) {
        if (URLUtil.isNetworkUrl(settings.adServerUrl)) {
            request.requestBaseUrl = settings.adServerUrl;
        }
        if (settings.adUnitsModelList != null) {
            for (AdUnitsModel adUnitsModel : settings.adUnitsModelList) {
                if (TextUtils.equals(adUnitsModel.id, adUnitId) && URLUtil.isNetworkUrl(adUnitsModel.adServerUrl)) {
                    request.requestBaseUrl = adUnitsModel.adServerUrl;
                }
            }
        }
        return request;
    }

    /**
     * @return current time in milliseconds
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * @return SHA-1 hash of the string as 40 lowercase hex digits
     */
    public static String convertStringToSha1Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hash = new StringBuilder();
            for (byte b : digest) {
                hash.append(String.format(Locale.US, "%02x", b));
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return SHA-1 hash of the Android id, null when there is none
     */
    public static String getSha1HashedAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? null : convertStringToSha1Hash(androidId);
    }

    /**
     * @return the country of the mobile network, else of the locale
     */
    public static String getDeviceCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }

    /**
     * @return the device information of the given kind
     */
    public static Object getDeviceInfo(Context context, DEVICE_INFO_TYPE type) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        switch (type) {
            case CONNECTION_TYPE:
                // OpenRTB connection types: 0 unknown, 2 wifi, 3 cellular
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (networkInfo == null) {
                    return 0;
                }
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 2
                        : networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 3 : 0;
            case CARRIER:
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
            case OS_VERSION:
                return Build.VERSION.RELEASE;
            case PPI_SCREEN_DENSITY:
                return displayMetrics.densityDpi;
            case SCREEN_WIDTH:
                return displayMetrics.widthPixels;
            case SCREEN_HEIGHT:
                return displayMetrics.heightPixels;
            case HARDWARE_VERSION:
                return Build.HARDWARE;
            case MAKE:
                return Build.MANUFACTURER;
            case MODEL:
                return Build.MODEL;
            case LANGUAGE:
                return Locale.getDefault().getLanguage();
            case OS:
                return "Android";
            case APP_NAME:
                return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            case APP_VERSION:
                try {
                    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            default:
                // APP_BUNDLE
                return context.getPackageName();
        }
    }
}
