package com.zalteza.zapr.videosdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Constants;
import com.zalteza.zapr.basesdk.LocationManager;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.adsettings.AdUnitsModel;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManager;
import com.zalteza.zapr.basesdk.adsettings.BaseSettingsManagerModel;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;
import com.zalteza.zapr.basesdk.model.LocationValue;
import com.zalteza.zapr.basesdk.model.UserInfo;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;
import com.zalteza.zapr.videosdk.net.VideoAdError;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.zalteza.zapr.videosdk.net.VideoAdResponseParser;
import com.zalteza.zapr.videosdk.util.AdCacheHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.util.DefaultMediaPicker;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.vast.VASTPlayer;
import org.nexage.sourcekit.vast.processor.VASTProcessor;

/**
 * This class contains methods for fetching and showing video ads. Apart from this, methods for user
 * targeting are also present.
 * Make use of a callback to know when a request succeeds.
 * You can control to display the ad at later stage in your app once an ad is fetched
 */
public class ZaprVideoAd {

    /**
     * Default number of video ads kept in the cache.
     */
    private static final int VIDEO_AD_DEFAULT_CACHE_SIZE = 7;

    /**
     * Connection timeout for pre caching of video ad
     */
    private static final int PRE_CACHE_CONNECT_TIMEOUT = 10000;

    /**
     * Read timeout for pre caching of video ad
     */

    private static final int PRE_CACHE_READ_TIMEOUT = 300000;

    /**
     * Max number of video ads kept in the cache. Entries beyond this count are removed on destroy().
     */

    private int mVideoAdCacheSize = VIDEO_AD_DEFAULT_CACHE_SIZE;


    /**
     * Video ad cache directory name
     */

    private static final String CACHE_DIR = "z_ads_cache";

    /**
     * Context of the host application
     */
    private Context mContext;


    /***
     * Handler to post result of callbacks on Main(UI) thread
     */
    private Handler mHandler;

    /**
     * A unique id of the ad unit used by the mobile app
     */
    private String adUnitId;

    /**
     * Video ad player which handles the life cycle of a video ad
     */
    private VASTPlayer mVastPlayer;

    /**
     * Flag to determine if videoAd is already loaded or not.
     * Use to prevent multiple ad requests in-case a videoAd is already loaded and not been played!
     */
    private AtomicBoolean isVideoAlreadyLoaded;


    /**
     * Flag to determine if request is in process not not. To prevent another request till the
     * current one does not close it's life cycle!
     */
    private AtomicBoolean isRequestInProcess;

    /**
     * Flag to determines if videoAd has loaded or not!
     */
    private boolean isAdLoaded = false;


    /**
     * Set when a playable response arrives; cacheVideoAdInternal does nothing without it.
     */
    private boolean isResponseReceived = false;

    /**
     * Flag to determine if user wants to display close button in video ad or not.
     */
    private boolean isVideoPlayerCloseButtonEnabled = false;

    /**
     * UserInfo model instance to hold user specific information
     */
    private UserInfo userInfo;

    /**
     * A flag to whether to enable pre caching of video ad or not
     * Default is set to true
     */
    private boolean isPreCachingEnabled = true;

    /**
     * This API flag decides whether video ad should open in an In-App browser or Default
     * device browser. Default is set to true
     */

    private boolean useInAppBrowser = true;

    /**
     * A flag to decide whether location detection should be enabled or not.
     */
    private boolean locationDetectionEnabled = true;

    /**
     * A flag to decide whether the SDK requests runtime permissions or not.
     */
    private boolean isRequestForPermissionsEnabled = true;

    /**
     * A flag to decide whether hashed device ID detection should be enabled or not.
     */
    private boolean deviceIdDetection = true;

    /**
     * A flag to whether to enable test mode or not. It has to be set to false for ads go live.
     */
    private boolean isTestModeEnabled = false;

    /**
     * Flag to check if the skippable ads should be blocked (Default : false)
     */
    private boolean blockSkippableAds = false;

    /**
     * Max duration for a video ad to be playable (in seconds)
     * -1 to disable this property
     */
    private int maxDuration = -1;


    /**
     * Min duration for a video ad to be playable (in seconds)
     * -1 to disable this property
     */
    private int minDuration = -1;

    /**
     * User Agent of the device
     */
    private String userAgent;


    /**
     * Listener to receive callbacks on call back events
     */
    private ZaprVideoAdEventListener mListener;


    /**
     * Limit-ad-tracking flag of the advertising id
     */
    private boolean doNotTrack;


    /**
     * LocationManager to manage location of the device
     */
    private LocationManager mLocationManager;


    /**
     * SDKSetting Model instance
     */
    private BaseSettingsManagerModel mBaseSettingsManagerModel;


    /**
     * Settings manager instance
     */
    private BaseSettingsManager mBaseSettingsManager;


    /**
     * Ad container view passed to showVideoAd(ViewGroup)
     */
    private ViewGroup mAdContainer;

    /**
     * A Flag to disable Video Player inside SDK
     */
    private boolean mIsZaprVastDisabled;

    /**
     * Default network URL for video ad server
     */

    private String adServerBaseUrl = "https://adserver.example/api";


    /**
     * none means no on-device override of the log level.
     */
    private Log.LOG_LEVEL mOnDeviceLogLevel = Log.LOG_LEVEL.none;

    /**
     * Custom properties to send on device if any
     */
    private Map<String, String> mOnDeviceCustomProperties = null;

    /**
     * Timer class to block ad requests for a given period of time after showing complete ad OR in case of errors
     */
    private CountDownTimer mCountDownTimerBlockAdRequest;


    /**
     * Listener for AdStatus
     */
    private AdStatusListener mAdStatusListener;

    /**
     * A atomic int holding the remaining seconds for which ad requests are blocked
     */
    private AtomicInteger timeToBlockRequest;

    /**
     * By default ad requests are blocked for 10 sec, can be changed through setAdRequestBlockTimes()
     */
    private int mAdRequestBlockTimeInSec = 10;

    /**
     * By default it waits for 3 sec for network connectivity error
     */
    private int mAdRequestBlockTimeForNwErrorInSec = 3;

    /**
     * Stays 0 until settings give a positive delay.
     */
    private int closeButtonDelayInSec = 0;

    /**
     * tag for logging
     */
    private static final String TAG = ZaprVideoAd.class.getSimpleName();


    /**
     * Video Ad response
     */

    private VideoAdResponse mVideoAdResponse;

    /**
     * Enum for ad state
     */
    private enum AdState {
        /**
         * Values match the request status numbers from the settings, where -1 means none of these.
         */
        LIVE_AD(1), TEST_AD(2), BLOCKED(0);

        private int value;

        AdState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * @param context context of the application
     */
    public ZaprVideoAd(Context context) {
        initialize(context);
        // Replaces the default handler for every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(EventsUncaughtExceptionHandler.getInstance(context));
    }

    /**
     * Initializes the video ad object
     *
     * @param context context object of the host application
     */
    private void initialize(Context context) {
        this.mContext = context;
        isVideoAlreadyLoaded = new AtomicBoolean();
        isRequestInProcess = new AtomicBoolean();
        timeToBlockRequest = new AtomicInteger();

        //get application context
        if (mContext != null) {
            // Without a context there is no settings manager, so no server settings are ever
            // applied.
            mBaseSettingsManager = BaseSettingsManager.getInstance(mContext.getApplicationContext());
        }

        // Callbacks are posted through this handler so listeners run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        userAgent = Util.fetchUserAgent(mContext);

        //request advertising id info
        Util.requestAdvertisingIdInfo(mContext);

        mOnDeviceCustomProperties = Log.getOnDeviceCustomProperties(mContext);
        // An on-device log_level property overrides the log level each time a request goes ahead.
        if (mOnDeviceCustomProperties != null && mOnDeviceCustomProperties.containsKey("log_level")) {
            mOnDeviceLogLevel = Log.getLogLevelValueForString(mOnDeviceCustomProperties.get("log_level"));
        }

        Log.i(TAG, "SDK VERSION : 1.13.3");
    }


    /**
     * Method to set the adUnitId. Note: This Id identifies the specific ad-unit within an app.
     *
     * @param adUnitId adUnitId assigned to the app
     */
    public void setAdUnitId(String adUnitId) {
        // A null or empty id is ignored and the previous id kept; otherwise surrounding whitespace
        // is trimmed.
        if (!TextUtils.isEmpty(adUnitId)) {
            this.adUnitId = adUnitId.trim();
        }
    }


    /**
     * @return the adUnitId
     */
    public String getAdUnitId() {
        return adUnitId;
    }


    /**
     * Method to get the user information. This information helps to serve most relevant ads
     *
     * @return user information such as age, gender etc.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }


    /**
     * Method to set the user information. This information helps to serve most relevant ads
     *
     * @param userInfo user information such as age, gender etc.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    /**
     * @return Returns if pre-caching is enable or not
     */
    public boolean isPreCachingEnabled() {
        return isPreCachingEnabled;
    }


    /**
     * Method to enable or disable the pre-caching feature
     *
     * @param isPreCachingEnabled set it to enable pre-caching of video ad. Default is set to true
     */
    public void setPreCachingEnabled(boolean isPreCachingEnabled) {
        // A pre-caching value from server settings replaces this at the next request.
        this.isPreCachingEnabled = isPreCachingEnabled;
    }


    /**
     * @return Return if test mode is enabled or not
     */
    public boolean isTestModeEnabled() {
        int requestStatus = getRequestStatus();
        // The server request status wins over the local flag. TEST_AD forces test mode on, LIVE_AD
        // forces it off, and any other value (BLOCKED, or -1 when no setting exists) keeps the
        // flag set by setTestModeEnabled. The result is written back to the field, so a forced
        // value stays after the status is unset. Example: with the flag false, status 2 gives
        // true, and a later status of -1 still gives true.
        isTestModeEnabled = requestStatus == AdState.TEST_AD.getValue() || requestStatus != AdState.LIVE_AD.getValue()
                && isTestModeEnabled;
        return isTestModeEnabled;
    }


    /**
     * Method to set the test mode flag. Set it to false so that ads go live
     *
     * @param isTestModeEnabled true to enable test mode else false
     */
    public void setTestModeEnabled(boolean isTestModeEnabled) {
        this.isTestModeEnabled = isTestModeEnabled;
    }


    /**
     * Method to get the maximum duration for the video ad
     *
     * @return max duration for video ad
     */
    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * To set the maximum duration for the video ad. If specified, video ads less than or equal to
     * given duration are considered
     *
     * @param maxDuration max duration for the video ad
     */
    public void setMaxDuration(int maxDuration) {
        // Only positive values are sent as maxduration.
        this.maxDuration = maxDuration;
    }


    /**
     * Method to get the minimum duration for the video ad
     *
     * @return min duration for video ad
     */
    public int getMinDuration() {
        return minDuration;
    }


    /**
     * To set the minimum duration for the video ad. If specified, video ads greater than or equal to
     * given duration are considered
     *
     * @param minDuration min duration for the video ad
     */
    public void setMinDuration(int minDuration) {
        // Negative values leave minduration out of the request; 0 is sent.
        this.minDuration = minDuration;
    }


    /**
     * To enable the close button, after completion of video ad
     *
     * @param isEnabled true to enable close button to close the video view
     */
    public void enableVideoAdCloseButton(boolean isEnabled) {
        // A displayClose value from server settings replaces this at the next request.
        this.isVideoPlayerCloseButtonEnabled = isEnabled;
    }


    /**
     * Method to check if skippable ads are blocked or not
     *
     * @return true for skippable ads blocked
     */
    public boolean isBlockingSkippableAds() {
        return blockSkippableAds;
    }


    /**
     * Method to block/un-block the skippable ads. If the flag is set to true, it would filter out
     * the skippable ads! If flag is set to false it will serve any assets it gets!
     *
     * @param blockSkippableAds true to block skippable ads. Default is set to false
     */
    public void setBlockSkippableAds(boolean blockSkippableAds) {
        // An enableSkippableAds value from server settings replaces this at the next request.
        this.blockSkippableAds = blockSkippableAds;
    }


    /**
     * Call this method to listen to video ad related call-backs. Once an ad is loaded, you
     * get a call back which says an ad is loaded. You can use videoAd.show method() later.
     * You also get callbacks for network error, video error and click events.
     *
     * @param listener listener which will receive callbacks related to video ad. It is of type {@link ZaprVideoAdEventListener} interface.
     */
    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener listener) {
        mListener = listener;
    }

    /**
     * Add your listener for AdStatus
     *
     * @param adStatusListener This param is a listener of type AdStatusListener
     */
    public void setAdStatusListener(AdStatusListener adStatusListener) {
        this.mAdStatusListener = adStatusListener;
    }

    /**
     * To set time in seconds blocking next ad request once previous Ad play is complete
     * By default it waits for 10 sec for blocking call for completed video ad after showing ad
     *
     * @param nextAdRequestTimeInSec       Specify time in seconds to block next ad request after showing previous Ad
     * @param blockAdRequestTimeInSecForNw Specify time in seconds to block next ad request for network error
     */
    public void setAdRequestBlockTimes(int nextAdRequestTimeInSec, int blockAdRequestTimeInSecForNw) {
        // Server settings with non-negative block times replace these values at the next request.
        this.mAdRequestBlockTimeInSec = nextAdRequestTimeInSec;
        this.mAdRequestBlockTimeForNwErrorInSec = blockAdRequestTimeInSecForNw;
    }

    /**
     * Loads the ad. Listener events will be called in order
     * For success,call back onResponseReceived()is called-then the ad is cached and then ad ready callback is called onAdReady()
     * For failure, call-back onVideoAdError gets called
     */
    public void loadAd() {

        //Event log for ad request
        EventsManager eventsManager = EventsManager.getInstance(mContext);
        Event.EventBuilder eventBuilder = new Event.EventBuilder();
        eventBuilder.
                setAdUnitId(getAdUnitId()).
                setEvent("ads").
                setAction("ad_requested").
                setRequestUrl(getAdServerUrl()).
                setAdFormat("video");

        if (eventsManager != null) {
            eventsManager.logEvent(eventBuilder.buildEventForDebug());
        }

        //Refresh Settings based on valid connection
        if (mBaseSettingsManager != null) {
            mBaseSettingsManagerModel = mBaseSettingsManager.getAdsSettings();
        }

        if (mBaseSettingsManagerModel != null) {
            if (!TextUtils.isEmpty(mBaseSettingsManagerModel.logLevel)) {
                Log.setLogLevel(Log.LOG_LEVEL.valueOf(mBaseSettingsManagerModel.logLevel));
            }
        }

        //request is already is process
        if (isRequestInProcess.get()) {
            android.util.Log.w(TAG, "Request is already in process");
        }
        //Ad might be loaded already...
        //user has to call showVideoAd() for that
        else if (isVideoAlreadyLoaded.get()) {
            if (mAdStatusListener != null) {
                mAdStatusListener.adAlreadyLoaded();
            }
            android.util.Log.w(TAG, "Video ad already loaded, use showVideoAd() api before requesting new ad!");
        }
        //Ad is blocked!
        else if (timeToBlockRequest.get() > 0) {
            android.util.Log.w(TAG, "Try requesting for video ad after " + timeToBlockRequest.get() + " sec");
        }
        //Ad request is in process
        else {
            // From here on, every failure path must clear isRequestInProcess. Otherwise each later
            // loadAd stops at the first guard and only logs a warning.
            isRequestInProcess.compareAndSet(false, true);

            //User is over riding log level for debugging !
            if (mOnDeviceLogLevel != Log.LOG_LEVEL.none) {
                Log.setLogLevel(mOnDeviceLogLevel);
            }

            //Over-ride the settings based on on-device meta-data
            if (mOnDeviceCustomProperties != null) {
                // On-device properties are applied only when a request goes ahead. The server URL
                // override is stored through setAdServerUrl and stays for later calls. test_ads
                // can only switch test mode on, never off.
                if (mOnDeviceCustomProperties.containsKey("video_ad_server_url")) {
                    setAdServerUrl(mOnDeviceCustomProperties.get("video_ad_server_url"));
                }

                if (mOnDeviceCustomProperties.containsKey("test_ads")) {
                    String testAds = mOnDeviceCustomProperties.get("test_ads");
                    if (!TextUtils.isEmpty(testAds) && testAds.equalsIgnoreCase("true")) {
                        setTestModeEnabled(true);
                    }
                }
            }

            //request is not in process
            // validate critical params
            if (!validateParams()) {
                isVideoAlreadyLoaded.compareAndSet(true, false);
                isRequestInProcess.compareAndSet(true, false);
                if (mListener != null) {
                    mListener.onVideoAdError(1004, "Mandatory parameters are missing!");
                    Log.e(TAG, "Mandatory parameters are missing!");
                }
            } else {
                /*
                 * ask for runtime permissions on Android 6.0+,
                 * To turn off SDK specific permission requirements, an api is provided.
                 * Publishers can disable the same and request for appropriate permissions in their application
                 */
                if (isRequestForPermissionsEnabled) {
                    ArrayList<String> permissionsList = new ArrayList<>();
                    if (isLocationDetectionEnabled()) {
                        permissionsList.add("android.permission.ACCESS_COARSE_LOCATION");
                    }
                    Util.requestPermissions(mContext, permissionsList);
                }

                //location tracking
                if (isLocationDetectionEnabled()) {
                    if (mLocationManager == null) {
                        mLocationManager = new LocationManager(mContext);
                    }
                    mLocationManager.requestLocation();
                } else {
                    if (mLocationManager != null) {
                        mLocationManager.stopLocationManager();
                    }
                }

                //request advertising id info
                Util.requestAdvertisingIdInfo(mContext);

                // Both flags are cleared before the request, so isVideoAdLoaded reports false and
                // cacheVideoAdInternal does nothing until a new response arrives.
                isAdLoaded = false;
                isResponseReceived = false;

                //make a custom-AdRequest
                if (getRequestStatus() == AdState.BLOCKED.getValue()) {
                    android.util.Log.w(TAG, "Ad request is blocked for Ad unit id : "
                            + adUnitId + " \n Contact Vendor for assistance!");
                    isRequestInProcess.compareAndSet(true, false);
                } else {
                    makeVideoAdRequest();
                }
            }
        }
    }

    /**
     * Returns the ad server url from the ad settings if valid, else the base ad server url.
     */
    private String getCustomAdServerUrl() {

        // A valid network URL from a matching ad unit beats the global settings URL. With neither,
        // the URL given to setAdServerUrl is used. Events report this URL.
        String finalUrl = null;
        if (mBaseSettingsManagerModel != null) {

            //Get Url from SdkSettings model if valid
            if (URLUtil.isNetworkUrl(mBaseSettingsManagerModel.adServerUrl)) {
                finalUrl = mBaseSettingsManagerModel.adServerUrl;
            }
            //Get Url from AdUnitIds model if valid
            if (mBaseSettingsManagerModel.adUnitsModelList != null && mBaseSettingsManagerModel.adUnitsModelList.size() > 0) {
                for (AdUnitsModel adUnitsModel : mBaseSettingsManagerModel.adUnitsModelList) {
                    if (TextUtils.equals(adUnitsModel.id, adUnitId) && URLUtil.isNetworkUrl(adUnitsModel.adServerUrl)) {
                        finalUrl = adUnitsModel.adServerUrl;
                    }
                }
            }
        }
        return finalUrl == null ? adServerBaseUrl : finalUrl;
    }


    /**
     * Method which will make the ad request to the ad server
     */
    private void makeVideoAdRequest() {

        GenericHttpRequest request = new GenericHttpRequest();
        request.requestBaseUrl = adServerBaseUrl;
        request.httpMethod = "POST";
        request.addRequestHeader("User-Agent", userAgent);
        request.addRequestHeader("Content-Type", "application/json");
        request.addRequestHeader("Accept", "application/json");

        // apply custom request settings
        if (mBaseSettingsManagerModel != null) {
            request = Util.setCustomAdRequest(request, mBaseSettingsManagerModel, adUnitId);
        }

        // Server video settings are applied before the request JSON is built. Their skippable-ad
        // flag therefore reaches this request, and their pre-caching flag decides what the
        // response handler does.
        if (mBaseSettingsManagerModel != null) {
            setCustomVideoSettings(mBaseSettingsManagerModel);
        }

        // check if advertisingID is in cache or not, and then press for Ad Server request
        String cachedAdvertisingId = Util.getAdvtIdFromCache(mContext);
        if (TextUtils.isEmpty(cachedAdvertisingId)) {
            getAdvertisingId(request);
        } else {
            requestForAd(request);
        }
    }


    /**
     * Make an Ad Server request. This method should be called only after we get the advertising Id.
     *
     * @param request Generic Http Request object containing the values for ad request
     */
    private void requestForAd(GenericHttpRequest request) {
        final JSONObject adRequestJson = formAdRequestJson();
        if (adRequestJson != null) {
            if (adRequestJson.toString() != null) {
                request.postData = adRequestJson.toString();
            }
        }

        ScheduledThreadPoolExecutor pool = RequestPoolExecutor.getExecutor();
        NetworkRequestWorker worker = new NetworkRequestWorker(request, mNetworkListener);
        if (!pool.isShutdown()) {
            Log.i(TAG, "Making Ad Request: Method: " + request.httpMethod + " URL: " + request.getCompleteRequestUrl());
            if (TextUtils.equals(request.httpMethod, "POST")) {
                Log.d(TAG, "Request POST data: " + request.postData);
            }
            pool.submit(worker);

            EventsManager eventsManager = EventsManager.getInstance(mContext);
            Event.EventBuilder eventBuilder = new Event.EventBuilder();
            eventBuilder.setAdUnitId(getAdUnitId()).
                    setEvent("ads").
                    setAction("ad_request sent").
                    setRequestUrl(getAdServerUrl()).
                    setAdFormat("video");

            if (eventsManager != null) {
                eventsManager.logEvent(eventBuilder.buildEventForDebug());
            }
        }
    }


    /**
     * Get advertising ID on a worker thread. Once fetched, proceed for ad server request
     */
    private void getAdvertisingId(final GenericHttpRequest request) {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                AdvertisingIdClient.Info adInfo = null;
                String id = null;

                try {
                    // returns Ad Info containing Google Ad Id and Limit Ad tracking boolean
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                    // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingID)
                } catch (Exception exception) {
                    // Any other error, ad info stays unavailable
                }

                // When the lookup failed, adInfo is still null. The exception from these calls is
                // caught, id stays null and doNotTrack keeps its previous value.
                try {
                    id = adInfo.getId();                                   //get the Ad Info
                    doNotTrack = adInfo.isLimitAdTrackingEnabled();            //get the Ad tracking boolean
                } catch (NullPointerException exception) {
                    // Ad info is unavailable.
                }
                return id;
            }


            @Override
            protected void onPostExecute(String advertisingId) {

                // Runs on the main thread. The id and its limit-ad-tracking flag are committed to
                // preferences before requestForAd builds the JSON.
                if (mContext != null && !TextUtils.isEmpty(advertisingId)) {
                    SharedPreferences prefs = mContext.getSharedPreferences("zapr_ads_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("zapr_advt_id", advertisingId);
                    prefsEditor.putBoolean("zapr_advt_dnt_flag", doNotTrack);
                    prefsEditor.commit();

                    requestForAd(request);
                } else {
                    isRequestInProcess.compareAndSet(true, false);
                }
            }
        };

        asyncTask.execute();
    }


    /**
     * Method to check if ad is loaded and success callback is received for video ad
     *
     * @return true if ad is loaded and success call-back is received
     */
    public boolean isVideoAdLoaded() {
        // Goes false again while pre-caching downloads, then true once the file is ready.
        return isAdLoaded;
    }

    /**
     * A usual show Ad call without any params
     * The ad is shown only when the loading of the ad is successful
     */
    public void showVideoAd() {

        if (mIsZaprVastDisabled) {
            android.util.Log.w(TAG, "Vendor vast ad player is disabled, set disableZaprVastAdPlayer(false) to enable.");
        } else {
            // isAdLoaded is false from the start of loadAd until the response arrives and, with
            // pre-caching, until the file is stored.
            if (isAdLoaded) {

                //Set VAST log level based on setLogLevel(...) API
                VASTLog.setLoggingLevel(getVastPlayerLogLevel());

                // Player callbacks post to the main handler before touching the app listener, and
                // play() also runs there. Events in these callbacks are logged only when a
                // listener is set.
                mVastPlayer = new VASTPlayer(mContext, new VASTPlayer.VASTPlayerListener() {

                    @Override
                    public void vastReady() {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                mVastPlayer.play();

                                if (mListener != null) {
                                    mListener.onVideoAdStarted();

                                    EventsManager eventsManager = EventsManager.getInstance(mContext);
                                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                                    eventBuilder.setAdUnitId(getAdUnitId()).
                                            setAdFormat("video").
                                            setRequestUrl(getAdServerUrl()).
                                            setEvent("ads").
                                            setAction("vast_ad_playing");

                                    if (eventsManager != null) {
                                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void vastError(final int errorType) {

                        // The flags are cleared before the post, so a new loadAd is accepted even
                        // when no listener is set.
                        isVideoAlreadyLoaded.compareAndSet(true, false);
                        isRequestInProcess.compareAndSet(true, false);
                        if (mListener != null) {

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    VideoAdError msg = mapVastPlayerError(errorType);
                                    mListener.onVideoAdError(msg.errorCode, msg.errorMessage);

                                    EventsManager eventsManager = EventsManager.getInstance(mContext);
                                    Event.EventBuilder eventBuilder = new Event.EventBuilder().
                                            setAdUnitId(getAdUnitId()).
                                            setAdFormat("video").
                                            setRequestUrl(getAdServerUrl());

                                    // Each mapped error code gets its own event action.
                                    if (msg != null) {
                                        if (msg.errorCode == NetworkRequestWorker.NETWORK_ERROR_CODE) {
                                            eventBuilder.
                                                    setAction("network_failed");
                                        } else if (msg.errorCode == 1013) {
                                            eventBuilder.
                                                    setAction("video_playback_failed");
                                        } else if (msg.errorCode == 1006) {
                                            eventBuilder.
                                                    setAction("vast_parse_error");
                                        } else if (msg.errorCode == 1000) {
                                            eventBuilder.
                                                    setAction("undefined_error");
                                        } else if (msg.errorCode == 1012) {
                                            eventBuilder.
                                                    setAction("vast_wrapper_limit_error");
                                        }
                                    } else {
                                        eventBuilder.
                                                setAction("vast_error");
                                    }

                                    eventBuilder.
                                            setEvent("ads").
                                            setEventMsg(msg.errorMessage);

                                    if (eventsManager != null) {
                                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void vastClick() {
                        if (mListener != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mListener.onVideoAdClicked();

                                    EventsManager eventsManager = EventsManager.getInstance(mContext);
                                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                                    eventBuilder.setAdUnitId(getAdUnitId()).
                                            setAdFormat("video").
                                            setRequestUrl(getAdServerUrl()).
                                            setEvent("ads").
                                            setAction("ad_clicked");

                                    if (eventsManager != null) {
                                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void vastComplete() {
                        if (mListener != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mListener.onVideoAdFinished();

                                    EventsManager eventsManager = EventsManager.getInstance(mContext);
                                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                                    eventBuilder.setAdUnitId(getAdUnitId()).
                                            setAdFormat("video").
                                            setRequestUrl(getAdServerUrl()).
                                            setEvent("ads").
                                            setAction("vast_ad_finished");

                                    if (eventsManager != null) {
                                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void vastDismiss() {
                        // Closing the player clears every loaded flag, so the same ad cannot be
                        // shown again and the next loadAd goes ahead.
                        isRequestInProcess.compareAndSet(true, false);
                        isVideoAlreadyLoaded.compareAndSet(true, false);
                        isAdLoaded = false;
                        if (mListener != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mListener.onVideoPlayerClosed();

                                    EventsManager eventsManager = EventsManager.getInstance(mContext);
                                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                                    eventBuilder.setAdUnitId(getAdUnitId()).
                                            setAdFormat("video").
                                            setRequestUrl(getAdServerUrl()).
                                            setEvent("ads").
                                            setAction("ad_closed");

                                    if (eventsManager != null) {
                                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                    }
                                }
                            });
                        }
                    }

                });
                mVastPlayer.setUseInAppBrowser(useInAppBrowser);
                mVastPlayer.enableVideoAdCloseButton(isVideoPlayerCloseButtonEnabled);
                // After caching, the VAST XML passed here already points at the local file.
                mVastPlayer.loadVideoWithData(mVideoAdResponse.adm, mVideoAdResponse.cachedVideoFileUrl);
                mVastPlayer.setCloseButtonDelayInSec(closeButtonDelayInSec);

            } else {
                Log.e(TAG, "Ad is not yet loaded. You can call showVideoAd() only after receiving onAdReady() callback");
            }
        }

    }

    private VASTLog.LOG_LEVEL getVastPlayerLogLevel() {
        // Starts at error so an unmatched level still maps; warn maps to the player's warning
        // level.
        VASTLog.LOG_LEVEL vastPlayerLogLevel = VASTLog.LOG_LEVEL.error;
        switch (Log.getLogLevel()) {
            case verbose:
                vastPlayerLogLevel = VASTLog.LOG_LEVEL.verbose;
                break;
            case debug:
                vastPlayerLogLevel = VASTLog.LOG_LEVEL.debug;
                break;
            case info:
                vastPlayerLogLevel = VASTLog.LOG_LEVEL.info;
                break;
            case warn:
                vastPlayerLogLevel = VASTLog.LOG_LEVEL.warning;
                break;
            case error:
                vastPlayerLogLevel = VASTLog.LOG_LEVEL.error;
                break;
            case none:
                vastPlayerLogLevel = VASTLog.LOG_LEVEL.none;
                break;
        }
        return vastPlayerLogLevel;
    }

    /**
     * A usual show Ad call allowing container control
     * The container is taken only when the loading of the ad is successful
     *
     * @param viewGroup Publisher provided container in which video will be added
     */
    private void showVideoAd(ViewGroup viewGroup) {
        // Only remembers the container, and only once an ad is loaded.
        if (isAdLoaded) {
            this.mAdContainer = viewGroup;

        } else {
            Log.e(TAG, "Ad is not yet loaded. You can call showVideoAd() only after receiving onAdReady() callback");
        }

    }


    /**
     * @param errorCode Pass on the error code received in video player
     * @return Video ad related concrete error message and error code
     */
    private VideoAdError mapVastPlayerError(int errorCode) {

        VideoAdError videoAdError = new VideoAdError();
        switch (errorCode) {
            // Player error types 2 to 5 all map to 1006, the parse error; anything not listed maps
            // to 1000.
            case 1:
                videoAdError.errorCode = NetworkRequestWorker.NETWORK_ERROR_CODE;
                videoAdError.errorMessage = "Network problem while fetching VAST video ad";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                videoAdError.errorCode = 1006;
                videoAdError.errorMessage = "Error while parsing video ad VAST XML";
                break;

            case 6:
                videoAdError.errorCode = 1012;
                videoAdError.errorMessage = "VAST wrapper limit exceeded";
                break;
            case 7:
                videoAdError.errorCode = 1013;
                videoAdError.errorMessage = "Error in video playback while showing video ad";
                break;
            default:
                videoAdError.errorCode = 1000;
                videoAdError.errorMessage = "Error while playing video ad";
        }

        return videoAdError;
    }

    /**
     * This API flag decides whether video ad should open in In-App browser or Default
     * device browser
     *
     * @param enable true to enable in-app browsing (default SDK browser), false to enable default required browsing action
     */

    public void setUseInAppBrowser(boolean enable) {
        useInAppBrowser = enable;
    }

    /**
     * To check the IU flag whether video ad should open on In-App browser or Default
     * device browser
     */

    public boolean isUseInAppBrowser() {
        return useInAppBrowser;
    }

    /**
     * Whether SDK should detect location or not. Call this and pass true in order to location tracking
     *
     * @param locationDetectionEnabled Enable location tracking or not
     */
    public void setLocationDetectionEnabled(boolean locationDetectionEnabled) {
        this.locationDetectionEnabled = locationDetectionEnabled;
    }

    /**
     * @return this is a getter of flag locationDetectionEnabled
     */
    public boolean isLocationDetectionEnabled() {
        // A server detectLocation value overwrites the local flag, so it wins over
        // setLocationDetectionEnabled and stays after the setting disappears.
        if (mBaseSettingsManagerModel != null) {
            if (mBaseSettingsManagerModel.detectLocation != null) {
                locationDetectionEnabled = mBaseSettingsManagerModel.detectLocation;
            }
        }
        return locationDetectionEnabled;
    }

    /**
     * This flag tells the SDK whether to request for relevant permissions at runtime or not. Otherwise
     * the publisher has to ask for the permissions.
     *
     * @param requestForPermissions true to let the SDK request permissions
     */
    public void setRequestForPermissionsEnabled(boolean requestForPermissions) {
        this.isRequestForPermissionsEnabled = requestForPermissions;
    }

    /**
     * Use this API to set whether you wish to send device id as SHA1 hash for targeting. Using this toggle
     * publisher can disable device id collection from the sdk.
     *
     * @param sendDeviceId true to send the hashed device id
     */
    public void setDeviceIdDetectionEnabled(boolean sendDeviceId) {
        this.deviceIdDetection = sendDeviceId;
    }

    /**
     * Call this to get whether device id detection is enabled or disabled
     *
     * @return true for enabled, false for disabled
     */
    public boolean isDeviceIdDetectionEnabled() {
        return this.deviceIdDetection;
    }


    /**
     * Returns the ad serve url for the SDK
     *
     * @return ad server url
     */
    public String getAdServerUrl() {
        return getCustomAdServerUrl();
    }

    /**
     * Use this to set the ad server endpoint. (advanced setting)
     *
     * @param adServerUrl ad server url
     */
    public void setAdServerUrl(String adServerUrl) {
        // Used as the request base URL, and by getAdServerUrl when settings give no valid URL.
        this.adServerBaseUrl = adServerUrl;
    }

    /**
     * It checks if required parameters are set by the user.
     *
     * @return TRUE if param check passed else false
     */
    private boolean validateParams() {
        boolean isValid = true;

        if (TextUtils.isEmpty(adUnitId)) {
            isValid = false;
            Log.e(TAG, "Mandatory parameter AdUnitId is not set. Use zaprVideoAd.setAdUnitId() to set adUnitId before calling loadAd()");
        }

        return isValid;
    }


    /**
     * Handle this method in lifecycle, onDestroy() of activity/fragement
     */
    public void destroy() {
        if (mLocationManager != null) {
            mLocationManager.stopLocationManager();
        }

        // stop the CountDownTimer objects
        try {
            if (mCountDownTimerBlockAdRequest != null) {
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }
        } catch (Exception e) {
            Log.w(TAG, "Error while stopping CountDownTimerBlockAdRequest");
        }

        // Cleared so that a later cacheVideoAd does nothing until a new response arrives.
        isResponseReceived = false;

        // Trimming runs on the caller's thread, including the file deletions.
        clearCache();
    }


    /**
     * @return Returns the ad request json object
     */
    private JSONObject formAdRequestJson() {

        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            // A fresh UUID is used for every request.
            requestJson.put("id", UUID.randomUUID().toString());

            //Debug flag to be enabled to receive test ads
            if (isTestModeEnabled()) {
                requestJson.put("test", 1);
            }

            //Ext parameter
            JSONObject extJson = new JSONObject();
            extJson.put("adunitid", adUnitId);
            extJson.put("ts", Util.getCurrentTimestamp());
            extJson.put("adf", Constants.AD_FORMAT.video.name());
            requestJson.putOpt("ext", extJson);

            //User object
            if (userInfo != null) {
                JSONObject userJson = new JSONObject();
                if (!TextUtils.isEmpty(userInfo.getGender())) {
                    userJson.put("gender", userInfo.getGender());
                }
                // Years of birth of 1920 or earlier, including 0, are left out. The user object is
                // sent even when it ends up empty.
                if (userInfo.getYob() > 1920) {
                    userJson.put("yob", userInfo.getYob());
                }
                requestJson.put("user", userJson);
            }

            //Device object
            JSONObject deviceJson = new JSONObject();
            String advertisingId = Util.getAdvtIdFromCache(mContext);
            // lmt is added only when limit ad tracking is on, and ifa only when an id is cached.
            boolean doNotTrack = Util.getDoNotTrackStatus(mContext);
            if (!TextUtils.isEmpty(advertisingId)) {
                deviceJson.put("ifa", advertisingId);
            }

            if (doNotTrack)
                deviceJson.put("lmt", 1);

            //Device ID hashed with SHA-1 algorithm
            if (isDeviceIdDetectionEnabled()) {
                String deviceIdSha1 = Util.getSha1HashedAndroidId(mContext);
                if (!TextUtils.isEmpty(deviceIdSha1)) {
                    deviceJson.put("dpidsha1", deviceIdSha1);
                }
            }

            //Geo object
            JSONObject geoJson = new JSONObject();
            geoJson.put("country", Util.getDeviceCountry(mContext));
            // Coordinates are sent only when a LocationManager exists and returns a location.
            // loadAd creates that manager when detection is enabled.
            if (isLocationDetectionEnabled() && mLocationManager != null) {
                LocationValue location = mLocationManager.getLocation(mContext);
                if (location != null) {
                    geoJson.put("lat", location.latitude);
                    geoJson.put("lon", location.longitude);
                    geoJson.put("type", 1);
                    JSONObject geoExtJson = new JSONObject();
                    // loc_age is the location's age in whole seconds. Example: a fix taken 90,500
                    // ms ago gives 90.
                    geoExtJson.put("loc_age", (System.currentTimeMillis() - location.timestamp) / 1000L);
                    geoJson.put("ext", geoExtJson);
                }
            }
            deviceJson.put("geo", geoJson);


            //Device info
            deviceJson.put("connectiontype", Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CONNECTION_TYPE));
            // The carrier is added only when its string form is non-empty.
            if (!TextUtils.isEmpty(String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CARRIER)))) {
                deviceJson.put("carrier", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.CARRIER)));
            }
            deviceJson.put("osv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS_VERSION)));
            deviceJson.put("ppi", Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.PPI_SCREEN_DENSITY));
            deviceJson.put("w", ((Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.SCREEN_WIDTH)).intValue());
            deviceJson.put("h", ((Integer) Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.SCREEN_HEIGHT)).intValue());
            deviceJson.put("hwv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.HARDWARE_VERSION)));
            deviceJson.put("make", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MAKE)));
            deviceJson.put("model", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MODEL)));
            deviceJson.put("osv", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS_VERSION)));
            deviceJson.put("language", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.LANGUAGE)));
            deviceJson.put("ua", userAgent);

            JSONObject deviceExtJson = new JSONObject();
            deviceExtJson.put("osName", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.OS)));
            deviceJson.put("ext", deviceExtJson);
            requestJson.put("device", deviceJson);

            //App object
            JSONObject appJson = new JSONObject();
            appJson.put("name", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_NAME)));
            appJson.put("ver", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_VERSION)));
            appJson.put("bundle", String.valueOf(Util.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_BUNDLE)));
            requestJson.put("app", appJson);

            //Impression object
            JSONArray impArray = new JSONArray();
            JSONObject impJsonObj = new JSONObject();
            impJsonObj.put("displaymanagerver", "1.13.3");
            JSONObject videoJsonObj = new JSONObject();

            //Setting ad's max duration filter
            if (getMaxDuration() > 0) {
                videoJsonObj.put("maxduration", getMaxDuration());
            }

            //Setting ad's min duration filter
            if (getMinDuration() >= 0) {
                videoJsonObj.put("minduration", getMinDuration());
            }

            //Blocking skippable ads
            if (isBlockingSkippableAds()) {
                // Added only when skippable ads are blocked, possibly by server settings applied
                // just before the request.
                JSONArray battrArray = new JSONArray();
                battrArray.put(16);
                videoJsonObj.put("battr", battrArray);
            }

            // The accepted formats are a fixed list, independent of the device.
            String[] videoMimes = new String[]{"video/mp4", "video/webm", "video/3gpp", "video/matroska", "video/mp2t"};
            videoJsonObj.put("mimes", new JSONArray(Arrays.asList(videoMimes)));

            impJsonObj.put("video", videoJsonObj);
            impArray.put(impJsonObj);
            requestJson.put("imp", impArray);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Error while creating ad request JSON");
            Log.printStackTrace(e);

            EventsManager eventsManager = EventsManager.getInstance(mContext);
            Event.EventBuilder eventBuilder = new Event.EventBuilder().setAdUnitId(getAdUnitId()).
                    setAdFormat("video").
                    setRequestUrl(getAdServerUrl()).
                    setEvent("ads").
                    setAction("ad_requested");

            if (eventsManager != null) {
                eventsManager.logCrash(e, eventBuilder);
            }
        }

        return requestJson;
    }


    /**
     * Cache the video ad if pre-caching is disabled. Apps can choose to cache the video ad in advance
     * and show later once the video ad is loaded.
     */
    public void cacheVideoAd() {
        // With pre-caching on, caching already starts from the response handler, so this call does
        // nothing.
        if (!isPreCachingEnabled) {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the main thread; results reach the listener through posts to the
                    // main handler.
                    cacheVideoAdInternal();
                    return null;
                }
            };
            asyncTask.execute();
        }
    }


    /**
     * Cache the video ad
     */
    private void cacheVideoAdInternal() {
        // Runs only after a playable response. isAdLoaded is dropped so showVideoAd refuses the ad
        // until VideoCacheTask has stored the file and set it again.
        if (isResponseReceived) {
            isAdLoaded = false;
            DefaultMediaPicker mediaPicker = new DefaultMediaPicker(mContext);
            VASTProcessor vastProcessor = new VASTProcessor(mediaPicker);

            // 0 means the VAST XML was processed successfully
            int state = vastProcessor.process(mVideoAdResponse.adm);
            if (state == 0) {
                String mediaFileUrl = vastProcessor.getModel().getPickedMediaFileURL();
                VideoCacheTask task = new VideoCacheTask();
                task.execute(mediaFileUrl);
            } else {
                // A VAST processing failure is reported as 1006 on the main thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        isVideoAlreadyLoaded.compareAndSet(true, false);
                        isRequestInProcess.compareAndSet(true, false);
                        if (mListener != null) {
                            mListener.onVideoAdError(1006, "Error while parsing VAST XML");
                            Log.e(TAG, "Error while parsing VAST XML");

                            EventsManager eventsManager = EventsManager.getInstance(mContext);
                            Event.EventBuilder eventBuilder = new Event.EventBuilder();
                            eventBuilder.setAdUnitId(getAdUnitId());
                            eventBuilder.setAdFormat("video");
                            eventBuilder.setRequestUrl(getAdServerUrl());
                            eventBuilder.setEvent("ads").
                                    setAction("vast_parse_error");

                            if (eventsManager != null) {
                                eventsManager.logEvent(eventBuilder.buildEventForDebug());
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Cache the Video Ad in a async thread
     */
    private class VideoCacheTask extends AsyncTask<String, Integer, String> {

        /**
         * Set in doInBackground and read in onPostExecute to swap the URL inside the VAST XML.
         */
        String sourceUrl = null;

        @Override
        protected String doInBackground(String... params) {

            //Event log for ad caching
            EventsManager eventsManager = EventsManager.getInstance(mContext);
            Event.EventBuilder eventBuilder = new Event.EventBuilder();
            eventBuilder.setAdUnitId(getAdUnitId()).
                    setAdFormat("video").
                    setRequestUrl(getAdServerUrl()).
                    setEvent("ads").
                    setAction("ad_caching");

            if (eventsManager != null) {
                eventsManager.logEvent(eventBuilder.buildEventForDebug());
            }

            String absoluteFilePath = null;
            AdCacheHelper cacheHelper = new AdCacheHelper(mContext.getApplicationContext());
            if (mContext != null && params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                sourceUrl = params[0];

                //Create cache directory if it does not exits
                File rootFolder = mContext.getDir(CACHE_DIR, Context.MODE_PRIVATE);
                if (!rootFolder.exists()) {
                    rootFolder.mkdirs();
                }

                //Create cache file
                String hashedName = Util.convertStringToSha1Hash(sourceUrl);
                File cacheFile = new File(rootFolder, hashedName);
                absoluteFilePath = cacheFile.getAbsolutePath();

                // A file of 1000 bytes or less is treated as an interrupted download: its DB entry
                // is dropped and the file is fetched again. Example: a 512-byte leftover is
                // overwritten, while a 2 MB file is reused with a fresh timestamp.
                if (cacheFile.exists() && cacheFile.length() > 1000) {
                    //Cache Hit
                    cacheHelper.updateCacheEntry(absoluteFilePath, System.currentTimeMillis());
                    Log.v(TAG, "Pre caching : Cache hit : Using cached file : " + absoluteFilePath + " for url : " + sourceUrl);
                } else {
                    //Cache Miss
                    //OR
                    //entry in DB for an incomplete cache file
                    cacheHelper.deleteCacheEntry(absoluteFilePath);

                    Log.v(TAG, "Pre caching of video ad started : " + sourceUrl);

                    InputStream inputStream = null;
                    FileOutputStream fOutputStream = null;
                    HttpURLConnection urlConnection = null;

                    try {
                        URL url = new URL(sourceUrl);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // Read and connect timeouts come from settings, falling back to 300000 and
                        // 10000 ms.
                        urlConnection.setReadTimeout(getCacheTimeout());
                        urlConnection.setConnectTimeout(getConnectionTimeout());
                        int responseCode = urlConnection.getResponseCode();

                        // Only a 200 response is stored. Any other code leaves absoluteFilePath
                        // null, so the finally block deletes the file and onPostExecute reports
                        // 1014.
                        if (responseCode == 200) {
                            inputStream = urlConnection.getInputStream();
                            fOutputStream = new FileOutputStream(cacheFile);
                            // The body is copied in 4096-byte chunks straight to the cache file.
                            byte[] buffer = new byte[4096];
                            int readLength;
                            while ((readLength = inputStream.read(buffer)) != -1) {
                                fOutputStream.write(buffer, 0, readLength);
                            }
                            inputStream.close();
                            fOutputStream.close();
                            urlConnection.disconnect();

                            //Update/add cache entry
                            cacheHelper.updateCacheEntry(absoluteFilePath, System.currentTimeMillis());
                            Log.d(TAG, "Pre caching of video ad complete : " + absoluteFilePath);
                        } else {
                            Log.e(TAG, "Pre caching of video ad failed!");
                            absoluteFilePath = null;
                        }
                    } catch (IOException e) {
                        absoluteFilePath = null;
                        Log.printStackTrace(e);

                        //Event log for the caching failure
                        eventBuilder = new Event.EventBuilder();
                        eventBuilder.setAdUnitId(getAdUnitId()).
                                setAdFormat("video").
                                setRequestUrl(getAdServerUrl()).
                                setEvent("ads").
                                setAction("ad_caching");

                        if (eventsManager != null) {
                            eventsManager.logCrash(e, eventBuilder);
                        }
                    } finally {
                        // The first branch covers a download that failed after its body was opened,
                        // closing the open streams before deleting the partial file. The second
                        // branch disconnects and deletes whatever file exists after any failed
                        // attempt, so no partial file can pass the size check later.
                        if (absoluteFilePath == null && inputStream != null) {
                            try {
                                inputStream.close();
                                if (fOutputStream != null) {
                                    fOutputStream.close();
                                }
                            } catch (IOException ex) {
                                Log.printStackTrace(ex);
                            }

                            try {
                                boolean isDeleted = cacheFile.delete();
                                if (isDeleted) {
                                    Log.i(TAG, "Pre Cache : Removed corrupt cache file");
                                }
                            } catch (Exception ex) {
                                Log.i(TAG, "Error while removing corrupt cache file.");
                            }
                        }

                        if (absoluteFilePath == null) {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            try {
                                cacheFile.delete();
                            } catch (Exception e) {
                                Log.w(TAG, "Error while deleting empty cache file");
                            }
                        }

                    }
                }
            }
            if (cacheHelper != null) {
                cacheHelper.close();
            }
            return absoluteFilePath;
        }

        @Override
        protected void onPostExecute(final String cachedFilePath) {
            super.onPostExecute(cachedFilePath);
            // An empty path means the download failed or no media URL was given; either is
            // reported as 1014.
            if (TextUtils.isEmpty(cachedFilePath)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        isVideoAlreadyLoaded.compareAndSet(true, false);
                        isRequestInProcess.compareAndSet(true, false);
                        if (mListener != null) {
                            mListener.onVideoAdError(1014, "Error while caching video ad");
                            //Event log for the caching failure
                            EventsManager eventsManager = EventsManager.getInstance(mContext);
                            Event.EventBuilder eventBuilder = new Event.EventBuilder();
                            eventBuilder.setAdUnitId(getAdUnitId()).
                                    setAdFormat("video").
                                    setRequestUrl(getAdServerUrl()).
                                    setEvent("ads").
                                    setAction("network_failed_while_caching");

                            if (eventsManager != null) {
                                eventsManager.logEvent(eventBuilder.buildEventForDebug());
                            }
                        }
                    }
                });
            } else {
                try {
                    //Replace video asset url with cached file path in VAST XML
                    mVideoAdResponse.adm = mVideoAdResponse.adm.replace(sourceUrl, cachedFilePath);
                    mVideoAdResponse.cachedVideoFileUrl = cachedFilePath;
                    Log.v(TAG, "Pre caching : Replacing video URL with cached URL in VAST : " + cachedFilePath);

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The ad counts as loaded only now, after the file is stored.
                            isAdLoaded = true;
                            isRequestInProcess.compareAndSet(true, false);

                            if (mIsZaprVastDisabled) {
                                isVideoAlreadyLoaded.compareAndSet(true, false);
                            } else {
                                isVideoAlreadyLoaded.compareAndSet(false, true);
                            }

                            if (mListener != null) {
                                mListener.onAdReady(mVideoAdResponse, mVideoAdResponse.adm);
                                //Event log for the cached ad
                                EventsManager eventsManager = EventsManager.getInstance(mContext);
                                Event.EventBuilder eventBuilder = new Event.EventBuilder();
                                eventBuilder.setAdUnitId(getAdUnitId()).
                                        setAdFormat("video").
                                        setRequestUrl(getAdServerUrl()).
                                        setEvent("ads").
                                        setAction("ad_cached");

                                if (eventsManager != null) {
                                    eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                }

                            } else {
                                //Directly invoke VAST player
                                showVideoAd();
                            }
                        }
                    });


                } catch (Exception e) {
                    // onPostExecute already runs on the main thread, so the flags are cleared and
                    // the error is reported directly rather than posted.
                    isVideoAlreadyLoaded.compareAndSet(true, false);
                    isRequestInProcess.compareAndSet(true, false);
                    if (mListener != null) {
                        mListener.onVideoAdError(1000, "Error while caching video ad");
                        //Event log for the caching failure
                        EventsManager eventsManager = EventsManager.getInstance(mContext);
                        Event.EventBuilder eventBuilder = new Event.EventBuilder();
                        eventBuilder.setAdUnitId(getAdUnitId()).
                                setAdFormat("video").
                                setRequestUrl(getAdServerUrl()).
                                setEvent("ads").
                                setAction("ad_caching");

                        if (eventsManager != null) {
                            eventsManager.logCrash(e, eventBuilder);
                        }
                    }
                }
            }
        }
    }//end of VideoCacheTask

    /**
     * @return read time out for video pre-caching.
     */
    private int getCacheTimeout() {

        int finalCacheTimeout = 0;
        if (mBaseSettingsManagerModel != null) {

            //Get cache timeout from Sdk settings if valid
            if (mBaseSettingsManagerModel.cachingTimeoutInMs > 1000) {
                finalCacheTimeout = mBaseSettingsManagerModel.cachingTimeoutInMs;
            }

            //Get cache timeout from AdUnitIds model if valid
            if (mBaseSettingsManagerModel.adUnitsModelList != null && mBaseSettingsManagerModel.adUnitsModelList.size() > 0) {
                for (AdUnitsModel adUnitsModel : mBaseSettingsManagerModel.adUnitsModelList) {
                    if (TextUtils.equals(adUnitsModel.id, adUnitId) && adUnitsModel.cachingTimeoutInMs > 1000) {
                        finalCacheTimeout = adUnitsModel.cachingTimeoutInMs;
                    }
                }
            }
        }

        return finalCacheTimeout == 0 ? PRE_CACHE_READ_TIMEOUT : finalCacheTimeout;
    }

    /**
     * @return Connection time out for video pre-caching.
     */
    private int getConnectionTimeout() {

        int finalConnectionTimeout = 0;
        if (mBaseSettingsManagerModel != null) {

            //Get connection timeout from Sdk settings if valid
            if (mBaseSettingsManagerModel.connectionTimeoutInMs > 1000) {
                finalConnectionTimeout = mBaseSettingsManagerModel.connectionTimeoutInMs;
            }

            //Get connection timeout from model if valid
            if (mBaseSettingsManagerModel.adUnitsModelList != null && mBaseSettingsManagerModel.adUnitsModelList.size() > 0) {
                for (AdUnitsModel adUnitsModel : mBaseSettingsManagerModel.adUnitsModelList) {
                    if (TextUtils.equals(adUnitsModel.id, adUnitId) && adUnitsModel.connectionTimeoutInMs > 1000) {
                        finalConnectionTimeout = adUnitsModel.connectionTimeoutInMs;
                    }
                }
            }
        }

        return finalConnectionTimeout == 0 ? PRE_CACHE_CONNECT_TIMEOUT : finalConnectionTimeout;
    }

    /**
     * Delete the cached entries
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        boolean isDeleted = fileOrDirectory.delete();
        if (isDeleted) {
            Log.v(TAG, "Pre cache : Cleared cache file : " + fileOrDirectory.getAbsolutePath());
        }
    }


    /**
     * Clear cache if there any files
     */
    private void clearCache() {
        Log.d(TAG, "Clearing video ad Pre cache stale files (if any)");
        //Cache management
        AdCacheHelper adCacheHelper = new AdCacheHelper(mContext.getApplicationContext());
        LinkedHashMap<String, Long> cacheEntriesHashMap = adCacheHelper.getAllCacheEntries();
        // The helper is closed before files are deleted and reopened only when there are rows to
        // remove.
        adCacheHelper.close();

        // Entries past the first mVideoAdCacheSize, in the order getAllCacheEntries returns them,
        // are deleted, files first and DB rows afterwards. Example: a limit of 7 with 10 entries
        // deletes entries 8 to 10; with 7 or fewer, nothing is touched.
        if (cacheEntriesHashMap != null && cacheEntriesHashMap.size() > mVideoAdCacheSize) {

            Set<Map.Entry<String, Long>> cacheEntriesSet = cacheEntriesHashMap.entrySet();
            List<String> cacheKeysToDeleteList = new ArrayList<>();
            int index = 0;
            for (Map.Entry<String, Long> entry : cacheEntriesSet) {
                index++;
                // The key is collected before deleting, so a failed file deletion is logged and
                // reported but its row is still removed from the DB below.
                if (index > mVideoAdCacheSize) {
                    String cacheKeyToDelete = entry.getKey();
                    cacheKeysToDeleteList.add(cacheKeyToDelete);
                    try {
                        deleteRecursive(new File(cacheKeyToDelete));
                    } catch (Exception e) {
                        Log.w(TAG, "Error while clearing cached video ad files");

                        EventsManager eventsManager = EventsManager.getInstance(mContext);
                        Event.EventBuilder eventBuilder = new Event.EventBuilder().setAdUnitId(getAdUnitId()).
                                setAdFormat("video").
                                setRequestUrl(getAdServerUrl()).
                                setEvent("ads").
                                setAction("destroy");

                        if (eventsManager != null) {
                            eventsManager.logCrash(e, eventBuilder);
                        }
                    }
                }
            }

            //Additionally delete the cache entries from DB
            if (cacheKeysToDeleteList.size() > 0) {
                Log.d(TAG, "Deleting cache entries from Ad Cache DB");
                adCacheHelper = new AdCacheHelper(mContext.getApplicationContext());
                adCacheHelper.deleteCacheEntries(cacheKeysToDeleteList);
                adCacheHelper.close();
            }
        }
    }


    /**
     * Disable Video Player inside SDK
     *
     * @param disableIt true to disable the video player
     */
    public void disableZaprVastAdPlayer(boolean disableIt) {
        mIsZaprVastDisabled = disableIt;
    }


    /**
     * A NetworkRequestListener with 2 callbacks onNetworkRequestComplete() and onNetworkErrorOccurred()
     */

    private NetworkRequestListener mNetworkListener = new NetworkRequestListener() {

        /**
         * Callback for a completed ad request
         */
        @Override
        public void onNetworkRequestComplete(final GenericHttpResponse response, final GenericHttpRequest request) {

            EventsManager eventsManager = EventsManager.getInstance(mContext);
            final Event.EventBuilder eventBuilder = new Event.EventBuilder();
            eventBuilder.setAdUnitId(getAdUnitId()).
                    setAdFormat("video").
                    setRequestUrl(getAdServerUrl());

            //   check for a JSON response
            if (response != null && response.responseData != null && !TextUtils.isEmpty(response.contentType)
                    && response.contentType.contains("application/json")) {

                // Only a non-null body whose content type contains application/json is parsed;
                // anything else is reported as 1005.
                Event.EventBuilder eventBuilderForParsing = new Event.EventBuilder();
                eventBuilderForParsing.setAdUnitId(getAdUnitId()).
                        setAdFormat("video").
                        setRequestUrl(getAdServerUrl());

                eventBuilderForParsing.
                        setEvent("ads").
                        setAction("vast_ad_parsing");
                if (eventsManager != null) {
                    eventsManager.logEvent(eventBuilderForParsing.buildEventForDebug());
                }


                // A null result means the body could not be parsed and is reported to the listener
                // as 1006 on the main thread.
                mVideoAdResponse = VideoAdResponseParser.parseVideoAdResponse(response);

                //If null, unable to parse the response
                if (mVideoAdResponse == null) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            isVideoAlreadyLoaded.compareAndSet(true, false);
                            isRequestInProcess.compareAndSet(true, false);

                            if (mListener != null) {
                                eventBuilder.setEvent("ads").setAction("ad_failed");
                                if (eventsManager != null) {
                                    eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                }
                                mListener.onVideoAdError(1006, "Error in response parsing");
                            }
                        }
                    });
                }
                //A non-negative error code indicates that no ad is served
                else if (mVideoAdResponse.errorCode >= 0) {
                    // A non-negative error code means no ad was served; an empty description falls
                    // back to a fixed message.
                    final String errorDesc = (TextUtils.isEmpty(mVideoAdResponse.errorDesc)) ? "Unable to serve ad" : mVideoAdResponse.errorDesc;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            isVideoAlreadyLoaded.compareAndSet(true, false);
                            isRequestInProcess.compareAndSet(true, false);

                            // Only these three codes start the request block, for
                            // mAdRequestBlockTimeInSec seconds; any other error code allows an
                            // immediate retry.
                            if (mVideoAdResponse.errorCode == 1001 || mVideoAdResponse.errorCode == 1009
                                    || mVideoAdResponse.errorCode == 1007) {

                                timeToBlockRequest.set(mAdRequestBlockTimeInSec);
                                blockAdRequest(timeToBlockRequest.get());
                                if (mAdStatusListener != null) {
                                    mAdStatusListener.adRequestBlocked(mAdRequestBlockTimeInSec);
                                }
                            }

                            if (mListener != null) {
                                eventBuilder.setEvent("ads").setAction("ad_failed");
                                if (eventsManager != null) {
                                    eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                }
                                mListener.onVideoAdError(mVideoAdResponse.errorCode, errorDesc);
                            }
                        }
                    });
                } else {
                    // Both flags are set on the network thread before cacheVideoAdInternal, which
                    // runs on that same thread and requires isResponseReceived. isAdLoaded is true
                    // here, so showVideoAd works without caching. When pre-caching runs, it drops
                    // back to false until the file is stored.
                    isAdLoaded = true;
                    isResponseReceived = true;

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            isRequestInProcess.compareAndSet(true, false);

                            // isVideoAlreadyLoaded is set only while the internal player is
                            // enabled, so with disableZaprVastAdPlayer(true) loadAd is never
                            // refused as already loaded.
                            if (mIsZaprVastDisabled) {
                                isVideoAlreadyLoaded.compareAndSet(true, false);
                            } else {
                                isVideoAlreadyLoaded.compareAndSet(false, true);
                            }

                            // A served ad ends any block left over from an earlier error.
                            resetTimeToBlockAdRequest();
                            if (mListener != null) {
                                mListener.onResponseReceived(mVideoAdResponse);
                            }
                        }
                    });

                    // With pre-caching, onAdReady follows once the video file is stored. Without
                    // it and with no listener set, the ad is shown as soon as the response
                    // arrives. With a listener, only onResponseReceived is called and showing is
                    // left to the app.
                    if (isPreCachingEnabled) {
                        cacheVideoAdInternal();
                    } else {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mListener == null) {
                                    eventBuilder.setEvent("ads").setAction("ad_response_received");

                                    if (eventsManager != null) {
                                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                                    }

                                    if (isAdLoaded) {
                                        showVideoAd();
                                    }
                                }
                            }
                        });
                    }
                }

            } else {
                //Empty json was returned from server or not in JSON format
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        eventBuilder.setEvent("ads").setAction("ad_failed");
                        if (eventsManager != null) {
                            eventsManager.logEvent(eventBuilder.buildEventForDebug());
                        }

                        Log.e(TAG, "Invalid Video Ad Response received");
                        isVideoAlreadyLoaded.compareAndSet(true, false);
                        isRequestInProcess.compareAndSet(true, false);

                        if (mListener != null) {
                            mListener.onVideoAdError(1005, "Invalid response received");
                        }
                    }
                });
            }
        }


        @Override
        public void onNetworkErrorOccurred(final NetworkError error, GenericHttpRequest request) {

            // Any network failure blocks new requests for mAdRequestBlockTimeForNwErrorInSec
            // seconds and passes the worker's error code to the listener unchanged.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    isAdLoaded = false;
                    isVideoAlreadyLoaded.compareAndSet(true, false);
                    isRequestInProcess.compareAndSet(true, false);
                    timeToBlockRequest.set(mAdRequestBlockTimeForNwErrorInSec);
                    blockAdRequest(timeToBlockRequest.get());

                    if (mAdStatusListener != null) {
                        mAdStatusListener.adRequestBlocked(mAdRequestBlockTimeForNwErrorInSec);
                    }

                    if (mListener != null) {
                        mListener.onVideoAdError(error.errorCode, error.errorMessage);
                    }

                    EventsManager eventsManager = EventsManager.getInstance(mContext);
                    Event.EventBuilder eventBuilder = new Event.EventBuilder();
                    eventBuilder.setAdUnitId(getAdUnitId()).
                            setAdFormat("video").
                            setRequestUrl(getAdServerUrl()).
                            setEvent("ads").
                            setAction("network_failed");

                    if (eventsManager != null) {
                        eventsManager.logEvent(eventBuilder.buildEventForDebug());
                    }
                }
            });
        }
    };

    /**
     * @param blockTimeInSec time in seconds to block Ad request to avoid waste ad server request
     */
    private void blockAdRequest(int blockTimeInSec) {
        try {

            // Check if timer is running or not
            if (mCountDownTimerBlockAdRequest != null) {
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }

            // CountDownTimer ticks once a second, and onTick takes one off the shared counter so
            // loadAd can report the seconds left. onFinish forces the counter to 0 however many
            // ticks actually ran. Example: a 10 s block starts the counter at 10 and leaves it at
            // 0 after about 10 s. A block time of 0 finishes at once. CountDownTimer needs a
            // Looper, and both callers run inside runnables posted to the main handler.
            mCountDownTimerBlockAdRequest = new CountDownTimer(blockTimeInSec * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    timeToBlockRequest.decrementAndGet();
                }

                @Override
                public void onFinish() {
                    timeToBlockRequest.set(0);
                }
            };
            mCountDownTimerBlockAdRequest.start();

        } catch (Exception e) {
            Log.e(TAG, "Error in processing blockAdRequest()");
            Log.printStackTrace(e);
        }
    }

    /**
     * Resetting the CountDownTimerBlockAdRequest & related properties
     */
    private void resetTimeToBlockAdRequest() {
        try {
            if (mCountDownTimerBlockAdRequest != null) {
                timeToBlockRequest.set(0);
                mCountDownTimerBlockAdRequest.cancel();
                mCountDownTimerBlockAdRequest = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in processing resetTimeToBlockAdRequest()");
            Log.printStackTrace(e);
        }
    }


    /**
     * Function to set custom video properties
     *
     * @param baseSettingsManagerModel settings received from the server
     */
    private void setCustomVideoSettings(BaseSettingsManagerModel baseSettingsManagerModel) {
        if (baseSettingsManagerModel != null) {

            // A null Boolean means the setting is absent and the current value is kept. A matching
            // ad-unit entry overrides the global value. These values replace what the app set
            // through the public setters, on every request.
            Boolean enablePreCaching = baseSettingsManagerModel.isPreCachingEnabled;
            Boolean videoAdCloseButton = baseSettingsManagerModel.displayClose;
            Boolean enableSkippableAds = baseSettingsManagerModel.enableSkippableAds;

            // The close delay changes only for positive values, while the block times also accept
            // 0, which ends blocking at once. Example: nextAdRequestTimeInSec 0 lets a new request
            // follow immediately after a 1001 error.
            if (baseSettingsManagerModel.closeButtonDelayInSec > 0) {
                closeButtonDelayInSec = baseSettingsManagerModel.closeButtonDelayInSec;
            }

            if (baseSettingsManagerModel.nextAdRequestTimeInSec >= 0) {
                mAdRequestBlockTimeInSec = baseSettingsManagerModel.nextAdRequestTimeInSec;
            }

            if (baseSettingsManagerModel.blockAdRequestTimeInSecForNwError >= 0) {
                mAdRequestBlockTimeForNwErrorInSec = baseSettingsManagerModel.blockAdRequestTimeInSecForNwError;
            }

            // A non-positive global count resets the cache size to the default of 7, even if an
            // earlier request had set another value.
            mVideoAdCacheSize = (baseSettingsManagerModel.videoAdCacheItemCount > 0) ? baseSettingsManagerModel.videoAdCacheItemCount : VIDEO_AD_DEFAULT_CACHE_SIZE;

            if (baseSettingsManagerModel.adUnitsModelList != null && baseSettingsManagerModel.adUnitsModelList.size() > 0) {
                for (AdUnitsModel adUnitsModel : baseSettingsManagerModel.adUnitsModelList) {
                    if (TextUtils.equals(adUnitsModel.id, adUnitId)) {

                        if (adUnitsModel.isPreCachingEnabled != null) {
                            enablePreCaching = adUnitsModel.isPreCachingEnabled;
                        }
                        if (adUnitsModel.displayClose != null) {
                            videoAdCloseButton = adUnitsModel.displayClose;
                        }
                        if (adUnitsModel.enableSkippableAds != null) {
                            enableSkippableAds = adUnitsModel.enableSkippableAds;
                        }
                        if (adUnitsModel.closeButtonDelayInSec > 0) {
                            closeButtonDelayInSec = adUnitsModel.closeButtonDelayInSec;
                        }

                        if (adUnitsModel.nextAdRequestTimeInSec >= 0) {
                            mAdRequestBlockTimeInSec = adUnitsModel.nextAdRequestTimeInSec;
                        }

                        if (adUnitsModel.blockAdRequestTimeInSecForNwError >= 0) {
                            mAdRequestBlockTimeForNwErrorInSec = adUnitsModel.blockAdRequestTimeInSecForNwError;
                        }
                        mVideoAdCacheSize = (adUnitsModel.videoAdCacheItemCount > 0) ? adUnitsModel.videoAdCacheItemCount : mVideoAdCacheSize;
                    }
                }
            }


            //Setting custom properties from SdkSettings server
            setPreCachingEnabled((enablePreCaching == null ? isPreCachingEnabled : enablePreCaching));
            enableVideoAdCloseButton(videoAdCloseButton == null ? isVideoPlayerCloseButtonEnabled : videoAdCloseButton);
            setBlockSkippableAds((enableSkippableAds == null ? blockSkippableAds : enableSkippableAds));
        }
    }


    /**
     * Method to get the Ad state from SDKSetting model
     *
     * @return request status
     */
    private int getRequestStatus() {
        // -1 means no status is configured. A matching ad-unit entry with a status overrides the
        // global one, with the last match winning.
        int requestStatus = -1;

        if (mBaseSettingsManagerModel != null) {

            //Sdk settings ad request model if valid
            if (mBaseSettingsManagerModel.requestStatus != -1) {
                requestStatus = mBaseSettingsManagerModel.requestStatus;
            }

            //Get request status from AdUnitIds model if valid
            if (mBaseSettingsManagerModel.adUnitsModelList != null && mBaseSettingsManagerModel.adUnitsModelList.size() > 0) {
                for (AdUnitsModel adUnitsModel : mBaseSettingsManagerModel.adUnitsModelList) {
                    if (TextUtils.equals(adUnitsModel.id, adUnitId) && adUnitsModel.requestStatus != -1) {
                        requestStatus = adUnitsModel.requestStatus;
                    }
                }
            }
        }
        return requestStatus;
    }
}
