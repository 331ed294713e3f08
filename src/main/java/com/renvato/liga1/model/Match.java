/*
 * Represents one fixture parsed from a season's JSON. Dates are read in the league time zone held
 * by LeagueData, the stage is resolved by id through LeagueData, and each scorer entry becomes a
 * Goal that points back to this match. compareTo orders fixtures by stage order, status and
 * kickoff time. getDateLabel gives a relative label for kickoffs near the present day. Parcelling
 * carries scores, ids, teams, odds and goals but not the stage object, season or venue, so a
 * restored match has a stageId but a null stage.
 */
package com.renvato.liga1.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renvato.liga1.data.LeagueData;

public class Match implements Parcelable, Serializable, Comparable {
    private int id;
    /**
     * Kickoff instant in epoch milliseconds from parseTimestamp; it falls back to the clock at
     * parse time when the date string cannot be parsed.
     */
    private long timestamp;
    private String displayDate;
    private int status;
    private String venue;
    private int homeGoals;
    private int awayGoals;
    private int homeTeamId;
    private int awayTeamId;
    private Team homeTeam;

    private Team awayTeam;
    private Stage stage;


    private Season season;
    private int stageId;

    private int homePenaltyGoals;
    private int awayPenaltyGoals;

    private String tvPost;
    private String videoUrl;
    private String liveMinute;
    private String homeOdd;
    private String awayOdd;
    private String drawOdd;

    public ArrayList<Goal> getGoals() {
        return goals;
    }

    private ArrayList<Goal> goals;

    public Match() {


    }

    public int getStageId() {
        return stageId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAwayTeam(Team awayTeam) {
        this.awayTeam = awayTeam;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setSeason(Season season) {
        this.season = season;
    }

    public void setGoals(ArrayList<Goal> goals) {
        this.goals = goals;
    }

    /**
     * The season argument is passed on to each Goal; this constructor does not store it, so season
     * stays null on this path.
     */
    public Match(JSONObject jsonObject, Season season) {
        id = jsonObject.optInt("id");
        String dateString = jsonObject.optString("date");
        // The display text and the timestamp both come from the same string; if it fails to parse,
        // both fall back to the current time rather than failing the constructor.
        displayDate = formatDate(dateString);
        timestamp = parseTimestamp(dateString);
        status = jsonObject.optInt("matchStatus");
        homeGoals = jsonObject.optInt("homeGoals");
        awayGoals = jsonObject.optInt("awayGoals");
        stageId = jsonObject.optInt("stage");
        this.tvPost = jsonObject.optString("tvPost");
        this.videoUrl = jsonObject.optString("videoUrl");
        if (videoUrl != null) {
            if (videoUrl.compareTo("") != 0 && !videoUrl.startsWith("http")) {
                videoUrl = "http://" + videoUrl;
            }
        }
        homeTeamId = jsonObject.optInt("homeTeamID");
        awayTeamId = jsonObject.optInt("awayTeamID");
        liveMinute = jsonObject.optString("liveMinute");

        // Resolved by id from LeagueData when the match is built; the field keeps that reference,
        // so later changes in LeagueData do not reach it.
        stage=  LeagueData.getInstance().getRound(stageId);
        JSONArray scorers = jsonObject.optJSONArray("scorers");
        // goals stays null when there are no scorers; on a JSONException the goals parsed so far
        // are kept.
        if (scorers != null && scorers.length() > 0) {
            goals = new ArrayList<Goal>();
            try {
                for (int i = 0; i < scorers.length(); i++) {
                    goals.add(new Goal(scorers.getJSONObject(i), season, this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.homeOdd = jsonObject.optString("homeOdd");
        this.awayOdd = jsonObject.optString("awayOdd");
        this.drawOdd = jsonObject.optString("drawOdd");
        // An empty or missing odd becomes "-" so each odd built from JSON has printable text.
        if (this.homeOdd == null || this.homeOdd.compareTo("") == 0) {
            this.homeOdd = "-";
        }
        if (this.awayOdd == null || this.awayOdd.compareTo("") == 0) {
            this.awayOdd = "-";
        }

        if (this.drawOdd == null || this.drawOdd.compareTo("") == 0) {
            this.drawOdd = "-";
        }

        awayPenaltyGoals = jsonObject.optInt("awayPenaltyGoals");
        homePenaltyGoals = jsonObject.optInt("homePenaltyGoals");


    }

    public String getDisplayDate() {
        return displayDate;
    }

    public String getDateLabel(Context context){
        // Only kickoffs yesterday, today or tomorrow get a relative label from Android's
        // DateUtils, with day resolution and a two-day cutoff; any other date falls back to the
        // preformatted displayDate.
        if(LeagueData.getInstance().isToday(timestamp)||LeagueData.getInstance().isTomorrow(timestamp)||LeagueData.getInstance().isYesterday(timestamp)){
            return (String)DateUtils.getRelativeDateTimeString(context,timestamp,DateUtils.DAY_IN_MILLIS,2*DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);

        }else {

            return getDisplayDate();
        }

    }

    /**
     * The time zone ID comes from LeagueData. When it is null, the device
     * zone applies.
     */
    public String formatDate(String dateString) {
        // The output formatter has no zone set, so the shown time is converted to the device's
        // default zone and locale even when the input is read in the league zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (LeagueData.getInstance().getTimeZone() != null) {
            sdf.setTimeZone(TimeZone.getTimeZone(LeagueData.getInstance().getTimeZone()));
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE dd MMM HH:mm");
        // Pre-set to now so that a parse failure, including the empty string for a missing date,
        // formats the current time instead of throwing.
        Date date = new Date();
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sdf2.format(date);
    }


    /**
     * Reads the same pattern and zone as formatDate and returns epoch milliseconds; an unparseable
     * string yields the current time, so such a match sorts as if it kicks off at parse time.
     */
    public long parseTimestamp(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (LeagueData.getInstance().getTimeZone() != null) {
            sdf.setTimeZone(TimeZone.getTimeZone(LeagueData.getInstance().getTimeZone()));
        }
        Date date = new Date();
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    public void setHomeGoals(int homeGoals) {
        this.homeGoals = homeGoals;
    }

    public void setHomeTeam(Team homeTeam) {
        this.homeTeam = homeTeam;
    }

    public Stage getStage() {
        return stage;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setAwayGoals(int awayGoals) {
        this.awayGoals = awayGoals;
    }

    @Override
    protected Object clone() {
        Match match = new Match();

        match.setId(id);
        match.setDisplayDate(displayDate);
        match.setTimestamp(timestamp);
        match.setStage(stage);
        match.setHomeGoals(homeGoals);
        match.setAwayGoals(awayGoals);
        match.setStatus(status);
        match.setVenue(venue);
        match.setAwayTeamId(awayTeamId);
        match.setHomeTeamId(homeTeamId);
        if (homeTeam != null) {
            match.setHomeTeam((Team) homeTeam.clone());
        }

        if (awayTeam != null) {
            match.setAwayTeam((Team) awayTeam.clone());
        }

        if (season != null) {
            match.setSeason((Season) season.clone());
        }


        if (goals != null) {
            ArrayList<Goal> newGoals = new ArrayList<Goal>();
            for (Goal goal : goals) {
                newGoals.add((Goal) goal.clone());
            }
            match.setGoals(newGoals);
        }
        return match;
    }

    // Orders by stage, then status 1 before status 0 before the rest, then by time (the rest newest first).
    @Override
    public int compareTo(Object another) {
        Match anotherMatch = (Match) another;

        // A match without a stage orders after every staged match; two such matches count as equal.
        if (stage != null && anotherMatch.stage != null) {
            if (stage.getOrder() > anotherMatch.stage.getOrder()) {
                return 1;
            } else if (stage.getOrder() < anotherMatch.stage.getOrder()) {
                return -1;
            } else if (stage.getOrder() == anotherMatch.stage.getOrder()) {
                if (getStatus() == anotherMatch.getStatus() && getStatus() == 1) {
                    if (getTimestamp() < anotherMatch.getTimestamp()) {
                        return -1;
                    } else if (getTimestamp() > anotherMatch.getTimestamp()) {
                        return 1;
                    }
                } else if (getStatus() == 1) {
                    return -1;
                } else if (anotherMatch.getStatus() == 1) {
                    return 1;
                } else if (getStatus() == anotherMatch.getStatus() && getStatus() == 0) {
                    if (getTimestamp() < anotherMatch.getTimestamp()) {
                        return -1;
                    } else if (getTimestamp() > anotherMatch.getTimestamp()) {
                        return 1;
                    }
                } else if (getStatus() == 0) {
                    return -1;
                } else if (anotherMatch.getStatus() == 0) {
                    return 1;
                } else {
                    // Example: two status 2 matches with timestamps 1000 and 2000 return 1 for the
                    // 1000 one, which puts 2000 first; with equal timestamps every branch falls
                    // through to the final line.
                    if (getTimestamp() < anotherMatch.getTimestamp()) {
                        return 1;
                    } else if (getTimestamp() > anotherMatch.getTimestamp()) {
                        return -1;
                    }
                }
            }
        }

        // Also reached for equal order, status and time; the two null checks give 1, -1 or 0, e.g.
        // a null stage against a staged match gives 1 - 0 = 1.
        return (stage == null ? 1 : 0) - (anotherMatch.stage == null ? 1 : 0);
    }

    public int getHomeGoals() {
        return homeGoals;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAwayGoals() {
        return awayGoals;
    }

    public void setAwayTeamId(int awayTeamId) {
        this.awayTeamId = awayTeamId;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public void setHomeTeamId(int homeTeamId) {
        this.homeTeamId = homeTeamId;
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public int getStatus() {
        return status;
    }

    public int getAwayTeamId() {
        return awayTeamId;
    }

    public int getHomeTeamId() {
        return homeTeamId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTvPost() {
        return tvPost;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLiveMinute() {
        return liveMinute;
    }

    public String getHomeOdd() {
        return homeOdd;
    }

    public String getAwayOdd() {
        return awayOdd;
    }

    public String getDrawOdd() {
        return drawOdd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(displayDate);
        dest.writeLong(timestamp);
        dest.writeInt(status);
        dest.writeInt(homeGoals);
        dest.writeInt(awayGoals);
        dest.writeInt(stageId);
        dest.writeString(tvPost);
        dest.writeString(videoUrl);
        dest.writeParcelable(homeTeam, flags);
        dest.writeParcelable(awayTeam, flags);

        dest.writeInt(homeTeamId);
        dest.writeInt(awayTeamId);
        dest.writeString(liveMinute);

        dest.writeString(homeOdd);
        dest.writeString(awayOdd);
        dest.writeString(drawOdd);


        dest.writeTypedList(goals);


    }

    private Match(Parcel parcel) {
        id = parcel.readInt();
        displayDate = parcel.readString();
        timestamp = parcel.readLong();
        status = parcel.readInt();
        homeGoals = parcel.readInt();
        awayGoals = parcel.readInt();
        stageId = parcel.readInt();
        tvPost = parcel.readString();
        videoUrl = parcel.readString();
        // Teams come back through Team's CREATOR with only id, names and logos; favorite state and
        // penalties are not in the parcel.
        homeTeam = parcel.readParcelable(Team.class.getClassLoader());
        awayTeam = parcel.readParcelable(Team.class.getClassLoader());
        homeTeamId = parcel.readInt();
        awayTeamId = parcel.readInt();
        liveMinute = parcel.readString();
        homeOdd = parcel.readString();
        awayOdd = parcel.readString();
        drawOdd = parcel.readString();

        // The reader always starts from a new empty list, so a goals list that was null before
        // parcelling comes back empty rather than null.
        goals = new ArrayList<Goal>();
        parcel.readTypedList(goals, Goal.CREATOR);


    }


    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
        public Match createFromParcel(Parcel parcel) {
            return new Match(parcel);
        }

        public Match[] newArray(int size) {
            return new Match[size];
        }
    };
}
