/*
 * Stand-in for the video player of the outside VAST library org.nexage.sourcekit: a renderer,
 * which is not rebuilt here. It processes the VAST XML for real, shows nothing, and reports a
 * played ad as complete; the viewer's click and close are the methods click() and close().
 */
package org.nexage.sourcekit.vast;

import android.content.Context;

import org.nexage.sourcekit.util.DefaultMediaPicker;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.vast.processor.VASTProcessor;

public class VASTPlayer {

    /**
     * Callbacks of the player
     */
    public interface VASTPlayerListener {

        void vastReady();

        void vastError(int error);

        void vastClick();

        void vastComplete();

        void vastDismiss();
    }

    private static final String TAG = VASTPlayer.class.getSimpleName();

    private static volatile VASTPlayer sLastPlayed;

    private final Context mContext;

    private final VASTPlayerListener mListener;

    private String mVideoUrl;

    private boolean mUseInAppBrowser;

    private boolean mCloseButtonEnabled;

    private int mCloseButtonDelayInSec;

    public VASTPlayer(Context context, VASTPlayerListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Processes the VAST XML and reports vastReady, or vastError with the processor's error
     */
    public void loadVideoWithData(String vastXml, String cachedVideoFileUrl) {
        VASTProcessor processor = new VASTProcessor(new DefaultMediaPicker(mContext));
        int error = processor.process(vastXml);
        if (error == VASTProcessor.ERROR_NONE) {
            mVideoUrl = cachedVideoFileUrl != null ? cachedVideoFileUrl : processor.getModel().getPickedMediaFileURL();
            mListener.vastReady();
        } else {
            mListener.vastError(error);
        }
    }

    public void setUseInAppBrowser(boolean useInAppBrowser) {
        mUseInAppBrowser = useInAppBrowser;
    }

    public void enableVideoAdCloseButton(boolean enabled) {
        mCloseButtonEnabled = enabled;
    }

    public void setCloseButtonDelayInSec(int closeButtonDelayInSec) {
        mCloseButtonDelayInSec = closeButtonDelayInSec;
    }

    /**
     * Plays the ad: nothing is shown, and the ad is reported complete
     */
    public void play() {
        sLastPlayed = this;
        VASTLog.println(VASTLog.LOG_LEVEL.info, TAG, "Playing " + mVideoUrl + ", close button " + mCloseButtonEnabled
                + " after " + mCloseButtonDelayInSec + " s, in-app browser " + mUseInAppBrowser);
        mListener.vastComplete();
    }

    /**
     * The viewer clicks the ad
     */
    public void click() {
        mListener.vastClick();
    }

    /**
     * The viewer closes the player
     */
    public void close() {
        mListener.vastDismiss();
    }

    /**
     * @return the player that played last, or null
     */
    public static VASTPlayer getLastPlayed() {
        return sLastPlayed;
    }
}
