/*
 * Gates a rating dialog on counters kept in shared preferences. show is meant to be called once
 * per launch, as it both counts the launch and decides whether to prompt. The setters are called
 * before show. Thresholds never set are 0, which makes the first call due, and phrases never set
 * are null. Once both thresholds are reached, every later call shows the dialog again until a
 * button writes the stop flag, since the count only grows and time only passes.
 */
package com.rs.fmmob.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.rs.fmmob.FMMOB;

/**
 * Asks for a store rating once the app has been launched launchesBeforePrompt times and
 * daysBeforePrompt days have passed since its first launch. The counts are kept in the app's
 * shared preferences. Rate Now and No Thanks end the asking for good; Later asks again on a later
 * launch.
 */
public class AppRater {

    private Context context;
    private int daysBeforePrompt;
    private int launchesBeforePrompt;
    private String title;
    private String message;
    private String rateText;
    private String laterText;
    private String neverText;

    public AppRater(Context context) {
        this.context = context;
    }

    public void setDaysBeforePrompt(int daysBeforePrompt) {
        this.daysBeforePrompt = daysBeforePrompt;
    }

    public void setLaunchesBeforePrompt(int launchesBeforePrompt) {
        this.launchesBeforePrompt = launchesBeforePrompt;
    }

    public void setPhrases(String title, String message, String rateText, String laterText, String neverText) {
        this.title = title;
        this.message = message;
        this.rateText = rateText;
        this.laterText = laterText;
        this.neverText = neverText;
    }

    /**
     * Counts this launch, then shows the dialog when it is due.
     */
    public void show() {
        SharedPreferences preferences = FMMOB.getSharedPreferences();
        if (preferences.getBoolean("appRaterDontShowAgain", false)) {
            return;
        }
        long launchCount = preferences.getLong("appRaterLaunchCount", 0) + 1;
        // On the first call nothing is stored, so the default, now, becomes the first-launch time.
        // The next line saves it, and later calls read it back unchanged.
        long firstLaunch = preferences.getLong("appRaterFirstLaunch", System.currentTimeMillis());
        // Saved before the threshold check, so launches are counted even when no dialog is due.
        FMMOB.getEditor().putLong("appRaterLaunchCount", launchCount).putLong("appRaterFirstLaunch", firstLaunch).apply();
        // Example: launchesBeforePrompt 3, daysBeforePrompt 2, first launch at time T. A third
        // launch before T + 172800000 ms returns here; a launch at or after that time with a count
        // of 3 or more shows the dialog. The 24L keeps the product in long arithmetic.
        if (launchCount < launchesBeforePrompt
                || System.currentTimeMillis() < firstLaunch + daysBeforePrompt * 24L * 60 * 60 * 1000) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(rateText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before leaving for the store, so the prompt stays off even if the
                        // store page fails to open.
                        FMMOB.getEditor().putBoolean("appRaterDontShowAgain", true).apply();
                        String packageName = context.getPackageName();
                        try {
                            // The market scheme opens a store app. If no activity handles it, the
                            // https page is opened instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNeutralButton(laterText, null)
                .setNegativeButton(neverText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same flag as Rate Now. Later has no listener, so it changes nothing and
                        // a later launch asks again.
                        FMMOB.getEditor().putBoolean("appRaterDontShowAgain", true).apply();
                    }
                })
                .show();
    }
}
