/*
 * Represents a scorer with a team reference and a per-match goal tally, built from JSON or
 * restored from a Parcel. The JSON path resolves the team through LeagueData by id. The parcel
 * path carries only id, name and team id, which leaves team and goalsByMatch null. recordGoals
 * creates the map on demand, so it works on parcelled players too.
 */
package com.renvato.liga1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import com.renvato.liga1.data.LeagueData;

/**
 * goalsByMatch is keyed by Match objects. Match does not override equals or hashCode, so keys
 * match by identity only.
 */
public class Player implements Parcelable, Serializable {
    private int id;
    private Team team;
    private String name;
    private HashMap<Match, Integer> goalsByMatch;
    private int teamId;

    public Player() {
        goalsByMatch = new HashMap<Match, Integer>();
    }

    public HashMap<Match, Integer> getGoalsByMatch() {
        return goalsByMatch;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void recordGoals(Match match, int goals) {
        if (goalsByMatch == null) {
            goalsByMatch = new HashMap<Match, Integer>();
        }

        // A second call for the same Match object replaces the earlier tally instead of adding to
        // it.
        goalsByMatch.put(match, goals);

    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getName() {
        return name;
    }

    @Override
    protected Object clone() {
        Player player = new Player();
        player.setId(id);
        player.setName(name);
        player.setTeamId(teamId);
        if (team != null) {
            player.setTeam((Team) team.clone());
        }
        return player;
    }

    public Team getTeam() {
        return team;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTeamId() {
        return teamId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(teamId);


    }

    private Player(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        teamId = parcel.readInt();

    }

    public Player(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        teamId = jsonObject.optInt("id_team");

        team = LeagueData.getInstance().getTeam(teamId);

        goalsByMatch = new HashMap<Match, Integer>();

    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        public Player createFromParcel(Parcel parcel) {
            return new Player(parcel);
        }

        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
