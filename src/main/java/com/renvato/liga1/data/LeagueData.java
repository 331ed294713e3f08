/*
 * Keeps one shared, process-wide copy of a league season's seasons, rounds, matches, teams and
 * players, and derives per-round views from them: matches grouped by round, standings tables split
 * into groups, scorer lists and per-team match lists. A loader sets the raw lists through the
 * setters and then calls the link and build methods in order. buildMatchesByRound must run first,
 * because it attaches each match's teams and Stage, sorts the matches and sets roundCount, which
 * buildStandings and buildScorers loop over. linkGoalsToPlayers must come before buildScorers, and
 * linkScorersToStandings reads both built maps. The date helpers pick the active round from the
 * device clock.
 */
package com.renvato.liga1.data;

import android.content.Context;
import android.text.format.DateUtils;

import com.renvato.liga1.model.CurrentTeam;
import com.renvato.liga1.model.Goal;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Player;
import com.renvato.liga1.model.Scorer;
import com.renvato.liga1.model.Season;
import com.renvato.liga1.model.Stage;
import com.renvato.liga1.model.Team;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LeagueData {
	
	private String timeZone;
	private String language;
	private League league;

	/**
	 * Team count keyed by conference, filled by countTeamsPerGroup; when non-null, buildStandings
	 * splits each regular-round table by these keys.
	 */
	private HashMap<Integer, Integer> groupSizes;
	/**
	 * Fifteen display titles keyed 0 to 14, replaced on every loadGroupTitles call.
	 */
	private HashMap<Integer, String> groupTitles;
	
	/**
	 * Season restored from the preference store by load, under a key built from the resolved
	 * current season id.
	 */
	private Season currentSeason;
	private Season selectedSeason;
	/**
	 * Seasons of the loaded league; getCurrentSeasonId expects them in ascending start-time order.
	 */
	private ArrayList<Season> seasons;
	/**
	 * Stages in play order; the code treats rounds.get(n - 1) as the stage with tier n, which
	 * holds after setRounds with setOrder.
	 */
	private ArrayList<Stage> rounds;
	/**
	 * After buildMatchesByRound this list is sorted, and computeStandings, splitStandings and
	 * getScorers rely on that, stopping at the first match whose tier exceeds the requested round.
	 */
	private ArrayList<Match> matches;
	private ArrayList<Team> teams;
	private ArrayList<Player> players;

	/**
	 * Number of distinct tiers found by buildMatchesByRound; the upper bound of the round loops in
	 * buildStandings and buildScorers.
	 */
	private int roundCount = 0;
	/**
	 * These three maps are keyed by round tier starting at 1; each standings value is a list of
	 * groups, each group a list of table rows.
	 */
	private HashMap<Integer, ArrayList<Match>> matchesByRound = new HashMap<Integer, ArrayList<Match>>();
	private HashMap<Integer, ArrayList<List<CurrentTeam>>> standingsByRound = new HashMap<Integer, ArrayList<List<CurrentTeam>>>();
	private HashMap<Integer, ArrayList<Scorer>> scorersByRound = new HashMap<Integer, ArrayList<Scorer>>();
	
	/**
	 * Keyed by team id and filled by indexTeamMatches; reset replaces these with empty maps.
	 */
	private HashMap<Integer, ArrayList<Match>> teamMatches = new HashMap<Integer, ArrayList<Match>>();
	private HashMap<Integer, ArrayList<Match>> homeMatches = new HashMap<Integer, ArrayList<Match>>();
	private HashMap<Integer, ArrayList<Match>> awayMatches = new HashMap<Integer, ArrayList<Match>>();
	/**
	 * Not replaced by reset, unlike the other derived maps.
	 */
	private HashMap<Integer, ArrayList<Player>> playersByTeam = new HashMap<Integer, ArrayList<Player>>();
    
	/**
	 * -1 means not yet resolved; once getCurrentSeasonId picks a season it is cached here, and
	 * reset leaves it unchanged.
	 */
	private int currentSeasonId = -1;
	private static LeagueData instance = null;
	
	private LeagueData() {
		
	}
	
	/**
	 * Only the lazy creation is synchronized; the other methods, and the shared fields they
	 * change, have no locking.
	 */
	public static synchronized LeagueData getInstance() {
		if(instance == null) {
			instance = new LeagueData();
		}
		return instance;
	}

	/**
	 * Returns midnight at the start of the timestamp's day in the default time zone, e.g.
	 * 14:35:10.250 on some day becomes 00:00:00.000 of that day.
	 */
	private long truncateToDay(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public HashMap<Integer, ArrayList<Scorer>> getScorersByRound() {
		return scorersByRound;
	}
	
	/**
	 * Drops the raw lists and swaps in fresh empty derived maps rather than clearing them, so maps
	 * handed out earlier keep their contents; league, seasons, groupSizes, playersByTeam and
	 * currentSeasonId stay as they are.
	 */
	public void reset() {
		players = null;
		matches = null;
		teams = null;
		rounds = null;
		
		matchesByRound = new HashMap<Integer, ArrayList<Match>>();
		standingsByRound = new HashMap<Integer, ArrayList<List<CurrentTeam>>>();
		scorersByRound = new HashMap<Integer, ArrayList<Scorer>>();
		
		teamMatches = new HashMap<Integer, ArrayList<Match>>();
		homeMatches = new HashMap<Integer, ArrayList<Match>>();
		awayMatches = new HashMap<Integer, ArrayList<Match>>();
		
		roundCount = 0;
	}
	
	public String getTimeZone() {
		return timeZone;
	}

	public String getLanguage() {
		return language;
	}

	public Season getSelectedSeason() {
		return selectedSeason;
	}

	public HashMap<Integer, Integer> getGroupSizes() {
		return groupSizes;
	}

	/**
	 * Two conferences are shown as East and West instead of lettered groups.
	 */
	public boolean hasEastWestGroups() {
		return groupSizes != null && groupSizes.size() == 2;
	}

	public Season getCurrentSeason() {
		return currentSeason;
	}

	public League getLeague() {
		return league;
	}

	public HashMap<Integer, String> getGroupTitles() {
		return groupTitles;
	}
	
	public HashMap<Integer, ArrayList<Player>> getPlayersByTeam() {
		return playersByTeam;
	}

	/**
	 * Linear search by id; returns null when seasons is null or no season has that id.
	 */
	public Season getSeasonById(int id) {
		if (seasons != null) {
			for (Season season : seasons) {
				if (season.getId() == id) {
					return season;
				}
			}
		} 
		return null;
	}


	/**
	 * Finds the row for team by id, appending a new row when absent, then adds one played match
	 * and the result seen from that team's side. A team whose id is not the match's home team id
	 * is always counted as the away side. Example, home 2-1: the home row gets 3 points, a win, 2
	 * for and 1 against; the away row gets 0 points, a loss, 1 for and 2 against.
	 */
	private void applyMatch(ArrayList<CurrentTeam> standings, Team team, Match match) {
		if (standings != null && team != null) {
			CurrentTeam tt = null;
			
			// search for this team in the standings
			for (CurrentTeam t : standings) {
				if (t.getTeam() != null && t.getTeam().getId() == team.getId()) {
					tt = t;
					break;
				}
			}	
			
			// not found
			if (tt == null) {
				tt = new CurrentTeam();
				tt.setTeam(team);
				standings.add(tt);
				
			}
			
			tt.addPlayed(1);
			if (team.getId() == match.getHomeTeamId()) {
				tt.addPoints(match.getHomeGoals() > match.getAwayGoals() ? 3 : match.getHomeGoals()
						== match.getAwayGoals() ? 1 : 0);
				
				tt.addWins(match.getHomeGoals() > match.getAwayGoals() ? 1 : 0);
				tt.addDraws(match.getHomeGoals() == match.getAwayGoals() ? 1 : 0);
				tt.addLosses(match.getHomeGoals() < match.getAwayGoals() ? 1 : 0);
				tt.addGoalsFor(match.getHomeGoals());
				tt.addGoalsAgainst(match.getAwayGoals());
				
				// Home side extra points: -3 on a home loss, -2 on a draw, 0 on a home win.
				int fairPlayPoints = match.getHomeGoals() <= match.getAwayGoals() ? 
						match.getHomeGoals() == match.getAwayGoals() ? -2 : -3 : 0;
				tt.addExtraPoints(fairPlayPoints);
			} else {
				tt.addPoints(match.getHomeGoals() > match.getAwayGoals() ? 0 : match.getHomeGoals()
						== match.getAwayGoals() ? 1 : 3);
				
				tt.addWins(match.getHomeGoals() < match.getAwayGoals() ? 1 : 0);
				tt.addDraws(match.getHomeGoals() == match.getAwayGoals() ? 1 : 0);
				tt.addLosses(match.getHomeGoals() > match.getAwayGoals() ? 1 : 0);
				tt.addGoalsFor(match.getAwayGoals());
				tt.addGoalsAgainst(match.getHomeGoals());
				
				// Away side extra points: +3 on an away win, +1 on a draw, 0 on an away loss.
				int fairPlayPoints = match.getHomeGoals() <= match.getAwayGoals() ? 
						match.getHomeGoals() == match.getAwayGoals() ? 1 : 3 : 0;
				tt.addExtraPoints(fairPlayPoints);
			}
		}
	}
	/**
	 * Computes the standings up to the round {@code upToRound} (including).
	 * 2 -> only the home team of each match is counted
	 * 3 -> only the away team of each match is counted
	 * any other value -> home & away teams are counted
	 */
	public ArrayList<CurrentTeam> computeStandings(int upToRound, int modifiers) {
		// Returns null when matches or teams are unset, or when the round at index upToRound - 1
		// is ignored on the table. Every team starts with a row, so teams without a match still
		// appear. Only matches with status 1 or 2 in stages not ignored on the table are applied,
		// and the loop breaks at the first match past upToRound. The rows are sorted by
		// CurrentTeam's natural order at the end.
		ArrayList<CurrentTeam> standings = null;
		if (matches != null && teams != null) {
			
			if (rounds != null && upToRound - 1 >= 0 && upToRound - 1 < rounds.size() && rounds.get(upToRound - 1).isIgnoredOnTable()) {
				return null;
			}
			standings = new ArrayList<CurrentTeam>();
			
			int lastRound = getCurrentRoundNumber();
			
			for (Team t : teams) {
				CurrentTeam tt = new CurrentTeam();
				tt.setTeamAndPoints(t);
				standings.add(tt);
			}
			
			for(int i = 0; i < matches.size(); i++) {
				// getStage is set by buildMatchesByRound; a match whose round id was not found has
				// a null stage here.
				if (matches.get(i).getStage().getTier() <= upToRound) {
					if (!matches.get(i).getStage().isIgnoredOnTable() && (matches.get(i).getStatus() == 2 || matches.get(i).getStatus() == 1)) {				
						Match match = matches.get(i);
						
						Team homeTeam = match.getHomeTeam();
						Team awayTeam = match.getAwayTeam();
						
						if (modifiers == 2) {
							applyMatch(standings, homeTeam, match);
						} else if (modifiers == 3) {
							applyMatch(standings, awayTeam, match);
						} else {
							applyMatch(standings, homeTeam, match);
							applyMatch(standings, awayTeam, match);
						}
						
					} 
				} else {
					break;
				}
			}
		
			Collections.sort(standings);
		}
		return standings;
	}
	
	/**
	 * Requires a season for the current season id. Before the last regular round the table is
	 * returned as a single group. Otherwise the given rows are changed in place: regular-round
	 * matches are skipped, then played matches of later rounds up to upToRound are applied. The
	 * walk stops at the first later match in a stage ignored on the table.
	 */
	public ArrayList<List<CurrentTeam>> splitStandings(int upToRound, ArrayList<CurrentTeam> standings) {
		int seasonId = LeagueData.getInstance().getCurrentSeasonId();
		Season season = LeagueData.getInstance().getSeasonById(seasonId);
		
		ArrayList<List<CurrentTeam>> stand = new ArrayList<List<CurrentTeam>>();
		
		if (upToRound < season.getRegularRounds()) {
			
			stand.add(standings);
			
		} else {
			
			int index = 0;
			// Relies on matches being sorted by tier, so all regular-round matches come before
			// later ones.
			while (index < matches.size() && matches.get(index).getStage() != null && matches.get(index).getStage().getTier() <= season.getRegularRounds()) {
				index++;
			}
			
			while (index < matches.size() && matches.get(index).getStage() != null && matches.get(index).getStage().getTier() <= upToRound && matches.get(index).getStage().getTier() > season.getRegularRounds() && !matches.get(index).getStage().isIgnoredOnTable()) {
				Match m = matches.get(index);
				if (m.getStatus() == 2 || m.getStatus() == 1) {				
					Team homeTeam = m.getHomeTeam();
					Team awayTeam = m.getAwayTeam();

					applyMatch(standings, homeTeam, m);
					applyMatch(standings, awayTeam, m);
				}
				index++;
			}
			
			if (isKnockoutStage()) {
				
				List<CurrentTeam> advancedStandings = standings.subList(0, 5);
				Collections.sort(advancedStandings);
				List<CurrentTeam> advancedHalfStandings = standings.subList(6, 9);
				Collections.sort(advancedHalfStandings);
				List<CurrentTeam> middleStandings = standings.subList(10, 13);
				Collections.sort(middleStandings);
				List<CurrentTeam> belowStandings = standings.subList(14, 15);
				Collections.sort(belowStandings);
				
				stand.add(advancedStandings);
				stand.add(advancedHalfStandings);
				stand.add(middleStandings);
				stand.add(belowStandings);
			} else {
				// subList returns views, so sorting each part reorders the backing standings list
				// within that part only. Example: 20 rows with 8 playoff teams give rows 0-7 and
				// 8-19, each ranked separately and never mixed.
				List<CurrentTeam> advancingStandings = standings.subList(0, season.getPlayoffTeams());
				Collections.sort(advancingStandings);
				List<CurrentTeam> playoffStandings = standings.subList(season.getPlayoffTeams(), standings.size());
				Collections.sort(playoffStandings);
				
				stand.add(advancingStandings);
				stand.add(playoffStandings);
			}
		}
		return stand;
	}
	
	public boolean isKnockoutStage() {
		return false;
	}
	
	public boolean isSecondPhase() {
		return false;
	}

	/**
	 * Copies team, position and qualified flag into fresh rows with zeroed counters. Points are
	 * set by list index, with index 14 getting 3 and indexes 6 to 13 and 15 onward getting 0.
	 * Indexes 7 and 11, then 9 and 13, are then swapped, so the list must have at least 14 rows or
	 * Collections.swap throws.
	 */
	public ArrayList<CurrentTeam> seedKnockout(ArrayList<CurrentTeam> standings) {
		ArrayList<CurrentTeam> newStandings = new ArrayList<CurrentTeam>();
		for (int i = 0; i < standings.size(); i++) {
			CurrentTeam ct = new CurrentTeam();
			ct.setTeam(standings.get(i).getTeam());
			ct.setPosition(standings.get(i).getPosition());
			ct.setQualified(standings.get(i).isQualified());
			ct.setWins(0);
			ct.setPlayed(0);
			ct.setDraws(0);
			ct.setLosses(0);
			ct.setGoalsFor(0);
			ct.setGoalsAgainst(0);
			
			if (i < 6) {
				ct.setPoints((int) Math.ceil(ct.getPoints() / 2.0f));
			} else if (i == 14) {
				ct.setPoints(3);
			} else {
				ct.setPoints(0);
			}
			newStandings.add(ct);
		}
		
		Collections.swap(newStandings, 7, 11);
		Collections.swap(newStandings, 9, 13);
		
		return newStandings;
	}

	/**
	 * Get all the scorers up to the round {@code upToRound} (including)
	 */
	
	public ArrayList<Scorer> getScorers(int upToRound) {
		// Returns null when there are no matches or when round upToRound is ignored in scorers.
		// Matches are read in sorted order until the first one past upToRound or without a stage;
		// unstarted (status 0) and goalless matches are skipped.
		ArrayList<Scorer> scorers = null;
				
		if (matches != null && matches.size() != 0 && (rounds == null || upToRound - 1 < 0 || upToRound - 1 >= rounds.size() || !rounds.get(upToRound - 1).isIgnoredInScorers())) {
			scorers = new ArrayList<Scorer>();
		
			int i = 0;
			while (i < matches.size() && matches.get(i).getStage() != null && matches.get(i).getStage().getTier() <= upToRound) {
				Match match = matches.get(i);
				
				// matches that have not started yet are skipped
				if (match.getStatus() == 0) {
					i++;
					continue;
				}
				
				if (match.getGoals() == null || match.getGoals().size() == 0) {
					i++;
					continue;
				}
				
				Scorer scorer;
				// Each goal is credited to the scorer with the same player id, scanning the whole
				// list, so the cost grows with goals times scorers. A goal without a linked player
				// matches no one, so each such goal adds its own Scorer with a null player.
				for (Goal goal : match.getGoals()) {
					scorer = null;
					if (scorers.size() > 0) {
						for (Scorer s : scorers) {
							if (s.getPlayer() != null && goal.getPlayer() != null && s.getPlayer().getId() ==goal.getPlayer().getId())  {
								scorer = s;
							}
						}
					}
					if (scorer == null) {
						scorer = new Scorer();
						scorer.setPlayer(goal.getPlayer());
						scorer.setGoals(new ArrayList<Goal>());
						scorer.setAssists(new ArrayList<Goal>());
						if (goal.isOwnGoal()) {
							scorer.addOwnGoal(goal);
						} else {
							scorer.addGoal(goal);
							
							// if penalty goal then it also counts as assist
							if (goal.isPenaltyShot()) {
								scorer.addAssist(goal);
							}
						}
						scorers.add(scorer);
					} else {
						if (goal.isOwnGoal()) {
							scorer.addOwnGoal(goal);
						} else {
							scorer.addGoal(goal);

							// if penalty goal then it also counts as assist
							if (goal.isPenaltyShot()) {
								scorer.addAssist(goal);
							}
						}
					}
				}
				
				i++;
			}
			
			// Sorted by Scorer's natural order.
			Collections.sort(scorers);
		}
		return scorers;
	}

	/**
	 * Looks only at matches of the player's team as indexed by indexTeamMatches, returning an
	 * empty list if that team is not indexed. A match is added once per goal whose player id
	 * matches, so two goals by the player in one match list that match twice.
	 */
	public ArrayList<Match> getGoalMatches(Player player) {
		ArrayList<Match> pmatches = new ArrayList<Match>();
		if (teamMatches != null && teamMatches.containsKey(player.getTeamId())) {
			ArrayList<Match> tmatches = teamMatches.get(player.getTeamId());
			if (tmatches != null && tmatches.size() > 0) {
				for (Match match : tmatches) {
					if (match.getGoals() != null && match.getGoals().size() > 0) {
						for(Goal g : match.getGoals()) {
							if (g.getPlayerId() == player.getId()){
								pmatches.add(match);
							}
						}
					}
				}
			}
		}
		return pmatches;
	}

	/**
	 * Loads the league and its current season
	 */
	public void load() {
		// Restores the league from the "current_league" entry, resolves the current season id,
		// then loads that season from "current_season" plus the id, e.g. "current_season12" for id
		// 12. The id is set on the restored season so it matches the key. Nothing changes when no
		// league is stored.
		league = (League) PreferenceStore.getInstance().getObject("current_league");
		if (league != null) {
			seasons = league.getSeasons();
			currentSeasonId = getCurrentSeasonId();
			currentSeason = (Season) PreferenceStore.getInstance().getObject("current_season" + String.valueOf(currentSeasonId));
			if (currentSeason != null) {
				currentSeason.setId(currentSeasonId);
			}	
		}
	}

	/**
	 * Copies teams, matches, rounds and players from season into the listed season with id seasonId;
	 * a null season clears those four lists. Nothing happens when no season has that id.
	 */
	public void updateSeason(int seasonId, Season season) {
		if (seasons != null) {
			for (int i = 0; i < seasons.size(); i++) {
				if (seasons.get(i).getId() == seasonId) {
					if (season == null) {
						seasons.get(i).setTeams(null);
						seasons.get(i).setMatches(null);
						seasons.get(i).setRounds(null);
						seasons.get(i).setPlayers(null);	
					} else {
						seasons.get(i).setTeams(season.getTeams());
						seasons.get(i).setMatches(season.getMatches());
						seasons.get(i).setRounds(season.getRounds());
						seasons.get(i).setPlayers(season.getPlayers());						
					}
					break;
				}
			}
		}
		
	}
	
	/**
	 * Called again, this builds a new map rather than adding to the old one.
	 */
	public void loadGroupTitles(Context context) {
		groupTitles = new HashMap<Integer, String>();

		groupTitles.put(0, context.getResources().getString(R.string.group_a_title));
		groupTitles.put(1, context.getResources().getString(R.string.group_b_title));
		groupTitles.put(2, context.getResources().getString(R.string.group_c_title));
		groupTitles.put(3, context.getResources().getString(R.string.group_d_title));
		groupTitles.put(4, context.getResources().getString(R.string.group_e_title));
		groupTitles.put(5, context.getResources().getString(R.string.group_f_title));
		groupTitles.put(6, context.getResources().getString(R.string.group_g_title));
		groupTitles.put(7, context.getResources().getString(R.string.group_h_title));
		groupTitles.put(8, context.getResources().getString(R.string.group_i_title));
		groupTitles.put(9, context.getResources().getString(R.string.group_j_title));
		groupTitles.put(10, context.getResources().getString(R.string.group_k_title));
		groupTitles.put(11, context.getResources().getString(R.string.group_l_title));
		groupTitles.put(12, context.getResources().getString(R.string.group_m_title));
		groupTitles.put(13, context.getResources().getString(R.string.group_n_title));
		groupTitles.put(14, context.getResources().getString(R.string.group_o_title));
	}

	public void setLeague(League league) {
		this.league = league;
	}

	public void setSelectedSeason(Season season) {
		this.selectedSeason = season;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * A null list is ignored and the previous rounds kept. With setOrder the stage objects are
	 * renumbered in place to tiers 1..n by position, so rounds.get(t - 1) is the stage of tier t,
	 * as computeStandings and getScorers expect.
	 */
	public void setRounds(ArrayList<Stage> rounds, boolean setOrder) {
		if (rounds != null) {
			if (setOrder) {
				for (int i = 0; i < rounds.size(); i++){
					rounds.get(i).setTier(i+1);
				}
			}
			this.rounds = rounds;
		}
	}
	
	public boolean isToday(long time) {
		// DateUtils.isToday checks against the device's current day in its time zone.
		return DateUtils.isToday(time);
	}
	
	public boolean isTomorrow(long time) {
		// The window runs from tomorrow's midnight to the next midnight, both ends inclusive.
		long tomorrowStart = truncateToDay(System.currentTimeMillis()) + DateUtils.DAY_IN_MILLIS;
		long tomorrowEnd = tomorrowStart + DateUtils.DAY_IN_MILLIS;

		return (time >= tomorrowStart && time <= tomorrowEnd);
	}

	public boolean isYesterday(long time) {
		// Both ends are inclusive, so a time exactly at today's midnight counts as yesterday and
		// also as today.
		long yesterdayStart = truncateToDay(System.currentTimeMillis()) - DateUtils.DAY_IN_MILLIS;
		long yesterdayEnd = yesterdayStart + DateUtils.DAY_IN_MILLIS;

		return (time >= yesterdayStart && time <= yesterdayEnd);
	}

	/**
	 * Only status 1 counts here; matches with status 2 do not.
	 */
	public boolean hasLiveMatch(ArrayList<Match> matches) {
		if (matches != null) {
			for (Match m : matches) {
				if (m.getStatus() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Linear search by id; null when rounds is unset or the id is absent.
	 */
	public Stage getRound(int roundId) {
		if (rounds != null) {
			for(Stage stage : rounds) {
				if (stage.getId() == roundId) {
					return stage;
				}
			}
		}
		
		return null;
	}

	/**
	 * Linear search by id; null when teams is unset or the id is absent, and callers store that
	 * null as the link.
	 */
	public Team getTeam(int teamId) {
		if (teams != null) {
			for(Team team : teams) {
				if (team.getId() == teamId) {
					return team;
				}
			}
		}
		
		return null;
	}

	public void setMatches(ArrayList<Match> matches) {
		this.matches = matches;
	}
	
	/**
	 * Linear search by id; null when players is unset or the id is absent.
	 */
	public Player getPlayer(int playerId) {
		if (players != null) {
			for(Player player : players) {
				if (player.getId() == playerId) {
					return player;
				}
			}
		}
		return null;
	}

	public void setTeams(ArrayList<Team> teams) {
		this.teams = teams;
	}

	/**
	 * Links the teams and rounds to the matches and groups the matches by round
	 */
	public void buildMatchesByRound() {
		// Every match must get a stage from getRound, or the tier reads below throw. After
		// sorting, each run of consecutive matches with the same tier becomes one map entry.
		// Example: tiers 1,1,2,2,2 give {1: two matches, 2: three matches} and roundCount 2. The
		// map is emptied first, so another season's tiers do not stay.
		if (matches != null && matches.size() != 0) {
			matchesByRound.clear();
			for (Match match : matches) {
				int homeTeamId = match.getHomeTeamId();
				int awayTeamId = match.getAwayTeamId();
				Team homeTeam = getTeam(homeTeamId);
				match.setAwayTeam(getTeam(awayTeamId));
				match.setHomeTeam(homeTeam);
				match.setStage(LeagueData.getInstance().getRound(match.getStageId()));
			}
			Collections.sort(matches);
			
			int round = matches.get(0).getStage().getTier();
			int i = 0;
			while (i < matches.size()) {
				ArrayList<Match> roundMatches = new ArrayList<Match>();
				for (; i < matches.size() && round == matches.get(i).getStage().getTier(); i++) {
					roundMatches.add(matches.get(i));
				}
				Collections.sort(roundMatches);
				matchesByRound.put(round, roundMatches);
				// When i reaches the end, round keeps its value and the outer loop ends.
				round = i < matches.size() ? matches.get(i).getStage().getTier() : round;
			}
			
			if (matchesByRound != null) {
				roundCount = matchesByRound.size();
			}
		}
	}

	public void setPlayers(ArrayList<Player> players) {
		this.players = players;
	}

	/**
	 * Joins the round's groups in stored order; buildStandings must have stored that round first,
	 * or the null lookup result throws.
	 */
	public ArrayList<CurrentTeam> getFlatStandings(int upToRound) {
		ArrayList<CurrentTeam> flatStandings = new ArrayList<CurrentTeam>();
		ArrayList<List<CurrentTeam>> expandedStandings = standingsByRound.get(upToRound);
		
		for (int i = 0; i < expandedStandings.size(); i++) {
			List<CurrentTeam> group = expandedStandings.get(i);
			flatStandings.addAll(group);
		}
		return flatStandings;
	}
	
	public ArrayList<CurrentTeam> getStandings(int upToRound) {
		// Modifier 0 counts both home and away teams.
		return computeStandings(upToRound, 0);
	}

	/**
	 * Requires the current season to resolve and roundCount to be set. Each round is recomputed
	 * from scratch. A regular-round count of 0 makes every round regular. For regular rounds the
	 * table is split into one group per groupSizes key, in HashMap iteration order, and each group
	 * keeps the flat table's ranking. A null table, from an ignored round, is stored as an empty
	 * group list.
	 */
	public void buildStandings() {
		int seasonId = LeagueData.getInstance().getCurrentSeasonId();
		Season season = LeagueData.getInstance().getSeasonById(seasonId);
		
		for (int i = 1; i <= roundCount; i++) {
			if (i <= season.getRegularRounds() || season.getRegularRounds() == 0) {
				ArrayList<CurrentTeam> newStandings = getStandings(i);
				ArrayList<List<CurrentTeam>> expandedStandings = new ArrayList<List<CurrentTeam>>();
				if (newStandings != null) {
					if (groupSizes != null) {
						Iterator<Integer> it = groupSizes.keySet().iterator();
						while (it.hasNext()) {
							int conference = it.next();
							ArrayList<CurrentTeam> groupStandings = new ArrayList<CurrentTeam>();
							for (int t = 0; t < newStandings.size(); t++) {
								CurrentTeam team = newStandings.get(t);
								if (team.getTeam().getConference() == conference) {
									groupStandings.add(team);
								}
							}
							expandedStandings.add(groupStandings);
						}
					} else {
						expandedStandings.add(newStandings);
					}
				}
				
				
				if (standingsByRound !=  null) {
					standingsByRound.put(i, expandedStandings);
				}
			} else {
				// Later rounds start from the table at the last regular round; with split points
				// each total is halved and rounded up, e.g. 45 becomes 23, before splitStandings
				// adds the later matches up to round i.
				ArrayList<CurrentTeam> newStandings = getStandings(season.getRegularRounds());
				
				if (season.isSplitPoints()) {
					for (CurrentTeam ct : newStandings) {
						ct.setPoints((int)Math.ceil(ct.getPoints()/2.0));
					}
				}

				ArrayList<List<CurrentTeam>> advancingStandings = splitStandings(i, isKnockoutStage() ? seedKnockout(newStandings) : newStandings);
				standingsByRound.put(i, advancingStandings);
			}
		}
	}

	/**
	 * Each player's team becomes the team whose id equals its team id, or null when none does.
	 */
	public void linkPlayersToTeams() {
		if (players != null && players.size() != 0) {
			for (Player player : players) {
				Team ownerTeam = getTeam(player.getTeamId());
				player.setTeam(ownerTeam);
			}
		}
	}

	/**
	 * Sorts each match's goals in place by Goal's natural order and resolves their team and player
	 * by id; run after setTeams and setPlayers and before getScorers, which reads the linked
	 * player.
	 */
	public void linkGoalsToPlayers() {
		if (matches != null && matches.size() != 0) {
			for (Match match : matches) {
				if (match.getGoals() != null) {
					Collections.sort(match.getGoals());
					for (Goal goal : match.getGoals()) {
						if (goal != null) {
							goal.setTeam(getTeam(goal.getTeamId()));
							goal.setPlayer(getPlayer(goal.getPlayerId()));
						}
					}
				}
			}
		}
	}

	/**
	 * Rounds ignored in scorers give null and get no entry, so the keys can have gaps.
	 */
	public void buildScorers() {
		for (int i = 1; i <= roundCount; i++) {
			ArrayList<Scorer> scorers = getScorers(i);
		
			if (scorers != null && scorersByRound != null) {
				scorersByRound.put(i, scorers);
			}
		}
	}

	/**
	 * For each team builds three lists in match order: every match the team plays, its home
	 * matches and its away matches. matches must be set whenever teams is, as it is iterated
	 * without a check.
	 */
	public void indexTeamMatches() {
		if (teams != null) {
			for (Team t : teams) {
				int teamId = t.getId();
				ArrayList<Match> allMatches = new ArrayList<Match>();
				ArrayList<Match> homes = new ArrayList<Match>();
				ArrayList<Match> aways = new ArrayList<Match>();
				for (Match match : matches) {
					if (teamId == match.getHomeTeamId()) {
						allMatches.add(match);
						homes.add(match);
					} else if (teamId == match.getAwayTeamId()) {
						allMatches.add(match);
						aways.add(match);
					}
				}
				teamMatches.put(teamId, allMatches);
				homeMatches.put(teamId, homes);
				awayMatches.put(teamId, aways);
			}
		}
	}

	/**
	 * Returns 0 without caching when there are no seasons; otherwise the first resolved id is
	 * cached and reused.
	 */
	public int getCurrentSeasonId() {
		if (seasons == null || seasons.size() == 0) {
			return 0;
		}
		
		if (currentSeasonId == -1) {
			int pos = seasons.size() - 1;
			Season season = seasons.get(pos);
	
			long currentTime = System.currentTimeMillis();
			
			// the latest season that has already started
			while (season.getStartTime() - currentTime > 0) {
				pos--;
				if (pos < 0) {
					season = seasons.get(0);
					break;
				}
				season = seasons.get(pos);
			}
			
			currentSeasonId = season.getId();
			return currentSeasonId;
		}
		
		return currentSeasonId;
	}

	/**
	 * Picks the round in this order: 0 without rounds, 1 with a single round, the tier of the
	 * first match (in list order) played today, else of the first match played tomorrow. Failing
	 * those, it uses the round dates: before the first round it returns the first tier. Otherwise
	 * it takes the pair of rounds whose dates bracket now, or the last two rounds when no pair
	 * does, and prefers the next round when it starts within 172800000 ms, which is two days.
	 */
	public int getCurrentRoundNumber() {
		if (rounds == null || rounds.size() == 0) {
			return 0;
		}
		if (rounds.size() == 1) {
			return 1;
		}
		if (matches != null){
			for (int i = 0; i < matches.size(); i++) {
				Match m = matches.get(i);
				if (m != null){
					if (isToday(m.getTimestamp())) {
						return m.getStage().getTier();
					}
				}
			}
			for (int i = 0; i < matches.size(); i++) {
				Match m = matches.get(i);
				if (m != null){
					if (isTomorrow(m.getTimestamp())) {
						return m.getStage().getTier();
					}
				}
			}
		}
		
		Stage currentRound = null;
		Stage nextRound = null;
		Stage firstRound = rounds.get(0);

		long currentTime = System.currentTimeMillis();		

		if (currentTime > firstRound.getDateMillis()) {
			for (int i = 1; i < rounds.size(); i++) {
				currentRound = rounds.get(i - 1);
				nextRound = rounds.get(i);
				
				if (currentRound.getDateMillis() <= currentTime && currentTime <= nextRound.getDateMillis()) {
					break;
				}
			}
			if (nextRound == null && currentRound == null) {
				return 0;
			}
			
			// Past the last round's date the difference is negative, so the last round's tier is
			// returned.
			if (nextRound.getDateMillis() - currentTime < 172800000) {
				// less than 2 days to next round, make it active
				return nextRound.getTier();
			}
			
			return currentRound.getTier();
		}
				
		return firstRound.getTier();
	}

	/**
	 * Same choice as getCurrentRoundNumber but returns the Stage; here matches are not
	 * null-checked and getStage is whatever buildMatchesByRound linked.
	 */
	public Stage getActiveRound() {
		if (rounds == null || rounds.size() == 0) {
			return null;
		}
		if (rounds.size() == 1) {
			return rounds.get(0);
		}
		if (matches != null) {
			for (Match m : matches) {
				if (isToday(m.getTimestamp())) {
					return m.getStage();
				}
			}
			for (Match m : matches) {
				if (isTomorrow(m.getTimestamp())) {
					return m.getStage();
				}
			}
		}
		
		Stage currentRound = null;
		Stage nextRound = null;
		Stage firstRound = rounds.get(0);

		long currentTime = System.currentTimeMillis();		

		if (currentTime > firstRound.getDateMillis()) {
			for (int i = 1; i < rounds.size(); i++) {
				currentRound = rounds.get(i - 1);
				nextRound = rounds.get(i);
				
				if (currentRound.getDateMillis() <= currentTime && currentTime <= nextRound.getDateMillis()) {
					break;
				}
			}
			if (nextRound == null && currentRound == null) {
				return null;
			}
			
			if (nextRound.getDateMillis() - currentTime < 172800000) {
				// less than 2 days to next round, make it active
				return nextRound;
			}
			
			return currentRound;
		}
				
		return firstRound;
	}
	
	public int getActiveRoundNumber() {
		Stage active = getActiveRound();
		// Reports the stage's order, not its tier, and 0 when no round is active.
		return active == null ? 0 : active.getOrder();
	}

	public void linkScorersToStandings() {
		// For each stored round, every row gets the same round's scorers whose player's team id
		// equals the row's team id. The loop ends at the first round, in key-set order, that lacks
		// either scorers or standings.
		Set<Integer> roundNums = standingsByRound.keySet();
		
		for (int i : roundNums) {
			ArrayList<Scorer> scorers = scorersByRound.get(i);
			ArrayList<List<CurrentTeam>> standings = standingsByRound.get(i);
			if (scorers == null || standings == null) {
				break;
			}
			for (int g = 0; g < standings.size(); g++) {
				List<CurrentTeam> group = standings.get(g);
				for (CurrentTeam team : group) {
					for (Scorer scorer : scorers) {
						if (scorer.getPlayer() != null && scorer.getPlayer().getTeamId() == team.getTeam().getId()) {								
							team.addScorer(scorer);
						}
					}
				}
			}
			
			standingsByRound.put(i, standings);
		}
	}

	public ArrayList<Match> getMatches() {
		return matches;
	}

	public ArrayList<Team> getTeams() {
		return teams;
	}

	public HashMap<Integer, ArrayList<Match>> getMatchesByRound() {
		return matchesByRound;
	}

	public int getRoundCount() {
		return roundCount;
	}

	public HashMap<Integer, ArrayList<List<CurrentTeam>>> getStandingsByRound() {
		return standingsByRound;
	}

	public ArrayList<Stage> getRounds() {
		return rounds;
	}

	public HashMap<Integer, ArrayList<Match>> getTeamMatches() {
		return teamMatches;
	}

	public HashMap<Integer, ArrayList<Match>> getHomeMatches() {
		return homeMatches;
	}

	public HashMap<Integer, ArrayList<Match>> getAwayMatches() {
		return awayMatches;
	}

	/**
	 * Always leaves a non-null map, even with no teams, so buildStandings then takes the
	 * per-conference path. Example: conferences 0,0,1 give {0: 2, 1: 1}.
	 */
	public void countTeamsPerGroup() {
		groupSizes = new HashMap<Integer, Integer>();
		if (teams != null && teams.size() != 0) {
			for (Team team : teams) {
				if (groupSizes.containsKey(team.getConference())) {
					int size = groupSizes.get(team.getConference());
					groupSizes.put(team.getConference(), size + 1);
				} else {
					groupSizes.put(team.getConference(), 1);
				}
			}
		}
	}

	public ArrayList<Season> getSeasons() {
		return seasons;
	}

	public void setSeasons(ArrayList<Season> seasons) {
		this.seasons = seasons;
	}


}
