// Stand-in for Volley's TimeoutError: socket timeout after the last retry.
package com.android.volley;

public class TimeoutError extends VolleyError {
    public TimeoutError(Throwable cause) { super(cause); }
}
