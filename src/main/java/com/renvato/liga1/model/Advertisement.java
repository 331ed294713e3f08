/*
 * Holds one advertisement read from a JSON object, with read-only access to its logo, title,
 * description and market link.
 */
package com.renvato.liga1.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement {

    private String logo;
    private String title;
    private String description;
    private String marketUrl;
    /**
     * category is stored but has no getter.
     */
    private String category;

    /**
     * Throws JSONException if logo, title, description or category is missing; only market_url is
     * optional and reads as an empty string when absent.
     */
    public Advertisement(JSONObject jsonObject) throws JSONException {
        logo = jsonObject.getString("logo");
        title = jsonObject.getString("title");
        description = jsonObject.getString("description");
        marketUrl = jsonObject.optString("market_url");
        category = jsonObject.getString("category");}


    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMarketUrl() {
        return marketUrl;
    }
}
