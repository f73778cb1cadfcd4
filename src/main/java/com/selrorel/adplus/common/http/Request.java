/*
 * Sends one HTTP call. Builder collects the URL, method, optional body and headers. execute opens
 * the connection, writes the body, reads the whole response into memory and disconnects.
 * executeSync sends an IOException to onError and any Response to onComplete, so an HTTP error
 * status still arrives as a Response. executeAsync hands the same request and callback to
 * HttpAsyncTask.
 */
package com.selrorel.adplus.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. executeSync runs it on the caller's thread,
 * executeAsync through HttpAsyncTask; both hand the result to the callback.
 */
public class Request {
    /**
     * Connect and read timeouts in milliseconds, 10 s each. Running past one throws
     * SocketTimeoutException, an IOException, which executeSync reports through onError.
     */
    private static final int TIMEOUT = 10000;

    private final Builder builder;
    private final HttpCallback callback;

    private Request(Builder builder, HttpCallback callback) {
        this.builder = builder;
        this.callback = callback;
    }

    public static Request newRequest(Builder builder, HttpCallback callback) {
        return new Request(builder, callback);
    }

    public void executeSync() {
        Response response;
        try {
            response = execute();
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        callback.onComplete(response);
    }

    public void executeAsync() {
        new HttpAsyncTask(this, null, callback).execute();
    }

    public Response execute() throws IOException {
        // A null url makes the URL constructor throw MalformedURLException, which is also an
        // IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
        try {
            connection.setRequestMethod(builder.method.name());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Output is switched on only when a body is set; without one, nothing is written.
            if (builder.buff != null) {
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(builder.buff);
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or above reads the error stream, which can be null. The body is then
            // left empty, so a 404 with no body gives code 404 and an empty array.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buf = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1.
                    for (int n; (n = is.read(buf)) != -1; ) {
                        content.write(buf, 0, n);
                    }
                }
            }
            return new Response(code, connection.getResponseMessage(), content.toByteArray());
        } finally {
            // Runs whether the request returns or throws.
            connection.disconnect();
        }
    }

    /**
     * Each setter returns this for chaining. method defaults to GET, and headers keep insertion
     * order, with a repeated key keeping its last value.
     */
    public static class Builder {
        private String url;
        private HttpMethod method = HttpMethod.GET;
        private byte[] buff;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder buff(byte[] buff) {
            this.buff = buff;
            return this;
        }

        public Builder headers(String key, String value) {
            headers.put(key, value);
            return this;
        }
    }
}
