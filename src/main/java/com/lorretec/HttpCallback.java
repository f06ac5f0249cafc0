/*
 * Runs a blocking GET on a new thread and delivers the outcome on the main thread. fetch performs
 * the request, and get sends its result to onLoadError, onLoadCache or onLoadSuccess. Unless they
 * are overridden, onLoadCache passes on to onLoadSuccess and onLoadError only logs.
 */
package com.lorretec;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Answers of a GET, on the main thread. A 203 answer is a kept copy (see ProxyServer) and goes to onLoadCache. */
public abstract class HttpCallback {
    public abstract void onLoadSuccess(HttpResponse<String> response);

    public void onLoadCache(HttpResponse<String> response) {
        onLoadSuccess(response);
    }

    public void onLoadError(HttpResponse<String> response) {
        Log.e("HttpCallback", "load failed", response.exception);
    }

    public static void get(String url, HttpCallback callback) {
        // Bound to the main looper, so the callbacks run on the UI thread whichever thread calls
        // get.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpResponse<String> response = fetch(url);
            main.post(() -> {
                // The exception is checked first, so a status of 400 or above also ends up here,
                // because fetch sets the exception for it.
                if (response.exception != null) callback.onLoadError(response);
                else if (response.code == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) callback.onLoadCache(response);
                else callback.onLoadSuccess(response);
            });
        }).start();
    }

    /** GETs url as UTF-8 text on the calling thread; a failure or an error status sets the exception. */
    public static HttpResponse<String> fetch(String url) {
        HttpResponse<String> response = new HttpResponse<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Up to 5 s to connect and 15 s between reads; either timeout becomes the exception.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            response.code = connection.getResponseCode();
            // Error statuses throw here so the catch records them; code keeps the status and body
            // stays null.
            if (response.code >= 400) throw new IOException("HTTP " + response.code);
            try (InputStream in = connection.getInputStream()) {
                response.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            response.exception = e;
        }
        return response;
    }
}
