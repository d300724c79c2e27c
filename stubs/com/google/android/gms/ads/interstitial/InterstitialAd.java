// Stand-in for Google AdMob (not served here): every load succeeds, and show opens a plain
// placeholder dialog over the activity.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    private final String adUnitId;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Reports success at once and never calls onAdFailedToLoad; AdMob loads asynchronously over
     * the network.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd(adUnitId));
    }

    public void show(Activity activity) {
        TextView text = new TextView(activity);
        text.setText("Test interstitial ad " + adUnitId);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 96, 48, 96);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.show();
    }
}
