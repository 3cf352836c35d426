/*
 * Builds one request with a fluent Builder and runs it on a worker; enqueue returns a Call at
 * once, and the outcome is posted to the main looper later. Any HTTP status, 4xx and 5xx included,
 * is a response with its full body; only exceptions such as a bad URL, a timeout or a lost
 * connection become failures. Builder fields are read when the worker runs, so changing a Builder
 * after enqueue can affect that request.
 */
package com.melleria.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.melleria.sdk.framework.base.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP over HttpURLConnection: the request runs on a worker thread, its answer reaches the
 * callback on the main thread.
 */
public class HttpUtils {
    /**
     * A cached pool starts a thread per concurrent request and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Builder postJson() {
        return new Builder("POST");
    }

    public static Builder get() {
        return new Builder("GET");
    }

    public static class Builder {
        private final String mMethod;
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private String mUrl;
        private String mJson;
        /**
         * Both timeouts default to 10000 ms; HttpURLConnection treats zero as no timeout.
         */
        private int mReadTimeOut = 10000;
        private int mConnectTimeOut = 10000;

        Builder(String method) {
            mMethod = method;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder json(String json) {
            mJson = json;
            return this;
        }

        /** The parameters are sent as one JSON object. */
        public Builder params(Map params) {
            // Serialises the map as one JSON object, e.g. {"roleId":"1001"}. This replaces any
            // body set by json(); whichever of the two is called last wins.
            mJson = GsonUtils.toJson(params);
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }

        public Builder readTimeOut(int millis) {
            mReadTimeOut = millis;
            return this;
        }

        public Builder connectTimeOut(int millis) {
            mConnectTimeOut = millis;
            return this;
        }

        /**
         * callback is required, because it is invoked on the main thread with no null check.
         */
        public Call enqueue(Callback callback) {
            Call call = new Call(mUrl);
            EXECUTOR.execute(() -> {
                try {
                    // A null or malformed URL throws inside execute and reaches onFailure, not the
                    // caller of enqueue.
                    Response response = execute();
                    MAIN.post(() -> callback.onResponse(call, response));
                } catch (Throwable e) {
                    // Catching Throwable turns even errors on the worker into onFailure. An
                    // exception thrown by callback.onResponse happens later on the main thread,
                    // outside this catch.
                    MAIN.post(() -> callback.onFailure(call, e));
                }
            });
            return call;
        }

        private Response execute() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                connection.setRequestMethod(mMethod);
                connection.setConnectTimeout(mConnectTimeOut);
                connection.setReadTimeout(mReadTimeOut);
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // A body is written only for POST with JSON set; a GET ignores any JSON.
                if (mJson != null && "POST".equals(mMethod)) {
                    connection.setDoOutput(true);
                    // Set after the custom headers, so it overrides a Content-Type added through
                    // addHeader.
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(mJson.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                // getInputStream throws for statuses of 400 and above, so the error stream is read
                // instead; it may be null, which gives an empty body.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        stream.transferTo(body);
                    }
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return new Response(code, body.toString(StandardCharsets.UTF_8));
            } finally {
                // Runs on success and on exception, releasing the connection either way.
                connection.disconnect();
            }
        }
    }
}
