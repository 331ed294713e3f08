/*
 * Robolectric tests drive the main screen through its drawer, pull-to-refresh, retry panel, live
 * reload timer and stage picker. They check what the screen shows and which activities it starts.
 * Each test runs between TestHost.start and TestHost.reset. Most tests first put stub backend
 * answers into Volley caches, so the screen loads known data; cache rewrites those answers by text
 * swaps and files them under the key the app's own RequestFactory builds. The helpers tap, pull,
 * header, table and drawer turn drawer taps, refresh gestures and view contents into calls and
 * strings that the assertions compare.
 */
package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.TestHost;
import com.renvato.liga1.connectivity.RequestFactory;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.model.Season;
import com.zz.football.league.bra.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndRefreshTest {
    /**
     * Passed to cache as a swap pair, LIVE then FINISHED rewrites every live match status in the
     * season stub to the finished one, so the cached season has no live match for the timer to
     * follow.
     */
    private static final String LIVE = "\"matchStatus\":1,";
    private static final String FINISHED = "\"matchStatus\":2,";
    /**
     * Header expected once the drawer's first season child, season 11, is shown.
     */
    private static final String SEASON_11 = "Round 2 (Liga 1 2025/26)";

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void pullToRefreshLoadsLeagueAndSeasonPastFreshCacheEntries() throws Exception {
        // The disk copy of season 12 has FC Riverton renamed to FC Cached and no live match, so
        // the launch shows the cached name only if the fresh entry is used.
        cache(disk(), "season-37-12.json", "FC Riverton", "FC Cached", LIVE, FINISHED);
        final Liga1MainActivity main = TestHost.launchLoadedMain();
        assertTrue(table(main).contains("FC Cached"));
        // requestQueue is private to BaseActivity, so it is read by reflection. The league entry
        // then goes into the cache object of the queue the running screen uses.
        Field queue = BaseActivity.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        cache(((RequestQueue) queue.get(main)).getCache(), "league-37.json", "\"name\":\"Liga 1\"", "\"name\":\"Cached\"");
        // A pull must go past both fresh entries. The table then shows the backend's FC Riverton,
        // and the drawer's first row shows the backend's league name instead of the cached one.
        pull((SwipeRefreshLayout) main.findViewById(R.id.resultsList).getParent());
        assertTrue(TestHost.await(() -> table(main).contains("FC Riverton")));
        assertEquals("Liga 1", TestHost.rows(main.findViewById(R.id.left_drawer)).get(0));
    }

    @Test
    public void retryOnTheNoConnectionPanelLoadsAfterAFailedStart() throws Exception {
        // With the network cut the first load fails. The test waits until the rankings spinner
        // stops before it looks for the panel.
        TestHost.cutNetwork();
        final Liga1MainActivity main = TestHost.launchMain();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.rankingsList).getParent();
        assertTrue(TestHost.await(() -> !swipe.isRefreshing()));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        View panel = ((View) swipe.getParent()).findViewById(R.id.noConnectionLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The backend comes back before the click, so the retry can succeed. The spinner must be
        // on right after the click, and once backend data is in the table the panel is gone and
        // the spinner off.
        TestHost.start();
        panel.findViewById(R.id.retryButton).performClick();
        assertTrue(swipe.isRefreshing());
        assertTrue(TestHost.await(() -> table(main).contains("FC Riverton")));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void liveStageReloadsTheSeasonUntilAStageWithoutLiveMatchesStopsIt() throws Exception {
        // Only the name is swapped, so the cached season keeps its live match and the live reload
        // timer runs. That reload is what soon puts the backend's FC Riverton in the table.
        cache(disk(), "season-37-12.json", "FC Riverton", "FC Cached");
        final Liga1MainActivity main = TestHost.launchLoadedMain();
        assertTrue(TestHost.await(() -> table(main).contains("FC Riverton")));
        tap(main, 0, 0);
        assertTrue(TestHost.await(() -> header(main).equals(SEASON_11)));
        // With the stored season 12 removed, its return proves that a reload ran after the tap
        // back to season 12.
        PreferenceStore.getInstance().putObject("current_season12", null);
        // back on the live stage, a stopped timer starts again and reloads at once
        tap(main, 0, 1);
        assertTrue(TestHost.await(() -> PreferenceStore.getInstance().getObject("current_season12") != null));
    }

    @Test
    public void leavingTheMainScreenStopsTheLiveReloadTimer() throws Exception {
        // The cached season has no live match, so no timer thread may exist after launch. The pull
        // then fetches the backend answer, which does have one.
        cache(disk(), "season-37-12.json", LIVE, FINISHED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zz.football.league.bra");
        // Built through an ActivityController rather than TestHost so the test can pause, stop and
        // destroy the screen itself.
        ActivityController<Liga1MainActivity> screen = Robolectric.buildActivity(Liga1MainActivity.class, launch).setup();
        assertTrue(TestHost.await(() -> table(screen.get()).contains("FC Riverton")));
        assertEquals(0, timerThreads());
        pull((SwipeRefreshLayout) screen.get().findViewById(R.id.resultsList).getParent());
        // the pulled answer has a live match: leaves as soon as the timer starts, with its first reload on its way
        assertTrue(TestHost.awaitStep(() -> timerThreads() > 0));
        // Destroying the screen must end every Timer- thread; settle first lets pending
        // main-thread work run.
        screen.pause().stop().destroy();
        TestHost.settle();
        assertTrue(TestHost.await(() -> timerThreads() == 0));
    }

    @Test
    public void drawerSeasonLoadsAndIsShownTeamOpensTeamScreenAndTypingFiltersTeams() throws Exception {
        // launchQuiet keeps the live timer from moving the stage while the drawer is used.
        final Liga1MainActivity main = launchQuiet();
        tap(main, 0, 0);
        assertTrue(TestHost.await(() -> header(main).equals(SEASON_11)));
        // Picking season 11 both selects it in LeagueData and stores it under current_season11.
        assertEquals(11, LeagueData.getInstance().getSelectedSeason().getId());
        assertNotNull(PreferenceStore.getInstance().getObject("current_season11"));
        // From Round 2 of season 11 the right arrow shows Round 1, and the results and standings
        // follow that stage.
        main.findViewById(R.id.buttonRight).performClick();
        assertEquals("Round 1 (Liga 1 2025/26)", header(main));
        assertTrue(TestHost.rows(main.findViewById(R.id.resultsList)).toString().contains("Riverton | 1 | - | 1 | Sat 02 Aug 15:00 | Westport"));
        assertTrue(TestHost.await(() -> table(main).contains("CS Westport | 1 | 0 | 1 | 0 | 1 - 1")));
        // Group 1 is Teams; its child 2 starts TeamMatchesActivity with team id 4.
        tap(main, 1, 2);
        Intent team = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamMatchesActivity.class.getName(), team.getComponent().getClassName());
        assertEquals(4, team.getIntExtra("extra_team_id", 0));
        SearchView search = (SearchView) main.findViewById(R.id.search);
        // The query WEST matches CS Westport despite the case and leaves it alone under Teams,
        // while the other groups keep their rows. An empty query brings back all four teams in
        // their order.
        search.setQuery("WEST", false);
        assertEquals("[Liga 1, Teams, CS Westport, Send feedback, Rate the app, Other apps, Remove ads]", drawer(main));
        search.setQuery("", false);
        assertTrue(drawer(main).contains("Teams, FC Riverton, Sporting Valea, CS Westport, Olimpia Lakeside, Send"));
    }

    @Test
    public void drawerSeasonComesFromItsStoredCopyOrFromMemory() throws Exception {
        final Liga1MainActivity main = launchQuiet();
        // Season 11 is stored with CS Westport renamed CS Stored. Tapping it must show that stored
        // copy. Tapping season 12 afterwards brings back the Play-off stage and the FC Riverton
        // table.
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/season-37-11.json")), "UTF-8");
        PreferenceStore.getInstance().putObject("current_season11", new Season(new JSONObject(json.replace("CS Westport", "CS Stored"))));
        tap(main, 0, 0);
        assertTrue(TestHost.await(() -> table(main).contains("CS Stored")));
        assertEquals(SEASON_11, header(main));
        tap(main, 0, 1);
        assertTrue(TestHost.await(() -> header(main).equals("Play-off")));
        assertEquals(12, LeagueData.getInstance().getSelectedSeason().getId());
        assertTrue(TestHost.await(() -> table(main).contains("FC Riverton")));
    }

    @Test
    public void drawerEntriesOpenMailStoreOtherAppsAndPrivacyWhileTheUnpaidPurchaseDoesNothing() throws Exception {
        Liga1MainActivity main = TestHost.launchLoadedMain();
        ShadowActivity shadow = shadowOf(main);
        // Drops the first-run screens started at launch, so each next started activity belongs to
        // a tap.
        shadow.clearNextStartedActivities();
        // Once loaded, the drawer groups run Liga 1, Teams, Send feedback, Rate the app, Other
        // apps, Remove ads. Group 2 opens a chooser around a mail intent whose text starts with
        // the SDK line, group 3 the store page, group 4 OtherAppsActivity. Group 5 starts nothing,
        // shows no dialog and leaves ads on.
        tap(main, 2, -1);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@support.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Android SDK: 35"));
        tap(main, 3, -1);
        assertEquals("market://details?id=com.zz.football.league.bra", shadow.getNextStartedActivity().getDataString());
        tap(main, 4, -1);
        assertEquals(OtherAppsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tap(main, 5, -1);
        assertNull(shadow.getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PreferenceStore.getInstance().isAdsFree());
        main.findViewById(R.id.privacyUrl).performClick();
        assertEquals("http://www.publisher.example/privacy/liga1.html", shadow.getNextStartedActivity().getDataString());
        assertEquals("v. 1.0", ((TextView) main.findViewById(R.id.version_name)).getText().toString());
    }

    @Test
    public void drawerEntryOpensItsOwnActionBeforeTheLeagueAndTeamsLoad() throws Exception {
        // Without league and teams the drawer lacks its first two groups, so group 2 is the Other
        // apps entry that is group 4 once loaded.
        TestHost.cutNetwork();
        Liga1MainActivity main = TestHost.launchMain();
        shadowOf(main).clearNextStartedActivities();
        tap(main, 2, -1);
        assertEquals(OtherAppsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void stageGridReturnsThePickedStageAndTheMainScreenShowsIt() throws Exception {
        final Liga1MainActivity main = launchQuiet();
        // Stage 4 is passed as the current one. The grid lists 1, 2, 3 and Play-off, and the
        // Play-off cell uses the long-text size.
        Intent open = new Intent(main, SelectStageDialogActivity.class).putExtra("current_stage", 4);
        SelectStageDialogActivity dialog = Robolectric.buildActivity(SelectStageDialogActivity.class, open).setup().get();
        GridView grid = (GridView) dialog.findViewById(R.id.selectStageGridLayout);
        assertEquals("[1, 2, 3, Play-off]", TestHost.rows(grid).toString());
        Button playOff = (Button) grid.getAdapter().getView(3, null, grid).findViewById(R.id.gridButton);
        assertEquals(dialog.getResources().getDimension(R.dimen.select_stage_grid_long_text_size), playOff.getTextSize(), 0.01f);
        // the current stage's cell, recycled for stage 1, loses the current-stage look
        View first = grid.getAdapter().getView(0, (View) playOff.getParent(), grid).findViewById(R.id.gridButton);
        assertNotEquals(R.drawable.select_stage_current_button_selector, shadowOf(first.getBackground()).getCreatedFromResId());
        // Clicking stage 2 finishes the dialog with RESULT_OK and current_stage 2 in its result.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.gridButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(2, result.getIntExtra("current_stage", 0));
        // Passed back under request code 400, that result makes the main screen show Round 2 of
        // the 2026/27 season with its results and standings.
        shadowOf(main).callOnActivityResult(400, Activity.RESULT_OK, result);
        assertEquals("Round 2 (Liga 1 2026/27)", header(main));
        assertTrue(TestHost.rows(main.findViewById(R.id.resultsList)).get(0).startsWith("Plains | 0 | - | 2"));
        assertTrue(TestHost.await(() -> table(main).contains("FC Riverton | 2 | 2")));
        // a cancelled pick, another request, or a result without a stage keep the shown stage
        shadowOf(main).callOnActivityResult(400, Activity.RESULT_CANCELED, new Intent().putExtra("current_stage", 1));
        shadowOf(main).callOnActivityResult(401, Activity.RESULT_OK, new Intent().putExtra("current_stage", 1));
        shadowOf(main).callOnActivityResult(400, Activity.RESULT_OK, new Intent());
        assertEquals("Round 2 (Liga 1 2026/27)", header(main));
    }

    /** Launches the main screen with season 12 served from a fresh cache entry without its live match, so no live reload runs meanwhile. */
    private static Liga1MainActivity launchQuiet() throws Exception {
        // The LIVE to FINISHED swap removes the live match from cached season 12.
        cache(disk(), "season-37-12.json", LIVE, FINISHED);
        return TestHost.launchLoadedMain();
    }

    private static Cache disk() {
        // initialize must run before put. The entry is written into the volley folder under the
        // app's cache dir, and these tests rely on the app's queue reading that same folder.
        DiskBasedCache cache = new DiskBasedCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley"));
        cache.initialize();
        return cache;
    }

    /** Puts a backend answer from stubs/data, with texts swapped in pairs, into a cache of the app's queue, fresh for an hour. */
    private static void cache(Cache cache, String file, String... swaps) throws Exception {
        // Swaps come in pairs of target then replacement, applied in order to every occurrence;
        // for example, LIVE, FINISHED turns each live status into the finished one. An odd count
        // would reach past the array at swaps[i + 1].
        String json = new String(Files.readAllBytes(Paths.get("stubs/data", file)), "UTF-8");
        for (int i = 0; i < swaps.length; i += 2) {
            json = json.replace(swaps[i], swaps[i + 1]);
        }
        RequestFactory requests = RequestFactory.getInstance();
        Cache.Entry entry = new Cache.Entry();
        entry.data = json.getBytes("UTF-8");
        entry.responseHeaders = Collections.emptyMap();
        // ttl and softTtl are both an hour ahead, so Volley treats the entry as neither expired
        // nor due for refresh and serves it without asking the backend.
        entry.ttl = entry.softTtl = System.currentTimeMillis() + 3600000L;
        // The key comes from the same factory calls the app makes. A file named league... is filed
        // as league 37; any other name is filed as season 12 of league 37.
        cache.put((file.startsWith("league") ? requests.createLeagueRequest(37, null, null) : requests.createSeasonRequest(37, 12, null, null)).getCacheKey(), entry);
    }

    /** Taps a drawer group (child < 0) or a child of that group, expanded first. */
    private static void tap(Liga1MainActivity main, int group, int child) {
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.left_drawer);
        if (child >= 0) {
            drawer.expandGroup(group);
        }
        // A child's flat position exists only once its group is expanded, which is why expandGroup
        // runs first. The packed position is turned into a flat list position for
        // performItemClick.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        drawer.performItemClick(null, drawer.getFlatListPosition(packed), 0);
    }

    /** A pull ends in the layout's animation calling its listener; Robolectric does not end that animation, so the listener is called here. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is SwipeRefreshLayout's private listener field, read by reflection.
        // setRefreshing(true) goes first so the spinner is on, as after a real pull, when
        // onRefresh runs.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * java.util.Timer names its thread Timer-N by default, so this counts the live reload timers
     * still running.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    private static String header(Liga1MainActivity main) {
        // The stage button's text is the stage header, such as Play-off or Round 2 (Liga 1
        // 2025/26).
        return ((TextView) main.findViewById(R.id.stage_button)).getText().toString();
    }

    private static String table(Liga1MainActivity main) {
        // Standings rows joined into one string, so assertions can look for a team name or a row
        // fragment.
        return TestHost.rows(main.findViewById(R.id.rankingsList)).toString();
    }

    private static String drawer(Liga1MainActivity main) {
        return TestHost.rows(main.findViewById(R.id.left_drawer)).toString();
    }
}
