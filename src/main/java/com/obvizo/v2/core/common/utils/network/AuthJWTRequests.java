/*
 * Every public call ends in request, which appends the UTM parameters, resolves the timeout and
 * repeats send on IO errors. send opens one HttpURLConnection, writes the JSON body if there is
 * one, and returns the status with the text that readAll collects. GET first turns its JSON params
 * into a query string, so the UTM parameters follow them. A failure comes back as status -1 with
 * no body rather than as an exception; HTTP error statuses are returned as they are and are never
 * retried.
 */
package com.obvizo.v2.core.common.utils.network;

import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking JSON calls over HttpURLConnection, to be run on a worker thread. UTM params go in the
 * query string; a timeout of -1 means 15 s; retries is the number of attempts made on IO errors.
 */
public class AuthJWTRequests {

    private static final String TAG = AuthJWTRequests.class.getSimpleName();
    private static final int DEFAULT_TIMEOUT = 15000;

    public static HttpResultAuth get(String url, JSONObject params, Map<String, String> utmParams, int timeout, int retries) {
        Map<String, String> query = new LinkedHashMap<>();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value becomes its string form, so numbers and booleans go as text and a
                // nested object goes as its JSON.
                query.put(key, params.optString(key));
            }
        }
        // appendQuery adds the '?' here, so request later joins the UTM parameters with '&':
        // "/items" with a=1 and utm_source=app becomes "/items?a=1&utm_source=app".
        return request("GET", appendQuery(url, query), null, utmParams, timeout, retries);
    }

    public static HttpResultAuth post(String url, JSONObject body) {
        return post(url, body, null, -1, 1);
    }

    public static HttpResultAuth post(String url, JSONObject body, Map<String, String> utmParams, int timeout) {
        return post(url, body, utmParams, timeout, 1);
    }

    public static HttpResultAuth post(String url, JSONObject body, Map<String, String> utmParams, int timeout, int retries) {
        return request("POST", url, body, utmParams, timeout, retries);
    }

    public static HttpResultAuth patch(String url, JSONObject body) {
        return patch(url, body, null, -1);
    }

    public static HttpResultAuth patch(String url, JSONObject body, Map<String, String> utmParams, int timeout) {
        return request("PATCH", url, body, utmParams, timeout, 1);
    }

    public static HttpResultAuth delete(String url, JSONObject body, Map<String, String> utmParams, int timeout) {
        return request("DELETE", url, body, utmParams, timeout, 1);
    }

    private static HttpResultAuth request(String method, String url, JSONObject body, Map<String, String> utmParams, int timeout, int retries) {
        String fullUrl = utmParams != null ? appendQuery(url, utmParams) : url;
        // Zero or a negative count still makes one attempt; 3 allows up to three, with no pause
        // between them.
        int attempts = Math.max(1, retries);
        for (int attempt = 1; ; attempt++) {
            try {
                // A timeout of -1 becomes 15000 ms for both connecting and reading; 0 is passed on
                // unchanged, which HttpURLConnection treats as no limit.
                return send(method, fullUrl, body, timeout == -1 ? DEFAULT_TIMEOUT : timeout);
            } catch (IOException e) {
                GBLog.e(TAG, method + " " + fullUrl + " failed (attempt " + attempt + "): " + e.getMessage());
                if (attempt >= attempts) {
                    // Reached only after the last failed attempt; the loop has no exit other than
                    // a return.
                    return new HttpResultAuth(-1, null);
                }
            }
        }
    }

    private static HttpResultAuth send(String method, String url, JSONObject body, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            try {
                connection.setRequestMethod(method);
            } catch (ProtocolException e) {
                // Some HttpURLConnection implementations refuse PATCH: send a POST that names it.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", method);
            }
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // Output must be enabled before getOutputStream, and the body is written before
                // getResponseCode, which is where the request completes and the answer is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses from 400 up are read from the error stream, which can be null, so such a
            // result may carry no body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResultAuth(status, in == null ? null : readAll(in));
        } finally {
            // Runs on success and on exceptions alike, so an IOException at any step still
            // releases the connection before request tries again.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps a multi-byte character that spans two buffers intact.
            return out.toString("UTF-8");
        }
    }

    private static String appendQuery(String url, Map<String, String> params) {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Keeps any query the URL already has.
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // URLEncoder uses form encoding, so a space becomes '+', and a null value is sent
                // as the text "null".
                builder.append(separator)
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
