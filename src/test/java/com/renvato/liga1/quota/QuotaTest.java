/*
 * Checks Quota, which keeps three timestamp lists in PreferenceStore (round changes, team details,
 * tab changes) and notifies Notifier listeners when a list passes its limit. Entries older than 30
 * days are dropped when counting, and a notification empties all three lists. The test's listener
 * counts calls in notified. Writing rating_is_enabled as false before a reset stops Quota from
 * recording or notifying.
 */
package com.renvato.liga1.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.throttle.ScoreThrottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuotaTest {
    private static final long DAY = 24L * 3600 * 1000;
    private int notified;
    private final Notifier.Listener listener = () -> notified++;

    @Before
    public void setUp() {
        Notifier.addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /** Two entries 31 days old, then n entries 29 days old. */
    static ArrayList<Long> times(int n) {
        long now = System.currentTimeMillis();
        ArrayList<Long> list = new ArrayList<Long>();
        list.add(now - 31 * DAY);
        list.add(now - 31 * DAY);
        for (int i = 0; i < n; i++) {
            list.add(now - 29 * DAY);
        }
        return list;
    }

    private static List<Integer> sizes(PreferenceStore store) {
        // Order: round changes, team details, tab changes.
        return Arrays.asList(store.getRoundsChanged().size(), store.getTeamDetails().size(), store.getTabsChanged().size());
    }

    @Test
    public void eachKindNotifiesOnTheRequestAfterItsLimitCountingTheLast30Days() {
        PreferenceStore store = PreferenceStore.getInstance();
        store.setRoundsChanged(times(3));
        store.setTeamDetails(times(2));
        store.setTabsChanged(times(3));
        Quota quota = Quota.getInstance();
        quota.recordRoundChange();
        quota.recordTeamDetails();
        quota.recordTabChange();
        // Each list dropped its two 31-day-old entries and gained one, giving 3+1, 2+1 and 3+1,
        // all at or under their limits.
        assertEquals(Arrays.asList(4, 3, 4), sizes(store));
        assertEquals(0, notified);

        // A fifth round change passes that list's limit of four: one notification, and all three
        // lists are emptied.
        quota.recordRoundChange();
        assertEquals(1, notified);
        assertEquals(Arrays.asList(0, 0, 0), sizes(store));
        // From the emptied lists, team details notify on the fourth entry and tab changes on the
        // fifth.
        for (int i = 0; i < 4; i++) {
            quota.recordTeamDetails();
        }
        assertEquals(2, notified);
        for (int i = 0; i < 5; i++) {
            quota.recordTabChange();
        }
        assertEquals(3, notified);
        assertEquals(Arrays.asList(0, 0, 0), sizes(store));
    }

    @Test
    public void exhaustedNotifiesAtOnceAndStartsCountingAgain() {
        Quota quota = Quota.getInstance();
        quota.recordRoundChange();
        // setExhausted(true) notifies at once and empties the lists below any limit. Setting it
        // false again does not notify.
        quota.setExhausted(true);
        assertEquals(1, notified);
        assertEquals(0, PreferenceStore.getInstance().getRoundsChanged().size());
        quota.setExhausted(false);
        assertEquals(1, notified);
    }

    @Test
    public void ratingDisabledStopsQuotaAndThrottle() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.oneandone.mobile.monitoring.prefs.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("rating_is_enabled", false).commit();
        TestHost.reset();
        Notifier.addListener(listener);
        PreferenceStore store = PreferenceStore.getInstance();
        store.setRoundsChanged(times(4));

        Quota quota = Quota.getInstance();
        quota.recordRoundChange();
        quota.recordTeamDetails();
        quota.setExhausted(true);
        ScoreThrottle.getInstance().recordVisit();
        assertEquals(0, notified);
        // With rating disabled, the round list keeps all six entries, old ones included, and gains
        // none. Team details stay unset. The throttle still stores its visit but notifies nobody.
        assertEquals(6, store.getRoundsChanged().size());
        assertNull(store.getTeamDetails());
        assertEquals(1, store.getRatingVisits().size());
    }
}
