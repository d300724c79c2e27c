/*
 * Shows an AlertDialog that asks the user to rate the app. "Rate Now" calls rate, which first
 * stores NOT_RATE_APP as "TRUE" through PrefsHelper and then opens the app's store page. It tries
 * the market: scheme first and falls back to the web store address when no activity handles that
 * intent. "Later" only dismisses the dialog, so the flag stays "" and a later launch can prompt
 * again.
 */
package rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import valdedex.punjabi.german.translator.PrefsHelper;
import valdedex.punjabi.german.translator.R;

/**
 * Asks for a rating. Rating opens this app's store page and sets NOT_RATE_APP to "TRUE", which
 * stops MainActivity's prompt; Later only closes the dialog.
 */
public class RateDialog {
    public static void show(Activity activity, Bundle savedInstanceState) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + activity.getString(R.string.app_name))
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now", (dialog, which) -> rate(activity))
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static void rate(Activity activity) {
        // The flag is stored before either intent is started, so it holds even when no store
        // screen opens.
        new PrefsHelper(activity).setValue("NOT_RATE_APP", "TRUE");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
