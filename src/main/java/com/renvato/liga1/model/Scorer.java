/*
 * Collects one player's goals, assists and own goals in lists that stay null until the first add
 * or set call. compareTo ranks scorers by goal count only, and equals matches scorers by player
 * id, which CurrentTeam.addScorer uses to avoid duplicates.
 */
package com.renvato.liga1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Scorer implements Serializable, Comparable {
	private Player player;
	private ArrayList<Goal> goals;
	private ArrayList<Goal> assists;
	private ArrayList<Goal> ownGoals;
	
	public Player getPlayer() {
		return player;
	}
	public void addGoal(Goal g) {
		if (goals == null) {
			goals = new ArrayList<Goal>();
		}
		// Goals are appended without any duplicate check; the goal count that compareTo uses is
		// simply this list's size.
		goals.add(g);
	}
	public void setPlayer(Player player) {
		this.player = player;
	}
	public void setAssists(ArrayList<Goal> assists) {
		this.assists = assists;
	}
	public ArrayList<Goal> getAssists() {
		return assists;
	}
	public void addAssist(Goal g) {
		if (assists == null) {
			assists = new ArrayList<Goal>();
		}
		assists.add(g);
	}
	public void setGoals(ArrayList<Goal> goals) {
		this.goals = goals;
	}
	public ArrayList<Goal> getGoals() {
		return goals;
	}
	public void addOwnGoal(Goal g) {
		if (ownGoals == null) {
			ownGoals = new ArrayList<Goal>();
		}
		ownGoals.add(g);
	}

	/**
	 * Orders by goal count, most goals first. Assists and own goals are ignored. A scorer with no
	 * goal list counts as one with no goals.
	 */
	@Override
	public int compareTo(Object another) {
		Scorer s = (Scorer)another;
		
		if (goals == null && s.getGoals() == null) {
			return 0;
		} else if (goals == null) {
			return s.getGoals().isEmpty() ? 0 : 1;
		} else if (s.getGoals() == null) {
			return goals.isEmpty() ? 0 : -1;
		} else if (goals.size() > s.getGoals().size()) {
			return -1;
		} else if (goals.size() < s.getGoals().size()) {
			return 1;
		} else {
			return 0;
		}
	}
	public ArrayList<Goal> getOwnGoals() {
		return ownGoals;
	}

	@Override
	public boolean equals(Object o) {
		Scorer s = (Scorer)o;
		// Equality ignores the goal, assist and own-goal lists, so two Scorer objects for the same
		// player are equal whatever their counts.
		return s != null && s.player.getId() == this.player.getId(); 
	}
}
