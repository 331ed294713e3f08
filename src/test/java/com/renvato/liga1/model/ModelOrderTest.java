/*
 * Checks the natural ordering of Match, Goal, Scorer and CurrentTeam, plus Season.clone. Match
 * ordering reads stage order from LeagueData, so each match test first installs its rounds with
 * setRounds. sortedTvPosts builds matches from compact strings and reports the sorted order
 * through their one-digit tvPost values.
 */
package com.renvato.liga1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.LeagueData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelOrderTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void matchesSortByStageOrderThenLiveScheduledAndNewestFinished() throws Exception {
        LeagueData.getInstance().setRounds(new ArrayList<Stage>(Arrays.asList(new Stage(new JSONObject("{id:7,order:2}")),
                new Stage(new JSONObject("{id:8,order:1}")))), false);
        // Stage 8 has order 1, so stage-7 match 1 goes last. Within stage 8, status 1 comes before
        // 0 before 2. The first two groups run by date ascending (7 then 5, 6 then 4), and status
        // 2 runs newest first (3 then 2).
        assertEquals("7564321", sortedTvPosts("1,7,0,10", "2,8,2,01", "3,8,2,03", "4,8,0,05", "5,8,1,04", "6,8,0,02", "7,8,1,02"));
    }

    @Test
    public void otherStatusesSortWithFinishedNewestFirstAndStagelessMatchesLast() throws Exception {
        LeagueData.getInstance().setRounds(new ArrayList<Stage>(Arrays.asList(new Stage(new JSONObject("{id:8,order:1}")))), false);
        // Statuses 2 and 3 sort together, newest first: day 05, then 03, then 01. Match 4's stage
        // 9 is not among the rounds, so it goes last despite the newest date.
        assertEquals("1234", sortedTvPosts("4,9,2,09", "3,8,2,01", "2,8,3,03", "1,8,2,05"));
    }

    @Test
    public void goalsSortByMinuteAsNumberAndScorersWithoutGoalListLast() throws Exception {
        List<Goal> goals = new ArrayList<Goal>();
        for (String minute : new String[] { "45", "9", "90" }) {
            goals.add(new Goal(new JSONObject("{minute:'" + minute + "'}"), null, null));
        }
        // Minutes compare as numbers: as strings "45" would precede "9".
        Collections.sort(goals);
        assertEquals("9", goals.get(0).getMinute());

        Scorer ownGoalOnly = new Scorer(), oneGoal = new Scorer();
        ownGoalOnly.addOwnGoal(goals.get(0));
        oneGoal.addGoal(goals.get(1));
        List<Scorer> scorers = new ArrayList<Scorer>(Arrays.asList(ownGoalOnly, oneGoal));
        Collections.sort(scorers);
        // ownGoalOnly never had addGoal called, so it has no goal list and sorts after the scorer
        // with one goal.
        assertSame(oneGoal, scorers.get(0));
    }

    @Test
    public void seasonCopyKeepsScorerAndPlayOffSettings() throws Exception {
        Season season = new Season(new JSONObject("{has_scorers:1,number_of_regular_rounds:3,split_points:1,downgrade_playoff:2,number_of_teams_in_playoff:4}"));
        Season copy = (Season) season.clone();
        // Flags given as 1 read back as true, and the numeric settings 3, 2 and 4 survive clone
        // unchanged.
        assertEquals("false true 3 true 2 4", copy.isPlaceholder() + " " + copy.hasScorers() + " " + copy.getRegularRounds() + " "
                + copy.isSplitPoints() + " " + copy.getDowngradePlayoff() + " " + copy.getPlayoffTeams());
    }

    @Test
    public void tableRanksByPointsThenGoalDifferenceThenGoalsThenName() {
        List<CurrentTeam> rows = new ArrayList<CurrentTeam>(Arrays.asList(row("Alpha", 10, 9, 5), row("Charlie", 10, 8, 3),
                row("Bravo", 10, 8, 3), row("Delta", 10, 9, 4), row("Echo", 11, 0, 9)));
        // Echo leads on 11 points. Among the 10-point teams, Delta's +5 ties Bravo and Charlie but
        // wins on 9 goals against 8. Bravo and the otherwise identical Charlie are ordered by
        // name. Alpha's +4 comes last.
        Collections.sort(rows);
        List<String> names = new ArrayList<String>();
        for (CurrentTeam row : rows) {
            names.add(row.getTeam().getName());
        }
        assertEquals(Arrays.asList("Echo", "Delta", "Bravo", "Charlie", "Alpha"), names);
    }

    /** Sorts matches given as "tvPost,stage,status,day" and returns their tvPost values in order. */
    private static String sortedTvPosts(String... specs) throws Exception {
        List<Match> matches = new ArrayList<Match>();
        for (String spec : specs) {
            String[] f = spec.split(",");
            // Only the day of the month differs between matches; the time is the same.
            matches.add(new Match(new JSONObject("{tvPost:" + f[0] + ",stage:" + f[1] + ",matchStatus:" + f[2] + ",date:'2026-08-" + f[3] + " 18:00:00'}"), null));
        }
        Collections.sort(matches);
        StringBuilder ids = new StringBuilder();
        for (Match m : matches) {
            ids.append(m.getTvPost());
        }
        return ids.toString();
    }

    private static CurrentTeam row(String name, int points, int goalsFor, int goalsAgainst) {
        Team team = new Team();
        team.setName(name);
        CurrentTeam row = new CurrentTeam();
        row.setTeam(team);
        row.setPoints(points);
        row.setGoalsFor(goalsFor);
        row.setGoalsAgainst(goalsAgainst);
        return row;
    }
}
