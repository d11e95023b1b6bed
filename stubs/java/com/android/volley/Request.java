// Stand-in for Volley's Request: method, url, headers, form params, retry policy.
package com.android.volley;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {
    /**
     * Only GET and POST are defined here, while Volley's Method also has PUT, DELETE and other
     * verbs.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() { return method; }

    public String getUrl() { return url; }

    public Request<?> setRetryPolicy(DefaultRetryPolicy policy) {
        retryPolicy = policy;
        return this;
    }

    public DefaultRetryPolicy getRetryPolicy() { return retryPolicy; }

    public Map<String, String> getHeaders() { return Collections.emptyMap(); }

    /** Sent as the form body of a POST */
    protected Map<String, String> getParams() { return null; }

    public String getBodyContentType() { return "application/x-www-form-urlencoded; charset=UTF-8"; }

    /**
     * Unlike Volley, this declares no AuthFailureError, and the encoding is fixed to UTF-8 instead
     * of coming from getParamsEncoding.
     */
    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Turns the response body into the result (runs on the network thread). */
    protected abstract T parse(byte[] data) throws Exception;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }
}
