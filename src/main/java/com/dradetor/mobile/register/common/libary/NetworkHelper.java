/*
 * Makes one HTTP request per call, blocking the calling thread. get sends no body, and post turns
 * the params into a form body. Both go through request, which sets the timeouts and headers,
 * writes the body, reads the whole response and then disconnects. The caller gets a TaskReturn of
 * the status code and the body decoded as UTF-8.
 */
package com.dradetor.mobile.register.common.libary;

import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread. The answer holds the status code and the body
 * as text.
 */
public class NetworkHelper {
    /**
     * In milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    public static TaskReturn get(TaskParams params) throws IOException {
        return request(params, "GET", null);
    }

    /**
     * Sends the params form-encoded as the body.
     */
    public static TaskReturn post(TaskParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            // The separator goes only between pairs, so no "&" leads or trails the form.
            if (form.length() > 0) form.append('&');
            // Each key and value is URL-encoded: params a="1 2" and b="x" become "a=1+2&b=x", in
            // the map's iteration order.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return request(params, "POST", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static TaskReturn request(TaskParams params, String method, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getUrlString()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(method);
        // The header map is optional; a null one just adds no headers.
        if (params.getHeader() != null) {
            for (Map.Entry<String, String> entry : params.getHeader().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        try {
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so for post this Content-Type replaces any given
                // in the params.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // try-with-resources closes the stream before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, which can be null; the body
            // is then empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    text.write(buffer, 0, length);
                }
                in.close();
            }
            // The raw bytes are collected first and decoded only once, so multibyte characters
            // split across buffer reads stay intact.
            return new TaskReturn(code, text.toString("UTF-8"));
        } finally {
            // Runs on success and on an exception alike, so the connection is always released.
            connection.disconnect();
        }
    }
}
