/*
 * Static helpers for user support: a plain-text device summary, a feedback email composed through
 * a chooser, and opening this app's store listing for rating.
 */
package com.renvato.liga1;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zz.football.league.bra.R;

import java.util.Locale;

public class SupportUtils {

    /**
     * Three lines, e.g. "Android SDK: 28 (9)", "Device Model:" with maker and model, and a
     * language code such as "en"; used as the feedback email body.
     */
    public static String getDeviceInfo() {
        String res = "";
        res += "Android SDK: " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")\n";
        res += "Device Model: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n";
        res += "Display language: " + Locale.getDefault().getLanguage();
        return res;
    }

    public static void sendFeedbackEmail(Context context) {
        // Stays null if the package lookup fails, and the subject then omits the version.
        String versionName = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                "feedback@support.example", null));
        // The version follows the app name with no space, e.g. app name X and version 1.2 give
        // "Feedback X1.2 android".
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + context.getString(R.string.app_name) + (versionName == null ? "" : versionName) + " android");
        intent.putExtra(Intent.EXTRA_TEXT, getDeviceInfo());
        // A chooser lets the user pick which mail app sends the message.
        context.startActivity(Intent.createChooser(intent, "Send email..."));
    }

    public static void rateApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The same resource flag as in BaseActivity.purchaseAdsFree picks the store scheme,
            // and both schemes use this app's own package name.
            if (context.getResources().getBoolean(R.bool.is_on_amazon)) {
                intent.setData(Uri.parse("amzn://apps/android?p=" + context.getApplicationContext().getApplicationInfo().packageName));
            } else {
                intent.setData(Uri.parse("market://details?id=" + context.getApplicationContext().getApplicationInfo().packageName));
            }

            // When no app handles the scheme the exception is swallowed and nothing happens, with
            // no web fallback.
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
        }
    }

}
