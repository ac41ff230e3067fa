package com.weltaria.common.newstatistic.utils;

import org.json.JSONException;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sends one Base64 batch to the statistics server and answers its reply; a refused or failed
 * upload throws ServiceUnavailableException and the batch stays queued.
 */
public interface RemoteService {

    /**
     * Callers pass the payload already Base64-encoded, as UserInfoAgent does, and handle every
     * listed exception.
     */
    String performRequest(String url, String b64Event, boolean forceSendUsingGET, SSLSocketFactory socketFactory)
            throws IOException, JSONException, ServiceUnavailableException;

    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
