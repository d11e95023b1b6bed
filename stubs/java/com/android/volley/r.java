// Stand-in for Volley's ServerError/ClientError (obfuscated name r): any other HTTP status >= 400.
package com.android.volley;

public class r extends VolleyError {
    public r(NetworkResponse response) { super(response); }
}
