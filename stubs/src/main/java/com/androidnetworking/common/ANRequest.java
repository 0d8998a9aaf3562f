// Replacement for Fast Android Networking's request: HttpURLConnection on a background thread, answers on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ANRequest");
        t.setDaemon(true);
        return t;
    });

    private final Builder builder;

    ANRequest(Builder builder) {
        this.builder = builder;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        execute(new Callback() {
            @Override
            public void parse(String body) throws JSONException {
                JSONObject json = new JSONObject(body);
                onMain(() -> listener.onResponse(json));
            }

            @Override
            public void fail(ANError error) {
                onMain(() -> listener.onError(error));
            }
        });
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        execute(new Callback() {
            @Override
            public void parse(String body) throws JSONException {
                JSONArray json = new JSONArray(body);
                onMain(() -> listener.onResponse(json));
            }

            @Override
            public void fail(ANError error) {
                onMain(() -> listener.onError(error));
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private interface Callback {
        void parse(String body) throws JSONException;

        void fail(ANError error);
    }

    private void execute(Callback callback) {
        EXECUTOR.execute(() -> {
            int code = 0;
            String body;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(builder.url).openConnection();
                conn.setRequestMethod(builder.method);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                for (Map.Entry<String, String> h : builder.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                byte[] payload = null;
                if (builder.jsonBody != null) {
                    payload = builder.jsonBody.toString().getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                } else if (!builder.bodyParameters.isEmpty()) {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> p : builder.bodyParameters.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                    }
                    payload = form.toString().getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                if (payload != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(payload);
                    }
                }
                code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                body = read(in);
                conn.disconnect();
            } catch (IOException e) {
                callback.fail(new ANError(e.toString(), 0, null, "connectionError", e));
                return;
            }
            // Any status outside 200 to 299, a 304 included, becomes a responseFromServerError in
            // this stub, while Fast Android Networking reports that error only for status 400 and
            // above.
            if (code < 200 || code > 299) {
                callback.fail(new ANError("HTTP " + code, code, body, "responseFromServerError", null));
                return;
            }
            try {
                callback.parse(body);
            } catch (JSONException e) {
                callback.fail(new ANError(e.getMessage(), 0, body, "parseError", e));
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** One builder for GET, POST and DELETE. */
    public static class Builder {
        final String method;
        final String url;
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> bodyParameters = new LinkedHashMap<>();
        JSONObject jsonBody;

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject body) {
            jsonBody = body;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
