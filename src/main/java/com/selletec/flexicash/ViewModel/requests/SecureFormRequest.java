/*
 * Sends a POST form like FormRequest but without remember_token. The constructor adds device_id,
 * request_id, v and app_id to the caller's map, builds a Volley StringRequest with the WebView
 * user agent, and enqueues it. Volley then calls handleStringResponse with the body, or
 * handleError, which maps the Volley error type to one ResultView callback.
 */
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
import com.android.volley.toolbox.StringRequest;
import com.selletec.flexicash.ViewModel.contracts.ResultView;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.Keys;
import com.selletec.flexicash.helper.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for creating form request with parameters
 */
public class SecureFormRequest {
    private String userAgent;               // user agent sent with the request
    private ResultView view;                // receives the request results

    /**
     * params is changed in place and must be mutable. A map reused across calls keeps the added
     * fields.
     */
    public SecureFormRequest(Context context, ResultView view, String formUrl,
                             Map<String,String> params, AppPreferences prefs) {

        // Set userAgent
        userAgent = WebSettings.getDefaultUserAgent(context);
        this.view = view;
        String id;

        // The request id comes from the device id through Keys.getKey with index -1, as in the
        // other request classes.
        id = Keys.getKey(prefs.getDeviceId(), -1);
        params.put("device_id", prefs.getDeviceId());
        params.put("request_id", id);
        // Appending "" turns the values into Strings. Existing caller keys with these names are
        // overwritten.
        params.put("v", prefs.getVersionCode()+"");
        params.put("app_id", prefs.getApiVersion()+"");

        StringRequest request = new StringRequest(Request.Method.POST, formUrl,
                this::handleStringResponse,
                this::handleError)
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                headers.put("User-Agent", userAgent);
                return headers;
            }

            // The map is read when Volley encodes the body, so it reflects every put made before
            // sending.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // One retry with backoff 1.0 lengthens the second attempt to 60000 ms, about 90 seconds in
        // all before onTimeout.
        int DEFAULT_TIMEOUT_MS = 30000;// 30 seconds
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0f));
        // The application context is passed so the queue is not tied to the caller's Activity.
        VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Passes the string response to the view
     * @param response  string response from volley library
     */
    private void handleStringResponse(String response){
        view.setLoading(true);
        // The body string arrives as an Object, and the view casts it back to String.
        view.onSuccess(response);
    }

    /**
     * Reports the error to the view, with the response body for server errors
     * @param error  error from volley library
     */
    private void handleError(VolleyError error){
        view.setLoading(false);

        String errorPayload = "";
        // networkResponse is null when no response arrived, so the payload then stays empty.
        NetworkResponse response = error.networkResponse;
        if (response != null)
            try {
                errorPayload = new String(response.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        // The four Volley error classes checked here are disjoint, so exactly one callback fires
        // for each error.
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
            // Any other error type, such as ParseError, is reported with Volley's message. A null
            // message gives "Error: null".
            view.onError("Error: " + error.getMessage());
        }
    }
}
