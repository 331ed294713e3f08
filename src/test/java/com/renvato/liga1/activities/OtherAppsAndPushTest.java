/*
 * Checks two ways the app sends the user elsewhere. The first is the other-apps list, whose rows
 * load from a feed and open a market link when tapped. The second is an opened OneSignal
 * notification, which either starts the main screen or opens the app named by app_id_android.
 * Installed packages, launcher activities and a browser are registered through Robolectric's
 * package manager shadow, so the intent started depends only on what each test registers. Every
 * test runs between TestHost.start() and TestHost.reset().
 */
package com.renvato.liga1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.onesignal.OneSignal;
import com.renvato.liga1.TestHost;
import com.zz.football.league.bra.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsAndPushTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void otherAppsListsTheFeedAndTapOpensStoreLink() throws Exception {
        OtherAppsActivity screen = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(TestHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // The rows and icons arrive asynchronously. The condition idles the main looper in
                // 100 ms steps and is true only once both rows exist and both icons have
                // drawables.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.getChildCount() == 2 && icon(list, 0).getDrawable() != null && icon(list, 1).getDrawable() != null;
            }
        }));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Once the list shows, the progress bar is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        // Each row reads as title | description, and the second row is the one tapped below.
        assertEquals("[Goal Alerts | Live goal alerts for your teams, Cup Bracket | Follow the national cup draw and results]", TestHost.rows(list).toString());
        // Clicking position 1 opens a market VIEW intent built from that row's package name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=example.cup.bracket", store.getDataString());
    }

    @Test
    public void openedPushStartsMainScreen() throws Exception {
        // A payload that carries only a team tag starts the main screen from the application
        // context, with no activity involved.
        OneSignal.handleNotificationOpen(new JSONObject().put("team", "t_1"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Liga1MainActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openedPushNamingAnotherAppLaunchesItOrItsStorePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // example.goal.alerts gets an activity with a MAIN/LAUNCHER filter, so it can be launched
        // directly. example.no.launcher is installed without any such activity.
        install(packages, "example.goal.alerts");
        ComponentName launcher = new ComponentName("example.goal.alerts", "example.goal.alerts.Start");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        install(packages, "example.no.launcher");

        OneSignal.handleNotificationOpen(new JSONObject().put("app_id_android", "example.goal.alerts"));
        // An installed app that has a launcher activity is started through that activity.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        OneSignal.handleNotificationOpen(new JSONObject().put("app_id_android", "example.cup.bracket"));
        // An app that is not installed falls back to its market page.
        assertEquals("market://details?id=example.cup.bracket", shadowOf(app).getNextStartedActivity().getDataString());
        OneSignal.handleNotificationOpen(new JSONObject().put("app_id_android", "example.no.launcher"));
        // An app installed without a launcher activity leads to no activity start at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        // on a device without a store app, the store's web page opens
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("example.browser", "example.browser.View");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        OneSignal.handleNotificationOpen(new JSONObject().put("app_id_android", "example.cup.bracket"));
        assertEquals("http://play.google.com/store/apps/details?id=example.cup.bracket", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private static ImageView icon(ListView list, int row) {
        // Reads an already laid-out child, so row must be below getChildCount().
        return (ImageView) list.getChildAt(row).findViewById(R.id.iconImageView);
    }

    private static void install(ShadowPackageManager packages, String name) {
        // A PackageInfo with only the package name set is enough for the package manager to report
        // the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        packages.installPackage(info);
    }
}
