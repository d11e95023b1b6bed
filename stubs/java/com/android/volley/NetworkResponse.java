// Stand-in for Volley's NetworkResponse: a = status code, b = body bytes.
package com.android.volley;

public class NetworkResponse {
    public final int a;
    public final byte[] b;

    public NetworkResponse(int statusCode, byte[] data) {
        a = statusCode;
        b = data;
    }
}
