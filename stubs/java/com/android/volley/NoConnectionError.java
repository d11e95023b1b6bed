// Stand-in for Volley's NoConnectionError: connection refused, unknown host, other I/O failure.
package com.android.volley;

public class NoConnectionError extends VolleyError {
    public NoConnectionError(Throwable cause) { super(cause); }
}
