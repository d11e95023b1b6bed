package com.selletec.flexicash.ViewModel.requests;

import android.content.Context;
import android.webkit.WebSettings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selletec.flexicash.ViewModel.contracts.ResultView;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.Keys;
import com.selletec.flexicash.helper.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportRequest {
    private String userAgent;               // user agent sent with the request
    private ResultView view;                // receives the request results

    /**
     * Queues a GET request. pageUrl must already hold a query string, since parameters are
     * appended with "&". Unlike ProfileRequest, no token or action_id is sent.
     */
    public ReportRequest(Context context, ResultView view, String pageUrl,
                         AppPreferences prefs) {

        // Set userAgent
        userAgent = WebSettings.getDefaultUserAgent(context);
        String requestId = Keys.getKey(prefs.getDeviceId(), -1);

        String url = pageUrl + "&remember_token=" + prefs.getRememberToken() + "&device_id=" + prefs.getDeviceId();
        url += "&request_id=" + requestId;
        url += "&v=" + prefs.getVersionCode();
        url += "&app_id=" + prefs.getApiVersion();

        this.view = view;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                this::handleResponse,
                this::handleError)
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("User-Agent", userAgent);
                return headers;
            }
        };

        int DEFAULT_TIMEOUT_MS = 120000;// 120 seconds
        // The timeout is 120 seconds and there are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1.0f));
        VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Passes the json response to the view
     * @param response  json response from volley library
     */
    private void handleResponse(JSONObject response){
        // On success the view gets setLoading(true), whereas the error path gives it false.
        view.setLoading(true);

        view.onSuccess(response);
    }

    /**
     * Reports the error to the view, with the response body for server errors
     * @param error  error from volley library
     */
    private void handleError(VolleyError error){
        view.setLoading(false);

        String errorPayload = "";
        // This is null when no HTTP response was received.
        NetworkResponse response = error.networkResponse;

        if (response != null)
            try {
                // The raw body bytes are decoded as UTF-8.
                errorPayload = new String(response.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        if (error instanceof NoConnectionError) {
            view.onNoConnection();
        } else if (error instanceof TimeoutError) {
            view.onTimeout();
        } else if (error instanceof AuthFailureError) {
            view.onAuthFailure();
        } else if (error instanceof ServerError) {
            // error.networkResponse is non-null here because a server error carries a response. A 406 is
            // reported separately and its body is ignored.
            if (error.networkResponse.statusCode == 406) {
                // status code 406, not acceptable
                view.onNotAcceptable();
            } else {
                // An empty body reaches the view as an empty string.
                view.onServerError(errorPayload);
            }
        } else {
            view.onError("Error: " + error.getMessage());
        }
    }
}
