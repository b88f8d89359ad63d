/*
 * Blocking GET and form-POST calls that return the whole body as bytes or UTF-8 text. Every
 * request gets its timeouts from makeUrlConnection and ends in read, which accepts only a 2xx
 * status and always disconnects. Exceptions and refused statuses are logged and come back as null,
 * so callers check for null rather than catch.
 */
package com.zalralor.helpers;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls to the backend; call them off the main thread.
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getName();
    /**
     * Milliseconds: 15 s to connect and 30 s between reads before a timeout exception, which the
     * callers turn into null.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static HttpClient instance;

    public static synchronized HttpClient get() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** An unopened connection to the url (nothing is sent before it is read), or null for a bad url. */
    public URLConnection makeUrlConnection(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            return connection;
        } catch (java.io.IOException e) {
            L.e(TAG, "bad url " + url, e);
            return null;
        }
    }

    /** The body of a GET, or null when the request fails or the status is not 2xx. */
    public byte[] getBinary(String url) {
        try {
            // A bad url gives a null connection, so read fails with a NullPointerException that
            // the catch also turns into null.
            return read((HttpURLConnection) makeUrlConnection(url));
        } catch (Exception e) {
            L.e(TAG, "GET " + url, e);
            return null;
        }
    }

    public String makeHttpGetRequestGetString(String url) {
        byte[] body = getBinary(url);
        return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Posts the pairs as a form; the reply's text, or null on failure. */
    public String postRequest(String url, List<NameValuePair> params) {
        byte[] body = postRequestGetBytes(url, params);
        return body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    public byte[] postRequestGetBytes(String url, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                // Pairs are joined as name=value&name=value, each side percent-encoded; a null
                // value is sent empty, e.g. ("q", null) becomes "q=".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) makeUrlConnection(url);
            // The method and setDoOutput must be set before getOutputStream, which opens the
            // request.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream completes the body before read asks for the response code.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            return read(connection);
        } catch (Exception e) {
            L.e(TAG, "POST " + url, e);
            return null;
        }
    }

    private byte[] read(HttpURLConnection connection) throws java.io.IOException {
        try {
            int status = connection.getResponseCode();
            // Any status outside 200..299, such as 404, yields null without the body being read.
            if (status < 200 || status >= 300) {
                L.w(TAG, "HTTP " + status + " for " + connection.getURL());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until end of stream, so the whole body is held in memory.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on success, refused status and exception alike.
            connection.disconnect();
        }
    }
}
