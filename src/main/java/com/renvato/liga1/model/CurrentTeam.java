/*
 * Holds one team's row in a league table: counters for points, games, goals and results, plus
 * display flags and a note. Callers build the counters up through the add methods or overwrite
 * them through setters. compareTo orders rows for the standings, and addScorer keeps a per-team
 * list of scorers without duplicates.
 */
package com.renvato.liga1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentTeam implements Serializable, Comparable {
	private int		position;
	private Team	team;
	private int		points;
	private int		played;
	private int		goalsFor;
	private int		goalsAgainst;
	private int		wins;
	private int		draws;
	private int		losses;
	private boolean qualified = false;
	private boolean relegated;
	private String note;
	/**
	 * Created on the first addScorer call, so getScorers returns null for a team that never had a
	 * scorer added.
	 */
	private ArrayList<Scorer> scorers;
	private int extraPoints;
	private boolean header;
	private boolean penaltyRow;

	public Team getTeam() {
		return team;
	}
	public void addPlayed(int count) {
		played += count;
	}
	public void setTeam(Team team) {
		this.team = team;
	}
	public void addScorer(Scorer s) {
		if (scorers == null) {
			scorers = new ArrayList<Scorer>();
		}

		// contains relies on Scorer.equals, which matches by player id, so a second Scorer for the
		// same player is dropped even if its goal list differs.
		if (!scorers.contains(s)) {
			scorers.add(s);
		}
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}
	/**
	 * Ranks by points, then goal difference, then goals scored, higher first in each case, and
	 * finally by team name in ascending order. For example, two teams on 10 points with 15–12 and
	 * 14–11 both have a difference of +3, so the one with 15 goals comes first (-1).
	 */
	@Override
	public int compareTo(Object another) {
		CurrentTeam t = (CurrentTeam)another;
		
		if (this.points > t.getPoints()) {
			return -1;
		} else if (this.points < t.getPoints()) {
			return 1;
		} else {
			int goalDiff = this.getGoalsFor() - this.getGoalsAgainst();
			int otherTeamGoalDiff = t.getGoalsFor() - t.getGoalsAgainst();
			
			if (goalDiff > otherTeamGoalDiff) {
				return -1;
			} else if (goalDiff < otherTeamGoalDiff) {
				return 1;
			} else {
				if (this.getGoalsFor() > t.getGoalsFor()) {
					return -1;
				} else if (this.getGoalsFor() < t.getGoalsFor()) {
					return 1;
				} else {
					return this.getTeam().getName().compareTo(t.getTeam().getName());
				}
			}
		}
	}
	public int getPosition() {
		return position;
	}
	public void addPoints(int points) {
		this.points += points;
	}
	public void setTeamAndPoints(Team team) {
		this.team = team;
		// Points start from the team's penalty total rather than zero, and later addPoints calls
		// accumulate on top of it.
		this.points = team.getPenaltyTotal();
	}
	public void setRelegated(boolean relegated) {
		this.relegated = relegated;
	}
	public int getPoints() {
		return points;
	}
	public void addWins(int i) {
		wins += i;
	}
	public void addGoalsFor(int i) {
		goalsFor += i;
	}
	public int getGoalsFor() {
		return goalsFor;
	}
	public void addGoalsAgainst(int i) {
		goalsAgainst += i;
	}
	public int getGoalsAgainst() {
		return goalsAgainst;
	}
	public void addLosses(int i) {
		losses += i;
	}
	public int getWins() {
		return wins;
	}
	public void addExtraPoints(int points) {
		extraPoints += points;
	}
	public int getDraws() {
		return draws;
	}
	public void addDraws(int i) {
		draws += i;
	}
	public int getLosses() {
		return losses;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getExtraPoints() {
		return extraPoints;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public void setPlayed(int played) {
		this.played = played;
	}
	public int getPlayed() {
		return played;
	}
	public boolean isQualified() {
		return qualified;
	}
	public void setGoalsFor(int goalsFor) {
		this.goalsFor = goalsFor;
	}
	public boolean isRelegated() {
		return relegated;
	}
	public String getNote() {
		return note;
	}
	public void setGoalsAgainst(int goalsAgainst) {
		this.goalsAgainst = goalsAgainst;
	}
	public ArrayList<Scorer> getScorers() {
		return scorers;
	}
	public void setWins(int wins) {
		this.wins = wins;
	}
	public void setDraws(int draws) {
		this.draws = draws;
	}
	public void setLosses(int losses) {
		this.losses = losses;
	}
	public boolean isHeader() {
		return header;
	}
	public void setHeader(boolean header) {
		this.header = header;
	}
	public boolean isPenaltyRow() {
		return penaltyRow;
	}
	public void setPenaltyRow(boolean penaltyRow) {
		this.penaltyRow = penaltyRow;
	}
}
