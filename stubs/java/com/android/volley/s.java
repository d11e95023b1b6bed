// Stand-in for Volley's TimeoutError (obfuscated name s): socket timeout after the last retry.
package com.android.volley;

public class s extends VolleyError {
    public s(Throwable cause) { super(cause); }
}
