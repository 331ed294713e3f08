/*
 * Describes one round of a season parsed from JSON, with its sort order, label, league fields, a
 * calendar date and flags that exclude it from the table or the scorer list. The date is parsed
 * strictly into dateMillis in the device's default time zone. compareTo uses only order, the same
 * value Match.compareTo checks first.
 */
package com.renvato.liga1.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class Stage implements Serializable, Comparable {

    private int id;
    private int order;
    private int leagueId;
    private String league;
    private int year;
    private String date;
    private String number;
    private int tier;
    private boolean ignoredOnTable;
    private boolean ignoredInScorers;

    public long getDateMillis() {
        return dateMillis;
    }

    /**
     * Midnight of date in the device's default zone, in epoch milliseconds; 0 when the date is
     * missing or invalid.
     */
    private long dateMillis;

    public Stage() {

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    public void setLeague(String league) {
        this.league = league;
    }


    public int getId() {
        return id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getOrder() {
        return order;
    }

    public Stage(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        order = jsonObject.optInt("order");
        leagueId = jsonObject.optInt("ID_league");
        league = jsonObject.optString("league");
        year = jsonObject.optInt("year");
        date = jsonObject.optString("date");
        number = jsonObject.optString("number");
        // Any non-zero integer counts as true; a missing key reads as 0.
        ignoredOnTable = jsonObject.optInt("is_ignored_on_table") != 0;
        ignoredInScorers = jsonObject.optInt("is_ignored_in_scorers") != 0;


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects an impossible day or month instead of rolling it over; on
        // failure, including the empty string for a missing date, dateMillis stays 0.
        dateFormat.setLenient(false);
        try {
            dateMillis = dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    @Override
    protected Object clone() {
        Stage stage = new Stage();
        stage.setId(id);
        stage.setOrder(order);
        stage.setLeagueId(leagueId);
        stage.setLeague(league);
        stage.setYear(year);
        stage.setDate(date);
        stage.setDateMillis(dateMillis);

        return stage;
    }

    @Override
    public int compareTo(Object another) {
        Stage anotherStage = (Stage) another;
        return (getOrder() > anotherStage.getOrder() ? 1 : (getOrder() < anotherStage.getOrder() ? -1 : 0));
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isIgnoredOnTable() {
        return ignoredOnTable;
    }

    public String getNumber() {
        return number;
    }

    /**
     * True when the label is a name of its own, not just the stage's number.
     */
    public boolean hasName() {
        // Example: "12" and an empty string both give false because \d* matches zero or more
        // digits, while "Final" gives true.
        return number != null && !number.matches("\\d*");
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    public boolean isIgnoredInScorers() {
        return ignoredInScorers;
    }


}
