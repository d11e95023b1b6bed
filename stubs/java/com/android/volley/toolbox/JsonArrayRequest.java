// Stand-in for Volley's toolbox.JsonArrayRequest: the UTF-8 body parsed as a JSONArray (callers send no JSON body).
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;

public class JsonArrayRequest extends Request<JSONArray> {
    private final Response.Listener<JSONArray> listener;

    public JsonArrayRequest(int method, String url, JSONArray body, Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        // The body is ignored and never sent, unlike Volley, which sends it as JSON.
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected JSONArray parse(byte[] data) throws Exception {
        return new JSONArray(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
}
