package com.mibero.apps.discovery.network;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Makes the app's GET (1) and form-encoded POST (2) calls over HttpURLConnection. The first instance
 * installs one process-wide cookie store, so every HttpURLConnection in the process (also Volley,
 * Picasso and the upload helpers) carries the login session.
 */
public class ServiceHandler {

    private static final int GET = 1;
    private static final int POST = 2;

    private static final String TAG = ServiceHandler.class.getSimpleName();
    private static final int TIMEOUT = 30000;

    public ServiceHandler() {
        synchronized (ServiceHandler.class) {
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            }
        }
    }

    /**
     * Makes a call without parameters.
     *
     * @param url    the url to call
     * @param method 1 = GET, 2 = POST (empty body)
     * @return the response body, "" on any failure
     */
    public String makeServiceCall(String url, int method) {
        return makeServiceCall(url, method, null);
    }

    /**
     * Makes a call.
     *
     * @param url    the url to call
     * @param method 1 = GET (params appended as a query string), 2 = POST (params form-encoded)
     * @param params the parameters, may be null
     * @return the response body, "" on any failure or a non-2xx status
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String query = params != null ? URLEncodedUtils.format(params, "UTF-8") : "";
            if (method == GET && !query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (method == POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            return readReply(connection);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Call to " + url + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the reply of a call that has been sent.
     *
     * @return the response body, "" for a non-2xx status
     */
    public static String readReply(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status < 200 || status > 299) {
            Log.e(TAG, "HTTP " + status + " from " + connection.getURL());
            return "";
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
