package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.data.PreferenceStore;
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
    }

    @Test
    public void appStartCountsVisitSendsEventAndOpensFirstRunScreens() {
        Liga1Application app = Liga1Application.getInstance();
        assertEquals(1, PreferenceStore.getInstance().getRatingVisits().size());
        Tracker tracker = app.getDefaultTracker();
        assertEquals("League", tracker.getHits().get(0).get("&ec"));
        assertEquals("37", tracker.getHits().get(0).get("&el"));

        Liga1MainActivity main = TestHost.launchMain();
        assertFalse(PreferenceStore.getInstance().isFirstFree());
        // the subscribe screen is started last, so it comes back first
        assertEquals(SubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HelpOverlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leagueAndSeasonLoadFillHeaderTabsAndStore() throws Exception {
        Liga1MainActivity main = TestHost.launchLoadedMain();
        assertEquals("Play-off", ((TextView) main.findViewById(R.id.stage_button)).getText().toString());
        assertEquals("Liga 1", LeagueData.getInstance().getLeague().getName());
        assertNotNull(PreferenceStore.getInstance().getObject("current_league"));
        Season stored = (Season) PreferenceStore.getInstance().getObject("current_season12");
        assertEquals(6, stored.getTeams().size());
        List<String> matches = TestHost.rows(main.findViewById(R.id.resultsList));
        assertEquals(3, matches.size());
        assertTrue(matches.get(0), matches.get(0).startsWith("Riverton | 1 | - | 0 | 67'"));
        List<String> table = TestHost.rows(main.findViewById(R.id.rankingsList));
        assertEquals("East", table.get(0));
        assertTrue(table.get(1), table.get(1).startsWith("1 | FC Riverton | 4 | 4 | 0 | 0 | 7 - 1"));
    }
}
