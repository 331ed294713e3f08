/*
 * Checks how ads follow subscription state and the screen lifecycle: banner visibility on four
 * screens, and the main screen's interstitial manager with its Facebook and AdMob entries. It also
 * covers the BaseActivity interstitial that quota and visit limits show, and native ads delivered
 * without images. Fields without getters are read by reflection through field(), including
 * adManager on Liga1MainActivity, which is read with a null owner. ownMain keeps a main screen
 * built outside TestHost, so that tearDown can stop that screen's refresh timer before
 * TestHost.reset().
 */
package com.renvato.liga1.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.TestHost;
import com.renvato.liga1.activities.ActivateNotificationsDialogActivity;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.ScorerDetailsActivity;
import com.renvato.liga1.activities.TeamMatchesActivity;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.quota.Quota;
import com.zz.football.league.bra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Liga1MainActivity ownMain;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        if (ownMain != null) {
            // Stopping the timer keeps this screen's scheduled refreshes from outliving the test.
            ownMain.stopRefreshTimer();
        }
        TestHost.reset();
    }

    @Test
    public void bannersShowForNonSubscribersAndStayHiddenForSubscribers() throws Exception {
        // The four digits are the View visibility values for main, team matches, scorer details
        // and notifications, and for a non-subscriber 0 means VISIBLE.
        assertEquals("0000", banners(TestHost.launchLoadedMain()));
        TestHost.reset();
        PreferenceStore.getInstance().setAdsFree(true);
        // After a reset, marking the user ads-free before launch gives 8, GONE, on all four
        // screens.
        assertEquals("8888", banners(TestHost.launchLoadedMain()));
    }

    @Test
    public void interstitialsLoadPauseResumeAndDestroyWithTheMainScreen() throws Exception {
        // Building from the real launch intent, rather than through TestHost, keeps the controller
        // available for the pause, resume and destroy steps below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zz.football.league.bra");
        ActivityController<Liga1MainActivity> controller = Robolectric.buildActivity(Liga1MainActivity.class, launch).setup();
        ownMain = controller.get();
        final RecyclerView table = (RecyclerView) ownMain.findViewById(R.id.rankingsList);
        // Waits until the rankings table has more than one item, so that position 1 can be bound
        // below.
        assertTrue(TestHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return table.getAdapter() != null && table.getAdapter().getItemCount() > 1;
            }
        }));
        // adManager is read with a null owner, which works only because the field is static.
        InterstitialManager manager = (InterstitialManager) field(Liga1MainActivity.class, null, "adManager");
        @SuppressWarnings("unchecked")
        List<LigaInterstitial> ads = (List<LigaInterstitial>) field(InterstitialManager.class, manager, "interstitials");
        LigaInterstitial facebook = ads.get(0);
        assertEquals("facebook", facebook.getNetworkName());
        assertEquals("admob", ads.get(1).getNetworkName());
        // The list order matches the order the networks were added: index 0 is Facebook and index
        // 1 is AdMob, and both are loaded once the table is filled.
        assertTrue(facebook.isLoaded() && ads.get(1).isLoaded());

        RecyclerView.ViewHolder row = table.getAdapter().createViewHolder((ViewGroup) table, table.getAdapter().getItemViewType(1));
        table.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.mainLayout).performClick();
        ShadowActivity.IntentForResult team = shadowOf(ownMain).getNextStartedActivityForResult();
        // Tapping a ranking row starts team matches for a result with request code 244.
        assertEquals(244, team.requestCode);
        controller.pause();
        // The result arrives while the main screen is paused, and that return shows the Facebook
        // interstitial.
        shadowOf(ownMain).receiveResult(team.intent, Activity.RESULT_CANCELED, null);
        idle();
        // the close arrived while paused, so it waits for the resume
        assertTrue(facebook.shown && facebook.detached && facebook.isLoaded());
        // The resume handles the close that was held back: the ad is no longer shown or loaded
        // until the next idle reloads it.
        controller.resume();
        assertFalse(facebook.shown || facebook.isLoaded());
        idle();
        assertTrue(facebook.isLoaded());

        // Destroying the screen empties the manager and sets the static field to null.
        controller.pause().stop().destroy();
        assertEquals(0, manager.getInterstitialCount());
        assertNull(field(Liga1MainActivity.class, null, "adManager"));
    }

    @Test
    public void quotaLimitShowsReadyInterstitialOnlyForNonSubscribers() throws Exception {
        Liga1MainActivity main = TestHost.launchMain();
        idle();
        // interstitialAd is declared on BaseActivity, so the lookup uses that class with main as
        // the owner.
        InterstitialAd ad = (InterstitialAd) field(BaseActivity.class, main, "interstitialAd");
        assertTrue(ad.isLoaded());
        // The first exhausted signal takes the ready ad, and isLoaded turns false. After the
        // second signal the ad reads as loaded again.
        Quota.getInstance().setExhausted(true);
        assertFalse(ad.isLoaded());
        Quota.getInstance().setExhausted(true);
        assertTrue(ad.isLoaded());

        // For a subscriber, the exhausted signal leaves the loaded ad untouched.
        PreferenceStore.getInstance().setAdsFree(true);
        Quota.getInstance().setExhausted(true);
        assertTrue(ad.isLoaded());
    }

    @Test
    public void visitLimitAtAppStartShowsTheMainScreensReadyInterstitial() throws Exception {
        // Ten visits, all stamped with the current time, are stored so that the next start reaches
        // the visit limit.
        ArrayList<Long> visits = new ArrayList<Long>();
        for (int i = 0; i < 10; i++) {
            visits.add(System.currentTimeMillis());
        }
        PreferenceStore.getInstance().setRatingVisits(visits);
        // the next process start reads the stored visits
        TestHost.reset();
        RuntimeEnvironment.getApplication().onCreate();
        InterstitialAd ad = (InterstitialAd) field(BaseActivity.class, TestHost.launchMain(), "interstitialAd");
        assertTrue(ad.isLoaded());
        // the limit came before any listener, so the notifier's polling thread tells the main screen within 5 s;
        // TestHost.await would idle the main looper, whose ad-closed callback reloads the ad at once
        long end = System.currentTimeMillis() + 10000;
        while (ad.isLoaded() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(ad.isLoaded());
        // Running the queued main-looper tasks afterwards lets the close callbacks posted by the
        // show run before tearDown.
        idle();
    }

    @Test
    public void nativeAdWithoutImagesIsStillDelivered() throws Exception {
        final List<NativeAd> delivered = new ArrayList<NativeAd>();
        // The callback receives the ad together with its icon and cover, and only the ad is
        // recorded.
        NativeAdPreloader preloader = new NativeAdPreloader(RuntimeEnvironment.getApplication(), "results", (ad, icon, cover) -> delivered.add(ad));
        NativeAd ad = (NativeAd) field(NativeAdPreloader.class, preloader, "nativeAd");
        ((AdListener) field(NativeAd.class, ad, "adListener")).onAdLoaded(ad);
        assertTrue(TestHost.await(() -> delivered.size() == 1));
    }

    private String banners(Liga1MainActivity main) {
        Intent team = new Intent(main, TeamMatchesActivity.class).putExtra("extra_team_id", 1);
        Intent scorer = new Intent(main, ScorerDetailsActivity.class).putExtra("extra_scorer_id", 101);
        // Team and scorer screens need their id extras, and each screen is set up before the
        // single idle so that all banners settle together.
        Activity[] screens = { main, Robolectric.buildActivity(TeamMatchesActivity.class, team).setup().get(),
                Robolectric.buildActivity(ScorerDetailsActivity.class, scorer).setup().get(),
                Robolectric.buildActivity(ActivateNotificationsDialogActivity.class).setup().get() };
        idle();
        StringBuilder out = new StringBuilder();
        for (Activity screen : screens) {
            // The visibility int is appended as-is, so 0 stands for VISIBLE and 8 for GONE.
            out.append(screen.findViewById(R.id.adView).getVisibility());
        }
        return out.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null owner reads a static field. getDeclaredField searches only the given class, so
     * inherited fields need their declaring class passed as type.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
