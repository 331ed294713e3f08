/*
 * Builds the app's two backend requests as CachedJsonRequest objects from one shared, lazily
 * created instance. Each method packs its ids into a JSON object and sends it as the POST body to
 * a fixed endpoint. It also passes the 60-second cache lifetime and sets a retry policy with its
 * own timeout.
 */
package com.renvato.liga1.connectivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {
    private static RequestFactory instance;
    /**
     * Seconds passed to every request this factory builds.
     */
    private final int cacheSeconds = 60;

    private RequestFactory() {

    }

    public static RequestFactory getInstance() {
        if (instance == null) {
            instance = new RequestFactory();
        }

        return instance;
    }

    public CachedJsonRequest createSeasonRequest(int leagueId, int seasonId, Response.Listener listener, Response.ErrorListener errorListener) {
        final JSONObject params = new JSONObject();
        try {
            params.put("id_league", leagueId);
            params.put("id_season", seasonId);
        } catch (JSONException e) {
            // The failure is only printed, and the body then holds whichever keys were put before
            // it.
            e.printStackTrace();
        }

        CachedJsonRequest request = new CachedJsonRequest(
                Request.Method.POST,
                "http://v1.league.example/ajax/get-season",
                params.toString(),
                listener,
                errorListener,
                cacheSeconds
        );
        // 30-second timeout; with a retry count of -1, Volley's attempt check fails after the
        // first try, so no retry happens.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;
    }

    public CachedJsonRequest createLeagueRequest(int leagueId, Response.Listener listener, Response.ErrorListener errorListener) {
        final JSONObject params = new JSONObject();
        try {
            params.put("id_league", leagueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CachedJsonRequest request = new CachedJsonRequest(
                Request.Method.POST,
                "http://v1.league.example/ajax/get-league",
                params.toString(),
                listener,
                errorListener,
                cacheSeconds
        );
        // The league request waits twice as long, 60 seconds, with the same no-retry setting.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;
    }
}
