// Stand-in for Volley's VolleyError; field a = networkResponse (null when no HTTP response arrived).
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse a;

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.a);
        a = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        a = null;
    }
}
