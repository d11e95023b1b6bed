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

public class ProfileRequest {
    private String userAgent;               // user agent sent with the request
    private ResultView view;                // receives the request results

    /**
     * Builds and queues a GET request. pageUrl must already contain a query string, because every
     * parameter is appended with "&". An index of -1 leaves out action_id.
     */
    public ProfileRequest(Context context, ResultView view, String pageUrl,
                          AppPreferences prefs, int index) {

        // Set userAgent
        userAgent = WebSettings.getDefaultUserAgent(context);

        // The -1 key goes into request_id. requestId is reused afterwards for the stored token.
        String requestId = Keys.getKey(prefs.getDeviceId(), -1);

        String url = pageUrl + "&remember_token=" + prefs.getRememberToken() + "&device_id=" + prefs.getDeviceId();
        url += "&request_id=" + requestId;
        url += "&v=" + prefs.getVersionCode();
        url += "&app_id=" + prefs.getApiVersion();

        if(index!=-1) {
            url += "&action_id=" + Keys.getKey(prefs.getDeviceId(), index);
        }

        // a stored token of "noid" means no token is sent
        if(!prefs.getToken().equals("noid")) {
            requestId = prefs.getToken();
            url += "&token=" + Keys.getToken(requestId);
        }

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
        // The request uses a 120-second timeout and 0 retries, so it is sent once only.
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1.0f));
        VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Passes the json response to the view
     * @param response  json response from volley library
     */
    private void handleResponse(JSONObject response){
        // setLoading(true) is passed on success, while the error path passes false.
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
        // error.networkResponse is null when no response arrived, for example on a lost connection.
        NetworkResponse response = error.networkResponse;

        if (response != null)
            try {
                // The response body is decoded as UTF-8 so it can be shown for server errors.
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
