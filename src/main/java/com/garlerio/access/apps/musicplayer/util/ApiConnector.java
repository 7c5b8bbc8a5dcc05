package com.garlerio.access.apps.musicplayer.util;

import android.util.Base64;

import com.google.common.hash.HashCode;

import de.sydevia.cloud.network.SessionHandlingAccess;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens HTTP connections that carry the session headers for the cloud API.
 */
public class ApiConnector {

    SessionHandlingAccess session;

    /**
     * Provides a connection to upload a file
     *
     * @param url            the url to upload
     * @param contentLength  the length of the data to be uploaded
     * @param contentHashMd5 teh MD5 hash of the content to be uploaded
     * @return the instance of the configured UrlConnection
     * @throws IOException in case of an error
     */
    public URLConnection openUploadConnection(String url, long contentLength, HashCode contentHashMd5) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) openConnection(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);

        String length = Long.toString(contentLength);
        connection.setRequestProperty("Content-Length", length);
        // The length is sent both in the standard header and in x_size.
        connection.setRequestProperty("x_size", length);
        // Content-MD5 is the Base64 of the raw digest bytes, without a line break.
        connection.setRequestProperty("Content-MD5", new String(Base64.encode(contentHashMd5.asBytes(), Base64.NO_WRAP)));

        // The int cast truncates lengths above Integer.MAX_VALUE; the body written must match
        // contentLength exactly.
        connection.setFixedLengthStreamingMode((int) contentLength);
        return connection;
    }

    public URLConnection openConnection(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", session.getUserAgent());
        // The session id is sent both as a cookie and in the Authentication header.
        connection.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionId());
        connection.setRequestProperty("Authentication", session.getSessionId());
        connection.setRequestProperty("x-ui-app", session.getAppId());
        connection.setRequestProperty("x-ui-api-key", session.getAPIKey());
        connection.setRequestProperty("Keep-Alive", "timeout=60");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Accept", "*");
        return connection;
    }
}
