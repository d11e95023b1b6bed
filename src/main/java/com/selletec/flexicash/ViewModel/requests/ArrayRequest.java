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
import com.android.volley.toolbox.JsonArrayRequest;
import com.selletec.flexicash.ViewModel.contracts.ResultView;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.Keys;
import com.selletec.flexicash.helper.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Sends a GET request that expects a json array response
 */
public class ArrayRequest {
    private String userAgent;               // user agent sent with the request
    private ResultView view;                // receives the request results

    /**
     * pageUrl must already include a query string, because each parameter is appended with "&".
     * The response is expected to be a JSON array.
     */
    public ArrayRequest(Context context, ResultView view, String pageUrl,
                        AppPreferences prefs) {

        // Set userAgent
        userAgent = WebSettings.getDefaultUserAgent(context);
        String requestId = Keys.getKey(prefs.getDeviceId(), -1);

        String url = pageUrl + "&remember_token=" + prefs.getRememberToken() + "&device_id=" + prefs.getDeviceId();
        url += "&request_id=" + requestId;
        url += "&v=" + prefs.getVersionCode();
        url += "&app_id=" + prefs.getApiVersion();

        this.view = view;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                this::handleArrayResponse,
                this::handleError)
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("User-Agent", userAgent);
                return headers;
            }
        };

        int DEFAULT_TIMEOUT_MS = 30000;// 30 seconds
        // Each attempt times out after 30 seconds, with one retry, so there are at most two
        // attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0f));
        VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Passes the json array response to the view
     * @param response  array json response from volley library
     */
    private void handleArrayResponse(JSONArray response){
        // Success passes setLoading(true), while errors pass false.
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
        // This is null when no HTTP response arrived.
        NetworkResponse response = error.networkResponse;
        if (response != null)
            try {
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
            // An empty body reaches the view as an empty string.
            view.onServerError(errorPayload);
        } else {
            view.onError("Error: " + error.getMessage());
        }
    }
}
