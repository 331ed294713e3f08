/*
 * Turns raw HTTP response bytes into a JSON string result for Volley and sets how long Volley's
 * cache keeps it. parseNetworkResponse chooses the caching rule by HTTP method: GET responses get
 * a fixed lifetime from cacheSeconds through cacheEntry, while other methods keep whatever the
 * server's cache headers give. Each request sends only an Accept header for JSON.
 */
package com.renvato.liga1.connectivity;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renvato.liga1.helpers.Logger;

import java.util.HashMap;
import java.util.Map;

public class CachedJsonRequest extends JsonRequest {
    private int cacheSeconds;

    public CachedJsonRequest(int method, String url, String requestBody, Response.Listener listener, Response.ErrorListener errorListener, int cacheSeconds) {
        super(method, url, requestBody, listener, errorListener);
        this.cacheSeconds = cacheSeconds;
    }

    @Override
    protected Response<?> parseNetworkResponse(NetworkResponse response) {
        Response result = null;
        if (response == null) {
            return null;
        }

        // Decodes with the platform default charset; the listener receives this string, not a
        // parsed object.
        String jsonString = new String(response.data);
        if (this.getMethod() != Method.GET) {
            Logger.log("--- BE Request ! DON'T CACHE !");
            result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            Logger.logError("--- BE Request ! Use Cache");
            result = Response.success(jsonString, cacheEntry(response, cacheSeconds));
        }
        return result;
    }

    private static Cache.Entry cacheEntry(NetworkResponse response, int cacheSeconds) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        // Volley returns null here when the server's headers forbid caching, so a bare entry is
        // built to cache the body anyway.
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        // Both expiries are absolute epoch milliseconds and replace any server value; with
        // cacheSeconds 60, an entry made at time T expires at T + 60000.
        entry.ttl = entry.softTtl = System.currentTimeMillis() + cacheSeconds * 1000L;
        return entry;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return headers;
    }
}
