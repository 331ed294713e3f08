/*
 * Models a league and its seasons parsed from JSON, and publishes the league's time zone and
 * language into the LeagueData singleton while doing so. isLatestRevision checks the build
 * revision from the JSON, and Team.getLogo relies on it. clone returns a copy with cloned seasons.
 */
package com.renvato.liga1.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renvato.liga1.data.LeagueData;

public class League implements Serializable {
    private int id;
    private String name;
    private ArrayList<Season> seasons;
    private String timezone;
    private String language;
    private int androidRevision;

    public League() {

    }



    public ArrayList<Season> getSeasons() {
        return seasons;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Building a League also sets global state: timezone goes into LeagueData.setTimeZone and
     * language into setLanguage. Match uses these later for date parsing.
     */
    public League(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        timezone = jsonObject.optString("timezone");
        language = jsonObject.optString("language");
        androidRevision = jsonObject.optInt("revision_build_android");

        // These are stored before the seasons loop below, so anything reading LeagueData during
        // season parsing already sees this league's zone and language.
        LeagueData.getInstance().setTimeZone(timezone);
        LeagueData.getInstance().setLanguage(language);


        JSONArray array = jsonObject.optJSONArray("seasons");
        // seasons stays null when the key is missing or the array is empty; a JSONException stops
        // the loop and keeps the seasons added so far.
        if (array != null && array.length() > 0) {
            seasons = new ArrayList<Season>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    seasons.add(new Season(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSeasons(ArrayList<Season> seasons) {
        this.seasons = seasons;
    }

    public boolean isLatestRevision() {
        // True only when the revision read from JSON equals 13; a League from the no-argument
        // constructor or from clone has revision 0 and returns false.
        return (13 == androidRevision);
    }

    @Override
    protected Object clone() {
        League league = new League();
        league.setId(id);
        league.setName(name);
        if (seasons != null) {
            ArrayList<Season> newSeasons = new ArrayList<Season>();
            for (Season season : seasons) {
                newSeasons.add((Season) season.clone());
            }
            league.setSeasons(newSeasons);
        }


        return league;
    }
}
