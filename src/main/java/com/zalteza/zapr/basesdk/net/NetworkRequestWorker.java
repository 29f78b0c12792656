/*
 * Performs one HTTP request with the method, headers and optional body of a GenericHttpRequest,
 * then calls at most one listener method. A 2xx answer goes to onNetworkRequestComplete with its
 * UTF-8 body and content type. Any other status, or an IOException, goes to
 * onNetworkErrorOccurred. The connection is disconnected on every exit.
 */
package com.zalteza.zapr.basesdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection and reports the outcome to the listener on its own
 * thread: a 2xx answer as a response, anything else as a NetworkError.
 */
public class NetworkRequestWorker implements Runnable {

    /**
     * Error code of a network problem
     */
    public static final int NETWORK_ERROR_CODE = 1002;

    private final GenericHttpRequest mRequest;

    private final NetworkRequestListener mListener;

    public NetworkRequestWorker(GenericHttpRequest request, NetworkRequestListener listener) {
        mRequest = request;
        mListener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws an IOException subclass and is reported as an error.
            connection = (HttpURLConnection) new URL(mRequest.getCompleteRequestUrl()).openConnection();
            connection.setRequestMethod(mRequest.httpMethod);
            for (Map.Entry<String, String> header : mRequest.getRequestHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mRequest.postData != null) {
                // The body must be written before getResponseCode, which sends the request.
                connection.setDoOutput(true);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(mRequest.postData.getBytes(StandardCharsets.UTF_8));
                }
            }

            int responseCode = connection.getResponseCode();
            // Integer division keeps the first digit: 204 gives 2 and succeeds; 304 gives 3 and
            // 500 gives 5, both errors.
            if (responseCode / 100 != 2) {
                reportError("HTTP status " + responseCode);
                return;
            }

            GenericHttpResponse response = new GenericHttpResponse();
            try (InputStream inputStream = connection.getInputStream()) {
                response.responseData = readFully(inputStream);
            }
            response.contentType = connection.getContentType();
            mListener.onNetworkRequestComplete(response, mRequest);
        } catch (IOException e) {
            // HTTP statuses and I/O failures share NETWORK_ERROR_CODE; only the message tells them
            // apart.
            reportError(e.toString());
        } finally {
            if (connection != null) {
                // Also runs after the early return for a non-2xx status.
                connection.disconnect();
            }
        }
    }

    private void reportError(String reason) {
        NetworkError error = new NetworkError();
        error.errorCode = NETWORK_ERROR_CODE;
        error.errorMessage = reason;
        mListener.onNetworkErrorOccurred(error, mRequest);
    }

    private static String readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int readLength;
        while ((readLength = inputStream.read(buffer)) != -1) {
            body.write(buffer, 0, readLength);
        }
        // Decoding the whole buffer at once keeps intact a multi-byte UTF-8 character split across
        // two reads; the response's declared charset is ignored.
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
