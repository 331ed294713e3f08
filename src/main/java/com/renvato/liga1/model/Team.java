/*
 * Describes a club as parsed from league JSON, restored from a Parcel or cloned, and ties its
 * favorite flag to PreferenceStore: the JSON constructor reads the flag from the store and
 * setFavorite writes it back. Logo URLs are built from the team id and the file names in the JSON.
 * getLogo returns the medium one only when LeagueData holds a league whose revision check is
 * false. The name getters return the stored names whatever the locale.
 */
package com.renvato.liga1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;

public class Team implements Parcelable, Serializable {
    private int id;
    private String name;
    private String shortName;
    private String logoSmall;
    private String logoMedium;
    private int penalties;
    private int conference;
    private String nativeName;
    private String nativeNameShort;

    public int getPenaltyTotal() {
        return penaltyTotal;
    }

    private int penaltyTotal;

    public boolean isFavorite() {
        return favorite;
    }

    private boolean favorite;

    public Team() {
    }


    /**
     * Every branch returns the same name, so locale and language have no effect on the result.
     */
    public String getName() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (LeagueData.getInstance().getLanguage() == null) {
            return name;
        } else if (lang != null) {

            return name;
        } else {
            return name;
        }

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
        // Persists at once under this team's id, so the stored flag follows the field.
        PreferenceStore.getInstance().setFavoriteTeam(getId(), favorite);
    }

    public int getId() {
        return id;
    }

    public void setLogoSmall(String logoSmall) {
        this.logoSmall = logoSmall;
    }

    public void setPenalties(int penalties) {
        this.penalties = penalties;
    }

    public String getLogo() {
        // Returns an empty string when no league is loaded or the league is at revision 13; the
        // small logo is never returned here.
        if (LeagueData.getInstance().getLeague() == null) {
            return "";
        } else if (!LeagueData.getInstance().getLeague().isLatestRevision()) {
            return logoMedium;
        } else {
            return "";
        }
    }

    public void setLogoMedium(String logoMedium) {
        this.logoMedium = logoMedium;
    }

    @Override
    protected Object clone() {
        Team team = new Team();
        team.setName(name);
        team.setShortName(shortName);
        team.setId(id);
        team.setPenalties(penalties);

        team.setLogoSmall(logoSmall);
        team.setLogoMedium(logoMedium);
        // setFavorite also writes to PreferenceStore, so cloning saves the same flag for this id
        // again.
        team.setFavorite(favorite);


        return team;
    }

    /**
     * Like getName, every path returns the stored short name unchanged.
     */
    public String getShortName() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (LeagueData.getInstance().getLanguage() == null) {
            return shortName;
        }

        if (lang == null) {
            return shortName;
        } else {
            return shortName;
        }
    }

    public int getConference() {
        return conference;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Team(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        shortName = jsonObject.optString("short_name");
        nativeName = jsonObject.optString("nativ_name");
        nativeNameShort = jsonObject.optString("nativ_name_short");
        penalties = jsonObject.optInt("penalties");
        // Each logo URL is a fixed host path followed by the team id and the JSON file name; a
        // missing file name leaves the URL ending in a slash.
        logoSmall = "http://v1.league-data.example/logo/small/" + id + "/" + jsonObject.optString("logo_small");
        logoMedium = "http://v1.league-data.example/logo/medium/" + id + "/" + jsonObject.optString("logo_medium");
        // penalties and penaltyTotal read the same key, so both start equal.
        penaltyTotal = jsonObject.optInt("penalties");
        conference = jsonObject.optInt("conference");


        // The favorite flag comes from PreferenceStore, not from the JSON.
        favorite = PreferenceStore.getInstance().isFavoriteTeam(id);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(logoSmall);
        dest.writeString(logoMedium);

    }

    private Team(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        shortName = parcel.readString();
        logoSmall = parcel.readString();
        logoMedium = parcel.readString();
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        public Team createFromParcel(Parcel parcel) {
            return new Team(parcel);
        }

        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
