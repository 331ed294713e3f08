// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: keeps the hits it is sent
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker() {}

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Hits are only kept in memory for getHits, which the real Tracker lacks; the real one
     * dispatches them to Google Analytics.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) hit.put("&cd", screenName);
        hits.add(hit);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
