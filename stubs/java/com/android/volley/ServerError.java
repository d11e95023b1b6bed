// Stand-in for Volley's ServerError/ClientError: any other HTTP status >= 400.
package com.android.volley;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) { super(response); }
}
