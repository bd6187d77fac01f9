/*
 * Checks the splash screen's start-up paths. Online with no newer version, it opens the station
 * list no sooner than three seconds after launch; left during that wait, it opens nothing;
 * offline, it shows a connection alert whose retry checks again; and when the API reports a newer
 * version, it asks for an update and opens the store page. The last test pins down the version
 * comparison on sample replies.
 */
package com.rs.fmmob;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import radioapi.RadioApiServer;

import static com.rs.fmmob.core.FMMOBVersionComparator.isVersionDownloadableNewer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void onlineWithNoNewerVersionOpensTheStationListAfterTheDelay() throws Exception {
        long start = System.nanoTime();
        ActivityController<SplashScreenActivity> splash = launch(SplashScreenActivity.class, null);
        startNext(SampleChooserActivity.class);
        // The delay is measured in real time: at least 3 s must pass between launch and the list
        // starting.
        assertTrue(System.nanoTime() - start >= 3_000_000_000L);
        splash.pause();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void leavingDuringTheDelayOpensNothing() throws Exception {
        launch(SplashScreenActivity.class, null).pause();
        // Waits 4 s, a second past the delay, and then expects no activity to have been started,
        // because the splash was paused first.
        long end = System.nanoTime() + 4_000_000_000L;
        await(() -> System.nanoTime() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheConnectionProblemAndRetryChecksAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app takes the offline path; the network is then restored
        // before retry is pressed, so the retry must lead to the station list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(SplashScreenActivity.class, null);
        AlertDialog dialog = awaitAlert("Network connection appears to be offline. Please check your network connection.");

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        startNext(SampleChooserActivity.class);
    }

    @Test
    public void aNewerVersionAsksForTheUpdateAndUpdateOpensTheStorePage() throws Exception {
        // A second server whose data has version 20.2 in place of 20.1; its version endpoint
        // returns that string, so the app sees a newer version. It is stopped in finally so that
        // its port is freed even when an assertion fails.
        RadioApiServer newer = new RadioApiServer(RadioApiServer.readData().replace("\"20.1\"", "\"20.2\""));
        pointApiAt(newer.getBaseUrl());
        try {
            launch(SplashScreenActivity.class, null);
            awaitAlert("We have made some changes! Please update the app by clicking the button below.")
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent store = nextStartedIntent();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.rs.fmmob", store.getDataString());
        } finally {
            newer.stop();
        }
    }

    @Test
    public void comparesTheRepliedVersionNumberByNumberWithTheInstalledOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The installed version compares as 20.1, since 20.1 itself is not newer. Parts compare as
        // numbers: 100.0 beats 20.1 although 1 sorts before 2 as text, and 9.9 loses although 9
        // sorts after 2. 20.1.1 is newer than 20.1, 20 is not, and a reply with no version throws.
        assertTrue(isVersionDownloadableNewer(context, "{\"version\":\"20.2\"}"));
        assertTrue(isVersionDownloadableNewer(context, "{\"version\":\"20.1.1\"}"));
        assertTrue(isVersionDownloadableNewer(context, "{\"version\":\"100.0\"}"));
        assertFalse(isVersionDownloadableNewer(context, "{\"version\":\"20.1\"}"));
        assertFalse(isVersionDownloadableNewer(context, "{\"version\":\"20\"}"));
        assertFalse(isVersionDownloadableNewer(context, "{\"version\":\"9.9\"}"));
        assertThrows(Exception.class, () -> isVersionDownloadableNewer(context, "{}"));
    }
}
