// Stand-in for Volley's RequestQueue: real HTTP (HttpURLConnection) on background threads; results and
// errors are posted to the main looper. pendingCount() tells tests how many added requests await delivery.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * An unbounded pool uses one thread per concurrent request, while Volley runs a fixed set of
     * four network dispatchers plus a cache dispatcher.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread t = new Thread(task, "volley-network");
        t.setDaemon(true);
        return t;
    });

    /** Requests added but not yet delivered to their listener. */
    public static int pendingCount() { return PENDING.get(); }

    public <T> Request<T> add(Request<T> request) {
        PENDING.incrementAndGet();
        executor.execute(() -> perform(request));
        return request;
    }

    private static <T> void perform(Request<T> request) {
        Runnable delivery;
        try {
            T result;
            byte[] data = execute(request);
            try {
                result = request.parse(data);
            } catch (Exception e) {
                // Parse failures arrive as a plain VolleyError, while Volley reports a ParseError.
                throw new VolleyError(e);
            }
            delivery = () -> request.deliverResponse(result);
        } catch (VolleyError e) {
            delivery = () -> request.deliverError(e);
        } catch (RuntimeException e) {
            VolleyError error = new VolleyError(e);
            delivery = () -> request.deliverError(error);
        }
        Runnable deliver = delivery;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                deliver.run();
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }

    private static byte[] execute(Request<?> request) throws VolleyError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeout = policy.timeoutMs;
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setUseCaches(false);
                conn.setRequestMethod(METHODS[request.getMethod()]);
                for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                byte[] body = request.getMethod() == 0 ? null : request.getBody();
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = conn.getResponseCode();
                byte[] data = readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
                // Fails at once on 401 or 403, while Volley's BasicNetwork retries auth failures
                // under the retry policy; every other status from 400 up is a ServerError here,
                // while Volley gives a ClientError for 4xx.
                if (status == 401 || status == 403) throw new AuthFailureError(new NetworkResponse(status, data));
                if (status >= 400) throw new ServerError(new NetworkResponse(status, data));
                return data;
            } catch (SocketTimeoutException e) {
                if (attempt >= policy.maxRetries) throw new TimeoutError(e);
                timeout += (int) (timeout * policy.backoff);
            } catch (IOException e) {
                throw new NoConnectionError(e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) return new byte[0];
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
