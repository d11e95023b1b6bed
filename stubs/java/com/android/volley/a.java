// Stand-in for Volley's AuthFailureError (obfuscated name a): HTTP 401 or 403.
package com.android.volley;

public class a extends VolleyError {
    public a(NetworkResponse response) { super(response); }
}
