/*
 * Drives LeagueData through the app's loading path and checks what it derives: tables, home and
 * away splits, play-off and conference groups, scorer lists, and the current round and season.
 * Most tests go through loaded(), which stores JSON from stubs/data and launches the main screen
 * offline. The round and season tests instead feed small inline JSON straight into the setters.
 * The table, names and scorers helpers flatten results into one string per row.
 */
package com.renvato.liga1.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.model.CurrentTeam;
import com.renvato.liga1.model.League;
import com.renvato.liga1.model.Scorer;
import com.renvato.liga1.model.Season;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeagueDataTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
        TestHost.start();
    }

    @Test
    public void standingsCountResultsGoalsAndPenaltyAndRankByPointsThenGoalDifference() throws Exception {
        // Rows read name, played, wins/draws/losses, goals for-against, points. Dinamo Harbor's
        // two draws would give 2 points but show -1, a three-point deduction. Valea and Olimpia
        // tie on 1 point, and Valea goes first on goal difference, -2 against -4.
        assertEquals(Arrays.asList("FC Riverton 3 3/0/0 6-1 9", "Rapid Plains 3 2/0/1 4-3 6", "CS Westport 3 1/2/0 4-2 5",
                "Sporting Valea 3 0/1/2 2-4 1", "Olimpia Lakeside 3 0/1/2 3-7 1", "Dinamo Harbor 3 0/2/1 1-3 -1"),
                table(loaded().getStandings(3)));
    }

    @Test
    public void homeOnlyAndAwayOnlyTablesCountOneSide() throws Exception {
        LeagueData data = loaded();
        // Argument 2 gives the home-only table and 3 the away-only one. The two sides add up to
        // the full table: Riverton's 4-1 6 at home plus 2-0 3 away gives 6-1 9. The deduction
        // applies on each side, so Dinamo's single draw shows 1 - 3 = -2.
        assertEquals(Arrays.asList("FC Riverton 2 2/0/0 4-1 6", "CS Westport 1 1/0/0 2-0 3", "Sporting Valea 2 0/1/1 1-2 1",
                "Olimpia Lakeside 2 0/1/1 3-5 1", "Rapid Plains 1 0/0/1 0-2 0", "Dinamo Harbor 1 0/1/0 0-0 -2"),
                table(data.computeStandings(3, 2)));
        assertEquals(Arrays.asList("Rapid Plains 2 2/0/0 4-1 6", "FC Riverton 1 1/0/0 2-0 3", "CS Westport 2 0/2/0 2-2 2",
                "Sporting Valea 1 0/0/1 1-2 0", "Olimpia Lakeside 1 0/0/1 0-2 0", "Dinamo Harbor 2 0/1/1 1-3 -2"),
                table(data.computeStandings(3, 3)));
    }

    @Test
    public void playOffSplitsTopTeamsWithHalvedPointsAndAddsOnlyStartedMatches() throws Exception {
        LeagueData data = loaded();
        List<List<CurrentTeam>> split = data.getStandingsByRound().get(4);
        assertEquals(2, split.size());
        // Top-group points after round 3 are halved, with halves rounded up, and the round-4
        // result is then added. Riverton: 9 → 5, plus 3 for the win, gives 8. Rapid Plains: 6 → 3
        // + 3 = 6. Westport: 5 → 3, plus 0 after a loss, gives 3. Valea: 1 → 1.
        assertEquals(Arrays.asList("FC Riverton 4 4/0/0 7-1 8", "Rapid Plains 4 3/0/1 6-4 6", "CS Westport 4 1/2/1 4-3 3",
                "Sporting Valea 4 0/1/3 3-6 1"), table(split.get(0)));
        // The bottom two still show 3 played, so no round-4 match of theirs counts, and Dinamo's
        // -1 halves to 0.
        assertEquals(Arrays.asList("Olimpia Lakeside 3 0/1/2 3-7 1", "Dinamo Harbor 3 0/2/1 1-3 0"), table(split.get(1)));
        ArrayList<CurrentTeam> rows = data.getStandings(2);
        // Round 2 is not split: splitStandings returns the given rows as the only list.
        assertEquals(Arrays.asList(rows), data.splitStandings(2, rows));
    }

    @Test
    public void scorersCountPenaltiesAsAssistsAndOwnGoalsApart() throws Exception {
        LeagueData data = loaded();
        // Entries read goals/assists/own goals and are ordered by goals. Sorin Lupu, with only an
        // own goal, comes last.
        assertEquals(Arrays.asList("Andrei Pop 4/0/0", "Cosmin Roman 3/0/0", "Paul Neagu 3/1/0", "Radu Stan 3/0/0", "Mihai Ene 3/2/0",
                "Dan Marin 3/0/0", "Alex Barbu 2/0/0", "Ion Dima 1/1/0", "Vlad Toma 1/0/0", "Sorin Lupu 0/0/1"),
                scorers(data.getScorersByRound().get(4)));
        // Round 3's list has Andrei Pop one goal short of round 4, so each round's list counts
        // goals up to that round.
        assertTrue(scorers(data.getScorersByRound().get(3)).contains("Andrei Pop 3/0/0"));
    }

    @Test
    public void conferencesGiveEastWestGroupsOnlyWhenThereAreTwo() throws Exception {
        LeagueData data = loaded();
        assertTrue(data.hasEastWestGroups());
        List<List<CurrentTeam>> groups = data.getStandingsByRound().get(3);
        assertEquals(Arrays.asList("FC Riverton", "Sporting Valea", "Dinamo Harbor"), names(groups.get(0)));
        assertEquals(Arrays.asList("Rapid Plains", "CS Westport", "Olimpia Lakeside"), names(groups.get(1)));

        // Four teams over three conference ids give group sizes 2, 1 and 1. With three groups
        // rather than two, hasEastWestGroups turns false.
        data.setTeams(new Season(new JSONObject("{teams:[{id:1,conference:1},{id:2,conference:1},{id:3,conference:2},{id:4,conference:3}]}")).getTeams());
        data.countTeamsPerGroup();
        assertEquals("{1=2, 2=1, 3=1}", data.getGroupSizes().toString());
        assertFalse(data.hasEastWestGroups());
    }

    @Test
    public void mainScreenPipelineLinksMatchesGoalsPlayersStandingsAndScorers() throws Exception {
        LeagueData data = loaded();
        assertEquals(4, data.getRoundCount());
        assertEquals("Play-off", data.getMatchesByRound().get(4).get(0).getStage().getNumber());
        assertEquals("CS Westport", data.getMatchesByRound().get(4).get(0).getAwayTeam().getName());
        // Riverton's play-off row carries its scorers, and each scorer's player leads back to its
        // team, so the pipeline links these objects together.
        CurrentTeam riverton = data.getStandingsByRound().get(4).get(0).get(0);
        assertEquals(Arrays.asList("Andrei Pop 4/0/0", "Mihai Ene 3/2/0"), scorers(riverton.getScorers()));
        assertEquals("FC Riverton", riverton.getScorers().get(0).getPlayer().getTeam().getName());
        assertEquals(4, data.getTeamMatches().get(1).size());
        assertEquals(3, data.getHomeMatches().get(1).size());
        assertEquals(6, data.getSeasonById(12).getTeams().size());
    }

    @Test
    public void currentRoundIsTodaysThenTomorrowsMatchElseFromRoundDates() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock, which DateUtils.isToday reads, starts in 1970
        // The past match is in round 1, forty days back, with status 2. Today's match is in round
        // 1 and tomorrow's in round 3, both with status 0.
        String past = match(1, -40, 2), today = match(1, 0, 0), tomorrow = match(3, 1, 0);
        // Today's match decides first, giving 1 even though tomorrow's match is in round 3.
        // Without today's match, tomorrow's gives 3.
        assertRound(1, today + "," + tomorrow, -30, -10, 10);
        assertRound(3, past + "," + tomorrow, -30, -10, 10);
        // With only a past match, the round dates decide: rounds at -30, -10 and +10 days give 2.
        assertRound(2, past, -30, -10, 10);
        // With no matches, a last round one day ahead gives 3, rounds all in the past give the
        // last one, and none started gives the first.
        assertRound(3, "", -30, -10, 1);
        assertRound(3, "", -30, -20, -10);
        assertRound(1, "", 5, 10, 20);
    }

    @Test
    public void currentSeasonIsTheLatestStartedElseTheFirst() throws Exception {
        LeagueData.getInstance().setSeasons(new League(new JSONObject("{seasons:[" + season(1, -400) + "," + season(2, -30) + "," + season(3, 30) + "]}")).getSeasons());
        // Starts at -400, -30 and +30 days: the latest started season, id 2, is current. With none
        // started, the first listed, id 4, is taken.
        assertEquals(2, LeagueData.getInstance().getCurrentSeasonId());
        TestHost.reset();
        LeagueData.getInstance().setSeasons(new League(new JSONObject("{seasons:[" + season(4, 30) + "," + season(5, 60) + "]}")).getSeasons());
        assertEquals(4, LeagueData.getInstance().getCurrentSeasonId());
    }

    /** Stores the backend's league and season, then starts the main screen with the backend down, so its pipeline runs once on them. */
    private LeagueData loaded() throws Exception {
        PreferenceStore.getInstance().putObject("current_league", new League(json("league-37.json")));
        PreferenceStore.getInstance().putObject("current_season12", new Season(json("season-37-12.json")));
        TestHost.cutNetwork();
        TestHost.launchLoadedMain();
        return LeagueData.getInstance();
    }

    private static JSONObject json(String file) throws Exception {
        // The path is relative to the working directory, so the tests need to run where stubs/data
        // is found.
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/data", file).toPath()), "UTF-8"));
    }

    /**
     * Rebuilds LeagueData in this order: reset, rounds, matches, then buildMatchesByRound. Rounds
     * get id and order 1..n, so the expected tier is also the round number.
     */
    private static void assertRound(int tier, String matches, int... roundDays) throws Exception {
        StringBuilder rounds = new StringBuilder();
        for (int i = 0; i < roundDays.length; i++) {
            rounds.append(i > 0 ? "," : "").append("{id:" + (i + 1) + ",order:" + (i + 1) + ",date:'" + day(roundDays[i], "") + "'}");
        }
        Season season = new Season(new JSONObject("{rounds:[" + rounds + "],matches:[" + matches + "]}"));
        LeagueData data = LeagueData.getInstance();
        data.reset();
        data.setRounds(season.getRounds(), true);
        data.setMatches(season.getMatches());
        data.buildMatchesByRound();
        assertEquals(tier, data.getCurrentRoundNumber());
        assertEquals(tier, data.getActiveRound().getTier());
    }

    private static String match(int round, int days, int status) {
        return "{stage:" + round + ",matchStatus:" + status + ",date:'" + day(days, " HH:mm:ss") + "'}";
    }

    private static String season(int id, int days) {
        return "{id:" + id + ",start_date:'" + day(days, "") + "'}";
    }

    private static String day(int offset, String time) {
        // The multiplication is done in long: 40 days is 3,456,000,000 ms, which is past the int
        // limit of 2,147,483,647.
        return new SimpleDateFormat("yyyy-MM-dd" + time).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static List<String> table(List<CurrentTeam> rows) {
        List<String> out = new ArrayList<String>();
        for (CurrentTeam t : rows) {
            out.add(t.getTeam().getName() + " " + t.getPlayed() + " " + t.getWins() + "/" + t.getDraws() + "/" + t.getLosses() + " "
                    + t.getGoalsFor() + "-" + t.getGoalsAgainst() + " " + t.getPoints());
        }
        return out;
    }

    private static List<String> names(List<CurrentTeam> rows) {
        List<String> out = new ArrayList<String>();
        for (CurrentTeam t : rows) {
            out.add(t.getTeam().getName());
        }
        return out;
    }

    private static List<String> scorers(List<Scorer> scorers) {
        List<String> out = new ArrayList<String>();
        for (Scorer s : scorers) {
            // A null own-goal list counts as 0.
            out.add(s.getPlayer().getName() + " " + s.getGoals().size() + "/" + s.getAssists().size() + "/" + (s.getOwnGoals() == null ? 0 : s.getOwnGoals().size()));
        }
        return out;
    }
}
