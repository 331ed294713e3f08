/*
 * Checks ScoreThrottle, which records visits in PreferenceStore's rating-visit list and notifies
 * Notifier listeners once the last 30 days hold more than ten. It also checks that the throttle
 * package's own Notifier runs a polling thread that ends when interrupted.
 */
package com.renvato.liga1.throttle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renvato.liga1.TestHost;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.quota.Notifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScoreThrottleTest {
    private static final long DAY = 24L * 3600 * 1000;
    private int notified;

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void visitsOfTheLast30DaysNotifyFromTheEleventhOnWithoutClearing() throws Exception {
        long now = System.currentTimeMillis();
        ArrayList<Long> visits = new ArrayList<Long>();
        visits.add(now - 31 * DAY);
        visits.add(now - 31 * DAY);
        for (int i = 0; i < 9; i++) {
            visits.add(now - 29 * DAY);
        }
        PreferenceStore.getInstance().setRatingVisits(visits);
        // the next process start reads the stored visits
        TestHost.reset();
        Notifier.addListener(() -> notified++);

        ScoreThrottle throttle = ScoreThrottle.getInstance();
        // The two 31-day-old visits are dropped and one is added: 9 + 1 = 10, still with no
        // notification.
        throttle.recordVisit();
        assertEquals(0, notified);
        assertEquals(10, PreferenceStore.getInstance().getRatingVisits().size());
        // The eleventh and twelfth visits each notify, and the list stays at ten entries instead
        // of being cleared.
        throttle.recordVisit();
        throttle.recordVisit();
        assertEquals(2, notified);
        assertEquals(10, PreferenceStore.getInstance().getRatingVisits().size());
    }

    @Test
    public void notifierPollingThreadEndsWhenInterrupted() throws Exception {
        com.renvato.liga1.throttle.Notifier.notifyListeners();
        Thread poller = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The poller is found by the name of Notifier's first anonymous class after
            // notifyListeners. If no such thread runs, poller stays null and interrupt throws.
            if (thread.getClass().getName().equals("com.renvato.liga1.throttle.Notifier$1")) {
                poller = thread;
            }
        }
        poller.interrupt();
        // join waits at most two seconds; isAlive then shows whether the interrupt ended the
        // thread.
        poller.join(2000);
        assertFalse(poller.isAlive());
    }
}
