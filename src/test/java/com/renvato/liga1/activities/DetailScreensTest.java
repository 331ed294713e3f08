/*
 * Checks the team, scorer and match detail screens against the league data the test backend
 * serves. Each test starts from a main screen whose standings are loaded. It opens a detail
 * activity either by clicking a row and building the recorded intent, or by building one with
 * extras directly. It then compares visible row texts, name colours and badge drawables. Helpers
 * switch pager tabs, fetch the page fragment by its pager tag, reduce rows to W/L/. marks and list
 * goal rows.
 */
package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.model.Match;
import com.renvato.liga1.quota.Notifier;
import com.zz.football.league.bra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * Main screen with standings loaded; intents it starts are read back from its shadow.
     */
    private Liga1MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        main = TestHost.launchLoadedMain();
        // getNextStartedActivity removes each intent it returns, so this empties the queue and
        // later reads see only intents the test caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop the first-run screens
        }
    }

    @After
    public void tearDown() throws Exception {
        // Settles pending tasks and requests before clearing singletons, so no work leaks into the
        // next test.
        TestHost.reset();
    }

    @Test
    public void teamScreenFromTableShowsRankTabsAndOpensScorer() throws Exception {
        RecyclerView table = (RecyclerView) main.findViewById(R.id.rankingsList);
        // Position 1, not 0, is bound; the team screen it opens shows Rank 1.
        RecyclerView.ViewHolder row = table.getAdapter().createViewHolder(table, table.getAdapter().getItemViewType(1));
        table.getAdapter().bindViewHolder(row, 1);
        // The click only records the started intent; the next line builds the screen from it.
        row.itemView.performClick();
        TeamMatchesActivity team = Robolectric.buildActivity(TeamMatchesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("FC Riverton | Rank | 1 | Pts | 8 | Liga 1", TestHost.texts(team.findViewById(R.id.toolbar)));
        assertEquals("Home | Away | All matches | Scorers", TestHost.texts(team.findViewById(R.id.tabs)));
        // Tab 0 lists three home matches and tab 1 one away match; tab 2, all matches, must hold
        // those 3 + 1 = 4.
        assertEquals(Arrays.asList("1 | FC Riverton | 2 | - | 1 | Sporting Valea", "2 | FC Riverton | 2 | - | 0 | Dinamo Harbor",
                "3 | FC Riverton | 1 | - | 0 | CS Westport"), TestHost.rows(tab(team, 0, R.id.teamMatchesList)));
        assertEquals(Arrays.asList("1 | Rapid Plains | 0 | - | 2 | FC Riverton"), TestHost.rows(tab(team, 1, R.id.teamMatchesList)));
        assertEquals(4, TestHost.rows(tab(team, 2, R.id.teamMatchesList)).size());
        ListView scorers = (ListView) tab(team, 3, R.id.scorersList);
        // Besides the player rows, the list has an own-goals row and a totals row: 4 + 3 = 7 in
        // the first column, 0 + 2 = 2 in the second.
        assertEquals(Arrays.asList("Andrei Pop | 4 | 0", "Mihai Ene | 3 | 2", "Own goals | 0", "Total goals | 7 | 2"), TestHost.rows(scorers));
        // A null view is enough, since the list's item click listener is given position 0.
        scorers.performItemClick(null, 0, 0);
        Intent opened = shadowOf(team).getNextStartedActivity();
        assertEquals(ScorerDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // Row 0, Andrei Pop, opens the scorer screen with id 101.
        assertEquals(101, opened.getIntExtra("extra_scorer_id", -1));
    }

    @Test
    public void teamScreenForTeamWithoutMatchesShowsEmptyHomeList() throws Exception {
        // Built straight from an id with no row to click; the home list exists but has no items.
        TeamMatchesActivity team = Robolectric.buildActivity(TeamMatchesActivity.class,
                new Intent(main, TeamMatchesActivity.class).putExtra("extra_team_id", 99)).setup().get();
        assertEquals(0, ((ListView) tab(team, 0, R.id.teamMatchesList)).getCount());
    }

    @Test
    public void scorerDetailsFromScorersTabListsMatchesWithGoalsAndResult() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the pager attach the scorers page before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.scorersList)).performItemClick(null, 0, 0);
        ScorerDetailsActivity details = Robolectric.buildActivity(ScorerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("Andrei Pop | FC Riverton | Liga 1", TestHost.texts(details.findViewById(R.id.toolbar)));
        View list = details.findViewById(R.id.scorerGoalsInMatchesList);
        // Where the first two rows show a number in the second column, the third shows Play-off.
        assertEquals(Arrays.asList("1 | 1 | Riverton | 2 | - | 1 | Valea", "2 | 2 | Plains | 0 | - | 2 | Riverton",
                "1 | Play-off | Riverton | 1 | - | 0 | Westport"), TestHost.rows(list));
        // Riverton's name is marked W in every row, on the home side in rows 1 and 3 and the away
        // side in row 2, so the mark follows the player's team.
        assertEquals(Arrays.asList("W. won_score", ".W won_score", "W. won_score"), marks(list));
    }

    @Test
    public void matchDetailsShowsScoreOddsScorersAndOpensVideo() throws Exception {
        // Found by team ids in LeagueData and passed through a Parcel.
        final MatchDetailsDialogActivity details = matchDetails(1, 2);
        // kickoff() converts the time into the device zone, so this holds whatever the JVM's
        // default zone is.
        assertEquals("FC Riverton | 2 | - | 1 | Sporting Valea | " + kickoff("2026-08-01 18:00:00") + " | Liga 1",
                TestHost.texts(details.findViewById(R.id.toolbar)));
        // The draw-odd view's parent holds all three odds cells.
        assertEquals("1.85 | 3.40 | 4.20", TestHost.texts((View) details.findViewById(R.id.drawOddView).getParent()));
        assertEquals(Arrays.asList("home Andrei Pop | 12' goal", "away Radu Stan | 55' goal", "home Mihai Ene | 70' | (P) goal"), goals(details));

        final int[] quota = {0};
        // Counts each onReady call that Notifier makes to its listeners.
        Notifier.addListener(new Notifier.Listener() {
            public void onReady() {
                quota[0]++;
            }
        });
        TextView link = (TextView) details.findViewById(R.id.rezumatVideo);
        // x is the offset of the second character plus the left padding, y one pixel below the top
        // padding, so the touch lands on the link text.
        tap(link, link.getTotalPaddingLeft() + link.getLayout().getPrimaryHorizontal(1), link.getTotalPaddingTop() + 1);
        assertEquals("http://www.youtube.com/watch?v=Xk3Lz9QwE2s", shadowOf(details).getNextStartedActivity().getDataString());
        // the started activity cancels the view's pending click, so a touch on the link text itself does not count
        assertEquals(0, quota[0]);
        // performClick runs the view's own click listener, which fires the Notifier listeners
        // once.
        link.performClick();
        assertEquals(1, quota[0]);

        // await pumps the main looper for up to 15 s until the thumbnail shows; assertTrue fails
        // on a timeout.
        assertTrue(TestHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return details.findViewById(R.id.videoThumbnail).getVisibility() == View.VISIBLE;
            }
        }));
        // The thumbnail opens the same video URL as the link, through an ACTION_VIEW intent.
        details.findViewById(R.id.videoThumbnail).performClick();
        Intent video = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.youtube.com/watch?v=Xk3Lz9QwE2s", video.getDataString());
    }

    @Test
    public void teamTabsMarkEachResultFromTheTeamsSideAndShowDateWhenScheduled() throws Exception {
        // Team 3 is opened directly by id.
        TeamMatchesActivity harbor = Robolectric.buildActivity(TeamMatchesActivity.class,
                new Intent(main, TeamMatchesActivity.class).putExtra("extra_team_id", 3)).setup().get();
        assertEquals("Dinamo Harbor | Liga 1", TestHost.texts(harbor.findViewById(R.id.toolbar)));
        View all = tab(harbor, 2, R.id.teamMatchesList);
        // The third row puts L on the away name with a lost badge; the other rows stay unmarked
        // with the plain score badge.
        assertEquals(Arrays.asList(".. score", ".. score", ".L lost_score", ".. score"), marks(all));
        // The fourth match has no score, so its kick-off time shows where the score would be.
        assertEquals("4 | Dinamo Harbor | " + kickoff("2026-12-23 19:30:00") + " | Olimpia Lakeside", TestHost.rows(all).get(3));

        TeamMatchesActivity plains = Robolectric.buildActivity(TeamMatchesActivity.class,
                new Intent(main, TeamMatchesActivity.class).putExtra("extra_team_id", 6)).setup().get();
        // Team 6 gets W on whichever side it plays in three rows and L on its home name in the one
        // loss.
        assertEquals(Arrays.asList(".W won_score", "L. lost_score", ".W won_score", "W. won_score"), marks(tab(plains, 2, R.id.teamMatchesList)));
    }

    @Test
    public void scorerDetailsMarkResultFromPlayersTeamSideAndLeaveOwnGoalsUncounted() {
        // Two losses and a draw, with the L always on the away side.
        View stan = scorerList(201);
        assertEquals(Arrays.asList(".L lost_score", ".. score", ".L lost_score"), marks(stan));
        assertEquals("1 | 2 | Valea | 1 | - | 1 | Harbor", TestHost.rows(stan).get(1));
        assertEquals(Arrays.asList("W. won_score", ".. score"), marks(scorerList(401)));
        View lupu = scorerList(502);
        // The only row for player 502 shows 0 in its first column, and L goes on the home name.
        assertEquals(Arrays.asList("0 | 1 | Lakeside | 1 | - | 3 | Plains"), TestHost.rows(lupu));
        assertEquals(Arrays.asList("L. lost_score"), marks(lupu));
    }

    @Test
    public void matchDetailsMarkOwnGoalAndShowNoOddsOrVideo() {
        MatchDetailsDialogActivity details = matchDetails(5, 6);
        // Two away goals and the own goal make three away entries against one home goal; the own
        // goal has its own icon.
        assertEquals(Arrays.asList("away Cosmin Roman | 10' goal", "home Paul Neagu | 30' goal", "away Cosmin Roman | 60' goal",
                "away Sorin Lupu | 85' own_goal"), goals(details));
        // With no odds, each of the three cells shows "-".
        assertEquals("- | - | -", TestHost.texts((View) details.findViewById(R.id.drawOddView).getParent()));
        TextView link = (TextView) details.findViewById(R.id.rezumatVideo);
        // No URLSpan in the text means no video link was attached.
        assertEquals(0, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        // Runs any posted work first, so the GONE states checked below are the settled ones.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, details.findViewById(R.id.videoThumbnail).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.videoPlayIcon).getVisibility());
    }

    private MatchDetailsDialogActivity matchDetails(int homeId, int awayId) {
        Match match = null;
        for (Match m : LeagueData.getInstance().getMatches()) {
            // Keeps the last match with both ids; stays null if none matches.
            match = m.getHomeTeamId() == homeId && m.getAwayTeamId() == awayId ? m : match;
        }
        Intent intent = new Intent(main, MatchDetailsDialogActivity.class).putExtra("selected_match", (Parcelable) match);
        // The round trip through a Parcel makes the activity receive a Match rebuilt by its own
        // Parcelable code rather than the same object.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would read from the end.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(MatchDetailsDialogActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    private View scorerList(int playerId) {
        Intent intent = new Intent(main, ScorerDetailsActivity.class).putExtra("extra_scorer_id", playerId);
        // Builds the scorer screen directly from the player id.
        return Robolectric.buildActivity(ScorerDetailsActivity.class, intent).setup().get().findViewById(R.id.scorerGoalsInMatchesList);
    }

    private static View tab(TeamMatchesActivity team, int position, int listId) {
        ((ViewPager) team.findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; the page
        // exists only after the idle above.
        return team.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView().findViewById(listId);
    }

    /** Per row: the home and away name marked W (winning colour), L (losing colour) or . (plain), then the score badge. */
    private static List<String> marks(View view) {
        ListView list = (ListView) view;
        List<String> marks = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Example: a home name in the winning colour, a plain away name and a
            // rounded_edges_won_score background give "W. won_score".
            marks.add(mark(row, R.id.homeTeamName) + mark(row, R.id.awayTeamName) + " "
                    + drawable(row.findViewById(R.id.matchResultLayout).getBackground()).replace("rounded_edges_", ""));
        }
        return marks;
    }

    private static String mark(View row, int nameId) {
        // Exact colour ints are compared; a colour matching neither resource gives ".".
        int colour = ((TextView) row.findViewById(nameId)).getCurrentTextColor();
        return colour == row.getResources().getColor(R.color.team_matches_winning_team_color) ? "W"
                : colour == row.getResources().getColor(R.color.team_matches_losing_team_color) ? "L" : ".";
    }

    private static String drawable(android.graphics.drawable.Drawable drawable) {
        // Names the drawable by the resource id its shadow recorded when it was loaded.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    private static List<String> goals(Activity details) {
        ViewGroup layout = (ViewGroup) details.findViewById(R.id.scorersListView);
        List<String> goals = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View goal = layout.getChildAt(i);
            // Only home goal rows contain the home scorer name view; every other row counts as
            // away.
            boolean home = goal.findViewById(R.id.rezumeScorerHomeName) != null;
            ImageView icon = (ImageView) goal.findViewById(home ? R.id.rezumeGoalHomeImage : R.id.rezumeGoalAwayImage);
            goals.add((home ? "home " : "away ") + TestHost.texts(goal) + " " + drawable(icon.getDrawable()));
        }
        return goals;
    }

    /** A kick-off time of the league (Europe/Bucharest) as the device's clock shows it. */
    private static String kickoff(String leagueTime) throws Exception {
        // Parses in league time and formats in the JVM default zone; 18:00 in Bucharest summer
        // time reads 15:00 on a UTC clock.
        SimpleDateFormat league = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        league.setTimeZone(TimeZone.getTimeZone("Europe/Bucharest"));
        return new SimpleDateFormat("EEE dd MMM HH:mm").format(league.parse(leagueTime));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, make a tap; idling then runs the click the view
        // posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
