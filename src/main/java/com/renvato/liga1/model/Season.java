/*
 * Describes one league season, built either from a server JSON object or as an empty placeholder.
 * It holds its rounds, matches, teams and players as lists, plus integer settings for table zones
 * and playoffs. The JSON constructor fills the scalar fields first and then parses each nested
 * array in turn. On the first load with teams, it also registers push-notification tags and marks
 * every team as a favorite. clone makes a deep copy by cloning each list element.
 */
package com.renvato.liga1.model;

import com.renvato.liga1.data.PreferenceStore;
import com.onesignal.OneSignal;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Season implements Serializable {
	private int id;
	private String leagueName;
	private String startDate;
	private long startTime;
	private ArrayList<Stage> rounds;
	private	ArrayList<Team> teams;
	private	ArrayList<Match> matches;
	private ArrayList<Player> players;
	private int preliminaries;
	private int championsLeague;
	private int europaLeague;
	private int downgrade;
	/**
	 * True for seasons made with the no-argument constructor and their clones; the JSON
	 * constructor sets it false.
	 */
	private boolean placeholder;
	private boolean hasScorers;
	private int regularRounds;
	private boolean splitPoints;
	private int downgradePlayoff;
	private int playoffTeams;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public void setRounds(ArrayList<Stage> rounds) {
		this.rounds = rounds;
	}
	public String getLeagueName() {
		return leagueName;
	}
	public void setChampionsLeague(int championsLeague) {
		this.championsLeague = championsLeague;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setTeams(ArrayList<Team> teams) {
		this.teams = teams;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setPreliminaries(int preliminaries) {
		this.preliminaries = preliminaries;
	}
	public void setMatches(ArrayList<Match> matches) {
		this.matches = matches;
	}
	/**
	 * Lists that are null here stay null in the copy; non-null lists are rebuilt with each element
	 * replaced by its own clone().
	 */
	@Override
	public Object clone() {
		Season season = new Season();
		season.setId(this.id);
		season.setLeagueName(this.leagueName);
		season.setStartDate(this.startDate);
		season.setStartTime(this.startTime);
		season.setPreliminaries(this.preliminaries);
		season.setDowngrade(this.downgrade);
		season.setChampionsLeague(this.championsLeague);
		season.setEuropaLeague(this.europaLeague);
		season.placeholder = this.placeholder;
		season.hasScorers = this.hasScorers;
		season.regularRounds = this.regularRounds;
		season.splitPoints = this.splitPoints;
		season.downgradePlayoff = this.downgradePlayoff;
		season.playoffTeams = this.playoffTeams;
		if (rounds != null){
		 	ArrayList<Stage> roundsClone = new ArrayList<Stage>();
		 	for (Stage r : rounds){
		 		roundsClone.add((Stage)r.clone());
		 	}
		 	season.setRounds(roundsClone);
		}
		if (teams != null){
		 	ArrayList<Team> teamsClone = new ArrayList<Team>();
		 	for (Team t : teams){
		 		teamsClone.add((Team)t.clone());
		 	}
		 	season.setTeams(teamsClone);
		}
		if (matches != null){
		 	ArrayList<Match> matchesClone = new ArrayList<Match>();
		 	for (Match m : matches){
		 		matchesClone.add((Match)m.clone());
		 	}
		 	season.setMatches(matchesClone);
		}
		if (players != null){
			ArrayList<Player> playersClone = new ArrayList<Player>();
			for (Player p : players) {
				playersClone.add((Player)p.clone());
			}
			season.setPlayers(playersClone);
		}
		return season;
	}
	public int getChampionsLeague() {
		return championsLeague;
	}
	public void setEuropaLeague(int europaLeague) {
		this.europaLeague = europaLeague;
	}
	public void setPlayers(ArrayList<Player> players) {
		this.players = players;
	}
	public Season(JSONObject o) {
		this.placeholder = false;
		id = o.optInt("id");
		leagueName = o.optString("league_name");
		startDate = o.optString("start_date");
		championsLeague = o.optInt("champions_league");
		preliminaries = o.optInt("preliminaries");
		europaLeague = o.optInt("europa_league");
		downgrade = o.optInt("downgrade");
		downgradePlayoff =  o.optInt("downgrade_playoff");

		// Only the exact value 1 turns scorers on, whereas split_points below counts any nonzero
		// value as true; for example, 2 gives hasScorers false but splitPoints true.
		hasScorers = o.optInt("has_scorers") == 1;

		regularRounds = o.optInt("number_of_regular_rounds");

		splitPoints = o.optInt("split_points") != 0;

		playoffTeams = o.optInt("number_of_teams_in_playoff");

		// Parsing is strict: a start_date that is not a valid yyyy-MM-dd date leaves startTime at
		// 0 and only prints the stack trace.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setLenient(false);
		try {
			startTime = df.parse(startDate).getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Each nested list is created only when its array is present and non-empty, so getRounds,
		// getMatches, getTeams and getPlayers return null otherwise. A JSONException inside a loop
		// ends that loop, keeping the elements parsed before it.
		JSONArray roundsArray = o.optJSONArray("rounds");
		
		if (roundsArray != null && roundsArray.length() > 0) {
			rounds = new ArrayList<Stage>();
			
			try {
				for(int i = 0; i < roundsArray.length(); i++) {
					rounds.add(new Stage(roundsArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONArray matchesArray = o.optJSONArray("matches");
		
		if (matchesArray != null && matchesArray.length() > 0) {
			matches = new ArrayList<Match>();
			
			try {
				for(int i = 0; i < matchesArray.length(); i++) {
					// Each Match receives this season while it is still being built: rounds are
					// already set, but teams and players are parsed afterwards and are still null
					// at this point.
					matches.add(new Match(matchesArray.getJSONObject(i), this));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		JSONArray teamsArray = o.optJSONArray("teams");
		
		if (teamsArray != null && teamsArray.length() > 0) {
			teams = new ArrayList<Team>();
			
			try {
				for(int i = 0; i < teamsArray.length(); i++) {
					teams.add(new Team(teamsArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// On first load, subscribe to push tags for every team and mark all teams as favorites
			if (!PreferenceStore.getInstance().isNotificationsSet()) {
				JSONObject tags = new JSONObject();

				// A failure to add one tag is only printed; the team is still marked favorite and
				// the remaining teams are processed.
				for (Team t : teams) {
					try {
						tags.put("t_" + t.getId(), "t_" + t.getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					t.setFavorite(true);
				}

				OneSignal.sendTags(tags);

				// Setting the flag after sending keeps this block to one run while the stored
				// preference stays set. A season without teams leaves the flag untouched, so a
				// later season with teams triggers it.
				PreferenceStore.getInstance().setNotificationsSet(true);
			}
		}

		JSONArray playersArray = o.optJSONArray("player");

		if (playersArray != null && playersArray.length() > 0) {
			players = new ArrayList<Player>();

			try {
				for(int i = 0; i < playersArray.length(); i++) {
					players.add(new Player(playersArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * This form marks the season as a placeholder; clone builds its copy through it and then takes
	 * this season's flag.
	 */
	public Season() {
		placeholder = true;
	}
	public int getPreliminaries() {
		return preliminaries;
	}
	public void setDowngrade(int downgrade) {
		this.downgrade = downgrade;
	}
	public int getEuropaLeague() {
		return europaLeague;
	}
	public int getDowngrade() {
		return downgrade;
	}
	public ArrayList<Stage> getRounds() {
		return rounds;
	}
	public ArrayList<Team> getTeams() {
		return teams;
	}
	public ArrayList<Match> getMatches() {
		return matches;
	}
	public ArrayList<Player> getPlayers() {
		return players;
	}
	public boolean hasScorers() {
		return hasScorers;
	}
	public boolean isPlaceholder() {
		return placeholder;
	}
	public int getRegularRounds() {
		return regularRounds;
	}
	public boolean isSplitPoints() {
		return splitPoints;
	}
	public int getDowngradePlayoff() {
		return downgradePlayoff;
	}
	public int getPlayoffTeams() {
		// A stored value of 0 means half the teams, rounded down: 18 teams give 9 and 17 give 8.
		// With no team list it returns 0.
		return playoffTeams == 0 && teams != null ? teams.size() / 2 : playoffTeams;
	}
}
