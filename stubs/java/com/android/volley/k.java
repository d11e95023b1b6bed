// Stand-in for Volley's NoConnectionError (obfuscated name k): connection refused, unknown host, other I/O failure.
package com.android.volley;

public class k extends VolleyError {
    public k(Throwable cause) { super(cause); }
}
