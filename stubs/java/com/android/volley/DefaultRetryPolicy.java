// Stand-in for Volley's DefaultRetryPolicy: timeout per attempt, retries on timeout, timeout growth factor.
package com.android.volley;

public class DefaultRetryPolicy {
    final int timeoutMs;
    final int maxRetries;
    final float backoff;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoff) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }
}
