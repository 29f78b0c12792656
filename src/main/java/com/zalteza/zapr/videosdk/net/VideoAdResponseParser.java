package com.zalteza.zapr.videosdk.net;

import com.zalteza.zapr.basesdk.net.GenericHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of the ad server's answers
 */
public class VideoAdResponseParser {

    /**
     * @return the response of the body's JSON object, null when the body is not a JSON object
     */
    public static VideoAdResponse parseVideoAdResponse(GenericHttpResponse response) {
        try {
            JSONObject json = new JSONObject(response.responseData);
            VideoAdResponse videoAdResponse = new VideoAdResponse();
            videoAdResponse.errorCode = json.optInt("errorCode", -1);
            videoAdResponse.errorDesc = json.optString("errorDesc", null);
            videoAdResponse.adm = json.optString("adm", null);
            return videoAdResponse;
        } catch (JSONException e) {
            return null;
        }
    }
}
