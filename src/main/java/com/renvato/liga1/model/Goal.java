/*
 * Describes one goal in a match, built from a scorer entry inside Match's JSON constructor or
 * restored from a Parcel. The JSON path fills ids and flags and resolves the team by id through
 * the LeagueData singleton at construction time. The player is attached afterwards through
 * setPlayer. Parcelling carries the ids, minute, flags and player, but not the team or the match.
 */
package com.renvato.liga1.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

import com.renvato.liga1.data.LeagueData;

/**
 * Goals sort by minute as a number: the shorter digit string is the smaller minute, so "9" sorts
 * before "45"; compareTo throws if either minute is null.
 */
public class Goal implements Parcelable, Serializable, Comparable {
    private int id;
    private boolean penaltyShot;

    private Match match;
    private String minute;
    private Player player;
    private Team team;

    private boolean ownGoal;

    private int playerId;

    private int teamId;

    public Goal() {
    }

    public String getMinute() {
        return minute;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setOwnGoal(boolean ownGoal) {
        this.ownGoal = ownGoal;
    }

    public Goal(JSONObject jsonObject, Season season, Match match) {
        id = jsonObject.optInt("id");
        minute = jsonObject.optString("minute");

        // Only the integer 1 sets the flag; a missing key reads as 0 and leaves it false.
        if (jsonObject.optInt("ownGoal") == 1) {
            ownGoal = true;
        }
        teamId = jsonObject.optInt("id_team");
        playerId = jsonObject.optInt("id_jucator");
        if (jsonObject.optInt("penalityShot") == 1) {
            penaltyShot = true;
        }

        this.match = match;
        // The team is looked up once here; this constructor does not resolve the player, which
        // stays null until setPlayer is called.
        this.team = LeagueData.getInstance().getTeam(teamId);


    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public boolean isOwnGoal() {
        return ownGoal;
    }


    @Override
    protected Object clone() {
        Goal goal = new Goal();
        goal.setId(id);
        goal.setMinute(minute);
        goal.setPlayerId(playerId);
        goal.setTeamId(teamId);
        goal.setOwnGoal(ownGoal);
        return goal;
    }

    @Override
    public int compareTo(Object another) {
        Goal anotherGoal = (Goal) another;
        // Example: "9" against "45" gives a length difference of -1, so 9 comes first; "45"
        // against "46" has equal length and falls to string comparison.
        int lengths = getMinute().length() - anotherGoal.getMinute().length();
        return lengths != 0 ? lengths : getMinute().compareTo(anotherGoal.getMinute());
    }

    public int getPlayerId() {
        return playerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getTeamId() {
        return teamId;
    }

    public boolean isPenaltyShot() {
        return penaltyShot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(minute);
        dest.writeInt(playerId);
        dest.writeInt(teamId);
        dest.writeInt(ownGoal ? 1 : 0);
        dest.writeInt(penaltyShot ? 1 : 0);
        dest.writeParcelable(player, flags);


    }

    private Goal(Parcel parcel) {
        id = parcel.readInt();
        minute = parcel.readString();
        playerId = parcel.readInt();
        teamId = parcel.readInt();
        ownGoal = parcel.readInt() != 0;
        penaltyShot = parcel.readInt() != 0;
        player = parcel.readParcelable(Player.class.getClassLoader());


    }

    public static final Parcelable.Creator<Goal> CREATOR = new Parcelable.Creator<Goal>() {
        public Goal createFromParcel(Parcel parcel) {
            return new Goal(parcel);
        }

        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };
}
