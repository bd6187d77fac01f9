/*
 * Checks the station list screen: the rows it builds from the stations reply, with link rows at
 * both ends and city headings among the stations, and the reply's storage in shared preferences.
 * It also checks that a quick resume reuses that stored list, covers the separate sample list with
 * its header, and covers the error dialog with its reload. Samples.MISCLIST is a static list that
 * the tests clear or read to see whether loading happened.
 */
package com.rs.fmmob;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationListTest extends AppTestBase {

    @Test
    public void showsContinentsRowCitiesStationsAndLinkRow() throws Exception {
        SampleChooserActivity activity = openStationList().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.channel_recycler_view);
        // Eleven rows: the description row at 0, the Kabul heading at 1 (not clickable), stations
        // from 2, the Herat heading at 5, and the closing link row at 10.
        assertEquals(11, list.getAdapter().getItemCount());

        assertTrue(text(row(list, 0), R.id.deep_linking_description).startsWith("Listen to local radio"));
        assertEquals("Kabul", text(row(list, 1), R.id.channel_city_text_view));
        assertFalse(row(list, 1).isClickable());
        assertEquals("Kabul Morning FM", text(row(list, 2), R.id.channel_name));
        assertEquals("88.1", text(row(list, 2), R.id.channel_number));
        assertEquals("Herat", text(row(list, 5), R.id.channel_city_text_view));
        assertEquals("HOT 101", text(row(list, 7), R.id.channel_number));
        assertTrue(text(row(list, 10), R.id.deep_linking_description).startsWith("Tap here"));
        // The raw reply must be kept in shared preferences under stationsListJsonObjectString.
        assertTrue(FMMOB.getSharedPreferences().getString("stationsListJsonObjectString", "").contains("Balkh Breeze FM"));

        // The closing link row must open its link with ACTION_VIEW.
        row(list, 10).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://bnc.lt/m/6fPMtqmeKo", link.getDataString());
    }

    @Test
    public void aResumeSoonAfterReusesTheStoredListWithoutAskingTheServer() throws Exception {
        ActivityController<SampleChooserActivity> controller = openStationList();
        // The API now points at a path the server has no context for, so a fresh request can't
        // return stations; clearing MISCLIST and resuming must still refill its nine entries from
        // the stored list.
        pointApiAt(radioApi.getBaseUrl().replace("/radio-api", "/nowhere"));
        Samples.MISCLIST.clear();
        controller.pause().resume();
        assertEquals(9, Samples.MISCLIST.size());
    }

    @Test
    public void theSampleListShowsItsHeaderWhichDoesNothingWhenTapped() throws Exception {
        SampleChooserActivity activity = openStationList().get();
        ListView samples = (ListView) activity.findViewById(R.id.sample_list);
        // One header row plus one row per Samples.MISC entry.
        assertEquals(1 + Samples.MISC.length, samples.getAdapter().getCount());
        assertEquals("Radio Channels", ((TextView) samples.getAdapter().getView(0, null, samples)).getText().toString());

        // Clicking the header at position 0 must start no activity.
        samples.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReplyThatDoesNotParseShowsTheErrorAndTryAgainReloads() throws Exception {
        // Neither of the server's contexts matches /nowhere, so the JDK server answers with a 404
        // instead of JSON; the app must then show the dialog tagged no_network_error and leave
        // MISCLIST empty.
        pointApiAt(radioApi.getBaseUrl().replace("/radio-api", "/nowhere"));
        SampleChooserActivity activity = launch(SampleChooserActivity.class, null).get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("no_network_error") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("no_network_error")).getDialog();
        assertTrue(Samples.MISCLIST.isEmpty());

        // The API is pointed back at the working path before the negative button is pressed, so
        // the reload must fill all nine entries.
        pointApiAt(radioApi.getBaseUrl());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> Samples.MISCLIST.size() == 9);
    }
}
