/*
 * Sets up process-wide state when the app starts: it stores itself, a private preferences file and
 * one editor for that file in static fields, so other code can reach them through static getters
 * without holding a Context. It also starts Parse, saves this device's installation in the
 * background, and starts Branch. The static getters return null until onCreate has run.
 */
package com.rs.fmmob;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseInstallation;

import io.branch.referral.Branch;

public class FMMOB extends Application {
    private static Context context;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private Tracker mTracker;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        sharedPreferences = getSharedPreferences("FMMOBChannelSelected", Context.MODE_PRIVATE);
        // One shared editor serves every caller, so edits from different places pile up until
        // someone calls commit or apply.
        editor = sharedPreferences.edit();
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseInstallation.getCurrentInstallation().saveInBackground();

        Branch.getAutoInstance(this);

    }
    public static SharedPreferences getSharedPreferences(){
        return  sharedPreferences;
    }
    public static SharedPreferences.Editor getEditor(){
        return  editor;
    }
    public static Context getContext(){
        return context;
    }

    /**
     * The radio API's address for an endpoint. The "apiBaseUrl" setting points it elsewhere, such
     * as at a stand-in on this machine.
     */
    public static String getApiUrl(String endpoint){
        // For example, the endpoint "stations" gives the stored or default base followed by
        // "/stations"; a base that ends in a slash yields a doubled slash.
        return sharedPreferences.getString("apiBaseUrl", "http://203.0.113.10/radio-api") + "/" + endpoint;
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker, which every later call
     * reuses.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
