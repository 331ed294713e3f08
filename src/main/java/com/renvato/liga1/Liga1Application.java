/*
 * Application object that stores itself as the global instance, records a visit with
 * ScoreThrottle, starts OneSignal push handling and sends a start-up analytics event. Analytics
 * trackers are created lazily and cached per TrackerName under synchronization, and the default
 * tracker is the global one. Tapped notifications are routed to this app's main activity, to
 * another installed app named in the payload, or to that app's store page.
 */
package com.renvato.liga1;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.throttle.ScoreThrottle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationAction;
import com.onesignal.OneSignal;
import com.onesignal.OSNotificationOpenResult;
import com.zz.football.league.bra.R;

import java.util.HashMap;

import org.json.JSONObject;

public class Liga1Application extends Application {
    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    private static Liga1Application instance;

    public static Liga1Application getInstance() {
        return instance;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    /**
     * Cache of trackers by name, guarded by the synchronized getters.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * True when the package manager knows the package; NameNotFoundException is how a missing
     * package is detected.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    synchronized public Tracker getDefaultTracker() {
        return getGlobalTracker();
    }

    /**
     * Creates the tracker from the XML config on the first call and returns the same instance
     * afterwards; synchronized so two concurrent first calls cannot create two trackers.
     */
    synchronized public Tracker getGlobalTracker() {
        if (!trackers.containsKey(TrackerName.GLOBAL_TRACKER)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.liga_global_tracker);
            trackers.put(TrackerName.GLOBAL_TRACKER, t);
        }

        return trackers.get(TrackerName.GLOBAL_TRACKER);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ScoreThrottle.getInstance().recordVisit();

        OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationOpenedHandler()).init();
        // Sent once per process start, since Application.onCreate runs once per process; the label
        // is the same fixed 37 that BaseActivity requests as its league.
        getGlobalTracker().send(new HitBuilders.EventBuilder().setCategory("League").setAction("").setLabel("37").build());

    }

    // This fires when a notification is opened by tapping on it.
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            String app_id = null;
            if (data != null) {
                // optString with a null fallback returns null when the key is missing, so an
                // absent or empty value both open this app.
                app_id = data.optString("app_id_android", null);
            }

            Intent intent = null;
            if (app_id == null || app_id.compareTo("") == 0) {
                intent = new Intent(getApplicationContext(), Liga1MainActivity.class);
            } else {
                // Another app named in the payload is launched when installed; otherwise its store
                // page is opened.
                if (isPackageInstalled(app_id, getApplicationContext())) {
                    intent = getPackageManager().getLaunchIntentForPackage(app_id);
                } else {
                    try {
                        // The store page is started here, so a device without a store app throws and
                        // the web page below is started instead.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        intent = null;
                    } catch (ActivityNotFoundException anfe) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_id));
                    }
                }
            }

            // The launch intent lookup can return null for an installed package with no launcher
            // activity, and a started store page leaves it null, so nothing is started then.
            if (intent != null) {
                // NEW_TASK is needed because the activity is started from the application context,
                // outside any activity task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }
}
