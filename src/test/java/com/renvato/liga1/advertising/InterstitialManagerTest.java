/*
 * Exercises InterstitialManager on its own with one Facebook and one AdMob interstitial, recording
 * each callback as a string in events. idleAndTake drains the main looper, then returns and clears
 * those strings, so each assertion sees only the events raised since the previous one. sdkListener
 * pulls, from the manager's ad list, the listener that a network SDK would call, which lets the
 * tests fake loads and failures. The tests check that events raised with no callback attached wait
 * for attach, that shown ads reload and failures retry, and that destroyAll silences everything.
 */
package com.renvato.liga1.advertising;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.renvato.liga1.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    private final List<String> events = new ArrayList<String>();
    private final ManagerCallback callback = new ManagerCallback() {
        public void onInterstitialLoaded(String network) {
            events.add("loaded " + network);
        }

        public void onInterstitialFailed(String network) {
            events.add("failed " + network);
        }

        public void onInterstitialClosed() {
            events.add("closed");
        }
    };
    private Activity activity;
    private InterstitialManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new InterstitialManager(callback, activity);
        // The order of these calls fixes the indices that sdkListener uses: 0 is Facebook and 1 is
        // AdMob.
        manager.addFacebookInterstitial("fb");
        manager.addAdMobInterstitial("am");
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private List<String> idleAndTake() {
        shadowOf(Looper.getMainLooper()).idle();
        // A copy is returned before the list is cleared, so later events cannot change what the
        // caller holds.
        List<String> taken = new ArrayList<String>(events);
        events.clear();
        return taken;
    }

    /** The listener that the ad network's SDK calls on the given interstitial. */
    private Object sdkListener(int index, String name) throws Exception {
        Field list = InterstitialManager.class.getDeclaredField("interstitials");
        list.setAccessible(true);
        Object ad = ((List<?>) list.get(manager)).get(index);
        // getDeclaredField looks only at the concrete ad class, so name must be declared on that
        // class itself.
        Field field = ad.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ad);
    }

    @Test
    public void eventsWhileDetachedWaitForAttach() throws Exception {
        // Asking to show with nothing loaded and no callback attached produces no event.
        manager.showReadyInterstitial("none loaded yet");
        assertEquals(Arrays.asList(), idleAndTake());
        manager.attach(callback, activity);
        // Loads that finished while no callback was attached are reported on attach, in the order
        // the ads were added.
        assertEquals(Arrays.asList("loaded facebook", "loaded admob"), idleAndTake());

        // paused: the ready ad is shown and closes, and the AdMob ad fails, with no callback attached
        manager.release();
        manager.showReadyInterstitial("return");
        ((AdListener) sdkListener(1, "adListener")).onAdFailedToLoad(3);
        assertEquals(Arrays.asList(), idleAndTake());
        manager.attach(callback, activity);
        // On reattach the held close comes first, then both loads: Facebook reloaded after being
        // shown, and AdMob retried after its failure.
        assertEquals(Arrays.asList("closed", "loaded facebook", "loaded admob"), idleAndTake());
    }

    @Test
    public void attachedAdsShowReloadAndRetry() throws Exception {
        manager.attach(callback, activity);
        idleAndTake();
        manager.showReadyInterstitial("quota");
        // Showing the ready ad reports a close, and only Facebook, the ad that was shown, reloads.
        assertEquals(Arrays.asList("closed", "loaded facebook"), idleAndTake());

        ((AdListener) sdkListener(1, "adListener")).onAdFailedToLoad(3);
        // An AdMob load failure is retried, and the callback hears a new load rather than a
        // failure.
        assertEquals(Arrays.asList("loaded admob"), idleAndTake());
        InterstitialAdListener facebook = (InterstitialAdListener) sdkListener(0, "facebookListener");
        facebook.onError(null, AdError.NO_FILL);
        // A Facebook NO_FILL error is not retried and raises no event.
        assertEquals(Arrays.asList(), idleAndTake());
        facebook.onError(null, new AdError(2001, "Internal error"));
        // A Facebook error with a different code, here an internal error, is retried and ends in a
        // load.
        assertEquals(Arrays.asList("loaded facebook"), idleAndTake());
    }

    @Test
    public void destroyAllDropsEveryAdAndItsLateEvents() {
        manager.attach(callback, activity);
        manager.destroyAll();
        // destroyAll leaves no interstitials, so a later show request finds none and produces no
        // event.
        assertEquals(0, manager.getInterstitialCount());
        manager.showReadyInterstitial("after destroy");
        assertEquals(Arrays.asList(), idleAndTake());
    }
}
