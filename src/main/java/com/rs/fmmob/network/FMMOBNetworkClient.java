/*
 * Entry point for the app's network calls: each request method creates a new one-shot AsyncTask
 * for its endpoint, starts it with the JSON string and returns at once. The "{}" they return is
 * only a placeholder; the server's reply arrives later through the callback's run on the UI
 * thread. downloadImage starts an image task the same way and returns nothing.
 */
package com.rs.fmmob.network;

import android.content.Context;
import android.widget.ImageView;

import com.rs.fmmob.core.FMMOBCallback;

public class FMMOBNetworkClient {
    public FMMOBNetworkClient() {
    }

    /**
     * A new task is needed per call because an AsyncTask instance can be executed only once.
     */
    public String checkUpdate(String jsonString, Context context, FMMOBCallback fmmobCallback) {
        CheckAppVersionClient checkUpdateClient = new CheckAppVersionClient(context, fmmobCallback);
        checkUpdateClient.execute(jsonString);
        return "{}";
    }

    public String getContinentsList(String jsonString, Context context, FMMOBCallback fmmobCallback) {
        GetContinentsListClient getContinentsListClient = new GetContinentsListClient(context, fmmobCallback);
        getContinentsListClient.execute(jsonString);
        return "{}";
    }

    public String getAppsList(String jsonString, Context context, FMMOBCallback fmmobCallback) {
        GetAppsListClient getAppsListClient = new GetAppsListClient(context, fmmobCallback);
        getAppsListClient.execute(jsonString);
        return "{}";
    }

    public String getAppDetails(String jsonString, Context context, FMMOBCallback fmmobCallback) {
        GetAppDetailsClient getAppDetailsClient = new GetAppDetailsClient(context, fmmobCallback);
        getAppDetailsClient.execute(jsonString);
        return "{}";
    }

    public String getStationsList(String jsonString, Context context, FMMOBCallback fmmobCallback) {
        GetStationsListClient getStationsListClient = new GetStationsListClient(context, fmmobCallback);
        getStationsListClient.execute(jsonString);
        return "{}";

    }

    public void downloadImage(String iconUrl, ImageView imageView, String appNameStr, int pos) {
        DownloadImageClient downloadImageClient = new DownloadImageClient(imageView, appNameStr, pos);
        downloadImageClient.execute(iconUrl);


    }

}
