/*
 * Tests serve hand-written league and season files from a temporary folder through a stub
 * LeagueBackend used as the app's proxy. They check that malformed, unknown or unreachable data
 * ends loading, shows No information available and keeps the main screen open.
 */
package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.LeagueData;
import com.zz.football.league.bra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.backend.LeagueBackend;

@RunWith(RobolectricTestRunner.class)
public class LoadErrorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Set only by launchWith; tearDown stops it when set, then resets and restarts TestHost so the
     * next test starts on the default backend.
     */
    private LeagueBackend backend;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        TestHost.reset();
        TestHost.start();
    }

    @Test
    public void malformedSeasonArrivesAsEmptySeasonAndScreenStaysUp() throws Exception {
        // A season cut short after its opening yields a season 12 with its id but null teams. The
        // header reads No information available and the standings are empty.
        final Liga1MainActivity main = launchWith(league(), "{\"id\":12,\"rounds\":[");
        assertTrue(TestHost.await(() -> TestHost.rows(main.findViewById(R.id.left_drawer)).contains("Liga 1")));
        assertEquals(12, LeagueData.getInstance().getSelectedSeason().getId());
        assertEquals(null, LeagueData.getInstance().getSeasonById(12).getTeams());
        assertEquals("No information available", ((TextView) main.findViewById(R.id.stage_button)).getText().toString());
        assertEquals(0, TestHost.rows(main.findViewById(R.id.rankingsList)).size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void unknownSeasonIdEndsTheLoadingState() throws Exception {
        // The league names season 13 as current and no season file is served. Both spinners must
        // still stop.
        final Liga1MainActivity main = launchWith(league().replace("\"id\":12", "\"id\":13"), null);
        assertTrue(TestHost.await(() -> !refreshing(main, R.id.resultsList) && !refreshing(main, R.id.rankingsList)));
        assertEquals(13, LeagueData.getInstance().getCurrentSeasonId());
        assertEquals("No information available", ((TextView) main.findViewById(R.id.stage_button)).getText().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backendDownStopsLoadingAndTabShowsNoConnectionPanel() throws Exception {
        TestHost.cutNetwork();
        final Liga1MainActivity main = TestHost.launchMain();
        assertTrue(TestHost.await(() -> !refreshing(main, R.id.resultsList) && !refreshing(main, R.id.rankingsList)));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // The standings page view sits two parents above the rankings list.
        View standings = (View) main.findViewById(R.id.rankingsList).getParent().getParent();
        assertEquals("No information available | Retry", TestHost.texts(standings.findViewById(R.id.noConnectionLayout)));
        assertFalse(main.isFinishing());
    }

    private Liga1MainActivity launchWith(String league, String season) throws Exception {
        // The backend serves from this folder. league-37.json is always written; season-37-12.json
        // only when a season text is given.
        Files.write(new File(dir.getRoot(), "league-37.json").toPath(), league.getBytes("UTF-8"));
        if (season != null) {
            Files.write(new File(dir.getRoot(), "season-37-12.json").toPath(), season.getBytes("UTF-8"));
        }
        backend = LeagueBackend.start(dir.getRoot());
        // Points the app's requests at this backend's port.
        LeagueBackend.useAsProxy(backend.port());
        return TestHost.launchMain();
    }

    private static String league() throws Exception {
        return new String(Files.readAllBytes(new File("stubs/data/league-37.json").toPath()), "UTF-8");
    }

    private static boolean refreshing(Liga1MainActivity main, int list) {
        return ((SwipeRefreshLayout) main.findViewById(list).getParent()).isRefreshing();
    }
}
