/*
 * Robolectric tests cover the main screen's start-up, tabs, stage header, arrows and picker, match
 * cards, standings and scorers, using stub league 37, whose current season 12 opens on its
 * Play-off stage. loaded launches with backend data and clears the first-run intents.
 * storedOffline relaunches from stored copies with the network cut, so no live reload can move the
 * stage. item creates and binds a RecyclerView row through the list's adapter, so cards can be
 * checked without scrolling. tearDown resets and restarts TestHost between tests.
 */
package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.fragments.ResultsFragment;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.model.Season;
import com.zz.football.league.bra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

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
    public void appStartCountsVisitSendsEventAndOpensFirstRunScreens() {
        // Before any activity starts, the application has counted one rating visit and sent an
        // analytics hit with category League and label 37.
        Liga1Application app = Liga1Application.getInstance();
        assertEquals(1, PreferenceStore.getInstance().getRatingVisits().size());
        Tracker tracker = app.getDefaultTracker();
        assertEquals("League", tracker.getHits().get(0).get("&ec"));
        assertEquals("37", tracker.getHits().get(0).get("&el"));

        Liga1MainActivity main = TestHost.launchMain();
        // Launching the main screen clears the first-free flag and starts the first-run screens.
        assertFalse(PreferenceStore.getInstance().isFirstFree());
        // the subscribe screen is started last, so it comes back first
        assertEquals(SubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HelpOverlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leagueAndSeasonLoadFillHeaderTabsAndStore() throws Exception {
        Liga1MainActivity main = TestHost.launchLoadedMain();
        // The current stage, Play-off, is shown. The league is stored under current_league and
        // season 12 under current_season12, with its six teams.
        assertEquals("Play-off", ((TextView) main.findViewById(R.id.stage_button)).getText().toString());
        assertEquals("Liga 1", LeagueData.getInstance().getLeague().getName());
        assertNotNull(PreferenceStore.getInstance().getObject("current_league"));
        Season stored = (Season) PreferenceStore.getInstance().getObject("current_season12");
        assertEquals(6, stored.getTeams().size());
        List<String> matches = TestHost.rows(main.findViewById(R.id.resultsList));
        assertEquals(3, matches.size());
        // The first match is live: home score, dash, away score, then minute 67'.
        assertTrue(matches.get(0), matches.get(0).startsWith("Riverton | 1 | - | 0 | 67'"));
        List<String> table = TestHost.rows(main.findViewById(R.id.rankingsList));
        // Standings begin with group header East. Team rows give rank, team, played, won, drawn,
        // lost and goals.
        assertEquals("East", table.get(0));
        assertTrue(table.get(1), table.get(1).startsWith("1 | FC Riverton | 4 | 4 | 0 | 0 | 7 - 1"));
    }

    @Test
    public void offlineStartShowsStoredSeason() throws Exception {
        // The season is shown from its stored copy, since the backend is cut.
        Liga1MainActivity main = storedOffline();
        assertEquals("Play-off", text(main, R.id.stage_button));
        assertTrue(TestHost.rows(main.findViewById(R.id.rankingsList)).get(1).startsWith("1 | FC Riverton | 4 | 4"));
    }

    @Test
    public void matchesTabScoreTapOpensDetailsAndTeamTapOpensTeam() throws Exception {
        Liga1MainActivity main = loaded();
        // Row 2 is a finished match. Its score opens MatchDetailsDialogActivity with the match as
        // a parcelable, and its away team opens team 2.
        View finished = item(main, R.id.resultsList, 2);
        assertTrue(TestHost.texts(finished).startsWith("Plains | 2 | - | 1"));
        finished.findViewById(R.id.matchResultLayout).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchDetailsDialogActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Rapid Plains", ((Match) details.getParcelableExtra("selected_match")).getHomeTeam().getName());
        finished.findViewById(R.id.awayTeamLayout).performClick();
        Intent team = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamMatchesActivity.class.getName(), team.getComponent().getClassName());
        assertEquals(2, team.getIntExtra("extra_team_id", -1));
    }

    @Test
    public void standingsRowTapOpensTeamWithRankAndPoints() throws Exception {
        Liga1MainActivity main = loaded();
        // Row 0 is the East header, so row 2 is rank 2: team 6 with 6 points.
        item(main, R.id.rankingsList, 2).findViewById(R.id.mainLayout).performClick();
        Intent team = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamMatchesActivity.class.getName(), team.getComponent().getClassName());
        assertEquals(6, team.getIntExtra("extra_team_id", -1));
        assertEquals(2, team.getIntExtra("extra_team_position", -1));
        assertEquals(6, team.getIntExtra("extra_team_points", -1));
    }

    @Test
    public void standingsRowTappedWhileNextStageBuildsOpensTheTeamItShows() throws Exception {
        // The row is bound before the right arrow builds the next stage and its tasks finish.
        // Tapping it afterwards must still open team 6 at rank 2, the team the row shows.
        Liga1MainActivity main = storedOffline();
        View row = item(main, R.id.rankingsList, 2);
        main.findViewById(R.id.buttonRight).performClick();
        TestHost.awaitTasks();
        shadowOf(main).clearNextStartedActivities();
        row.findViewById(R.id.mainLayout).performClick();
        Intent team = shadowOf(main).getNextStartedActivity();
        assertEquals(6, team.getIntExtra("extra_team_id", -1));
        assertEquals(2, team.getIntExtra("extra_team_position", -1));
    }

    @Test
    public void scorersTabListsScorersWithTotalsAndOpensScorerDetails() throws Exception {
        Liga1MainActivity main = loaded();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        ListView list = main.findViewById(R.id.scorersList);
        List<String> rows = TestHost.rows(list);
        assertEquals(12, rows.size());
        assertEquals("Andrei Pop | Riverton | 4 | 0", rows.get(0));
        assertEquals("Mihai Ene | Riverton | 3 | 2", rows.get(4));
        assertEquals("Own goals | 1", rows.get(10));
        assertEquals("Total goals | 24 | 4", rows.get(11));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent scorer = shadowOf(main).getNextStartedActivity();
        assertEquals(ScorerDetailsActivity.class.getName(), scorer.getComponent().getClassName());
        assertEquals(101, scorer.getIntExtra("extra_scorer_id", -1));
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void stagePickerAppliesPickedStageToAllTabs() throws Exception {
        Liga1MainActivity main = storedOffline();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        main.findViewById(R.id.stage_button).performClick();
        assertTrue(main.findViewById(R.id.layout_stage_select).isShown());
        ((NumberPicker) main.findViewById(R.id.stage_picker)).setValue(0);
        main.findViewById(R.id.selectStageButton).performClick();
        assertFalse(main.findViewById(R.id.layout_stage_select).isShown());
        assertEquals("Round 1 (Liga 1 2026/27)", text(main, R.id.stage_button));
        // The result of this wait is not asserted; the next assertions check the rows.
        TestHost.await(() -> TestHost.rows(main.findViewById(R.id.rankingsList)).get(1).startsWith("1 | FC Riverton | 1 |"));
        assertEquals("3 | Dinamo Harbor* | 1 | 0 | 1 | 0 | 0 - 0 | (0) | -2", TestHost.rows(main.findViewById(R.id.rankingsList)).get(3));
        assertTrue(TestHost.rows(main.findViewById(R.id.resultsList)).get(0).startsWith("Lakeside | 1 | - | 3"));
        assertEquals("Cosmin Roman | Plains | 2 | 0", TestHost.rows(main.findViewById(R.id.scorersList)).get(0));
    }

    @Test
    public void tabTapMovesPagerRefillsEmptyTabAndCountsQuota() throws Exception {
        Liga1MainActivity main = loaded();
        // The scorers list stays empty until its tab is opened. The tap moves the pager, fills the
        // list and records one tab change.
        assertTrue(TestHost.rows(main.findViewById(R.id.scorersList)).isEmpty());
        tab(main, 2).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(12, TestHost.rows(main.findViewById(R.id.scorersList)).size());
        assertEquals(1, PreferenceStore.getInstance().getTabsChanged().size());
    }

    @Test
    public void matchCardsFollowStatusAndEachOpensDetails() throws Exception {
        Liga1MainActivity main = loaded();
        // Rows 0, 1 and 2 are the live, scheduled and finished matches. The live card hides its
        // result and shows its minute; the scheduled card hides the minute and ends its date line
        // with the TV channel.
        View live = item(main, R.id.resultsList, 0);
        View scheduled = item(main, R.id.resultsList, 1);
        View finished = item(main, R.id.resultsList, 2);
        assertEquals(View.GONE, live.findViewById(R.id.matchResultLayout).getVisibility());
        assertTrue(TestHost.texts(live.findViewById(R.id.matchLiveMinuteLayout)).contains("67'"));
        assertEquals(View.GONE, scheduled.findViewById(R.id.matchLiveMinuteLayout).getVisibility());
        assertTrue(TestHost.texts(scheduled.findViewById(R.id.matchDateLayout)).endsWith("Sport TV 1"));
        // Only the home names of the live and finished cards are bold.
        assertTrue(bold(live, R.id.homeTeamName) && bold(finished, R.id.homeTeamName));
        assertFalse(bold(live, R.id.awayTeamName) || bold(scheduled, R.id.homeTeamName) || bold(scheduled, R.id.awayTeamName));
        live.findViewById(R.id.matchLiveMinuteLayout).performClick();
        assertEquals(1, ((Match) shadowOf(main).getNextStartedActivity().getParcelableExtra("selected_match")).getStatus());
        scheduled.findViewById(R.id.matchDateLayout).performClick();
        assertEquals("Dinamo Harbor", ((Match) shadowOf(main).getNextStartedActivity().getParcelableExtra("selected_match")).getHomeTeam().getName());
    }

    @Test
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void liveCardBoundIntoRowOfUndatedMatchShowsMinute() throws Exception {
        Liga1MainActivity main = loaded();
        ((ResultsFragment) main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")).getMatches().get(1).setDisplayDate("");
        RecyclerView list = main.findViewById(R.id.resultsList);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 0);
        assertTrue(TestHost.texts(holder.itemView).contains("67'"));
    }

    @Test
    public void standingsShowGroupHeadersZoneColoursAndPenaltyFooter() throws Exception {
        Liga1MainActivity main = loaded();
        List<String> rows = TestHost.rows(main.findViewById(R.id.rankingsList));
        assertEquals("East", rows.get(0));
        assertEquals("West", rows.get(5));
        assertTrue(rows.get(7), rows.get(7).startsWith("2 | Dinamo Harbor* | 3"));
        // The footer names the team marked with an asterisk and its three-point deduction.
        assertEquals("*Dinamo Harbor      -3p", rows.get(8));
        // Expected zone colours of rows 1 to 7. A zero marks row 5, the West header, which is
        // skipped.
        int[] zones = { 0xFF1E88E5, 0xFF4FC3F7, 0xFFFB8C00, 0xFF9E9E9E, 0, 0xFFFDD835, 0xFFE53935 };
        for (int row = 1; row <= 7; row++) {
            if (zones[row - 1] != 0) {
                GradientDrawable zone = (GradientDrawable) item(main, R.id.rankingsList, row).findViewById(R.id.rankingPositonLayout).getBackground();
                assertEquals("row " + row, zones[row - 1], zone.getColor().getDefaultColor());
            }
        }
        // Row 6 is first in West, so ranks restart per group: position 1.
        item(main, R.id.rankingsList, 6).findViewById(R.id.mainLayout).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("extra_team_position", -1));
    }

    @Test
    public void stageArrowsWrapAtBothEndsAndCountQuota() throws Exception {
        Liga1MainActivity main = storedOffline();
        // Right from Play-off wraps to Round 1, left returns to Play-off, and left again wraps to
        // Round 3. Each of the three presses counts as one round change.
        main.findViewById(R.id.buttonRight).performClick();
        assertEquals("Round 1 (Liga 1 2026/27)", text(main, R.id.stage_button));
        main.findViewById(R.id.buttonLeft).performClick();
        assertEquals("Play-off", text(main, R.id.stage_button));
        main.findViewById(R.id.buttonLeft).performClick();
        assertEquals("Round 3 (Liga 1 2026/27)", text(main, R.id.stage_button));
        assertEquals(3, PreferenceStore.getInstance().getRoundsChanged().size());
    }

    @Test
    public void stageButtonTogglesPickerAndBackClosesItBeforeLeaving() throws Exception {
        Liga1MainActivity main = storedOffline();
        View picker = main.findViewById(R.id.layout_stage_select);
        // Two clicks open and close the picker. After a third, the first back press only closes it
        // and the second finishes the screen.
        main.findViewById(R.id.stage_button).performClick();
        main.findViewById(R.id.stage_button).performClick();
        assertFalse(picker.isShown());
        main.findViewById(R.id.stage_button).performClick();
        main.onBackPressed();
        assertFalse(picker.isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineWithNothingStoredShowsNoInformationAndNoConnectionPanels() throws Exception {
        TestHost.cutNetwork();
        Liga1MainActivity main = TestHost.launchMain();
        // With nothing loaded, the arrow and stage button change nothing: the header says no
        // information and the picker stays hidden.
        main.findViewById(R.id.buttonLeft).performClick();
        main.findViewById(R.id.stage_button).performClick();
        assertEquals(main.getString(R.string.no_information_available), text(main, R.id.stage_button));
        assertFalse(main.findViewById(R.id.layout_stage_select).isShown());
        // Each tab's page shows its no-connection panel, and each of the three taps counts as a
        // tab change.
        for (int position : new int[] { 1, 2, 0 }) {
            tab(main, position).performClick();
            Fragment page = main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
            assertTrue("tab " + position, page.getView().findViewById(R.id.noConnectionLayout).isShown());
        }
        assertEquals(3, PreferenceStore.getInstance().getTabsChanged().size());
    }

    private static Liga1MainActivity loaded() throws Exception {
        Liga1MainActivity main = TestHost.launchLoadedMain();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Loads once so the league and season are stored, then starts the main screen again on fresh singletons with the backend unreachable (no live reload can then move the stage). */
    private static Liga1MainActivity storedOffline() throws Exception {
        TestHost.launchLoadedMain();
        TestHost.reset();
        TestHost.cutNetwork();
        return TestHost.launchLoadedMain();
    }

    private static String text(Liga1MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean bold(View card, int id) {
        Typeface face = ((TextView) card.findViewById(id)).getTypeface();
        // A null typeface counts as not bold.
        return face != null && face.getStyle() == Typeface.BOLD;
    }

    private static View tab(Liga1MainActivity main, int position) {
        // The tabs view's first child holds one tab view per page, in page order.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position);
    }

    /** A row of a RecyclerView as its adapter creates and binds it for display. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static View item(Liga1MainActivity main, int list, int position) {
        RecyclerView view = main.findViewById(list);
        RecyclerView.Adapter adapter = view.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
