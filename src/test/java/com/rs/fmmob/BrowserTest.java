/*
 * Drives the browser part of the app end to end under Robolectric: from the station list's first
 * row into the continent list, then a continent's apps, then one app's details page. Each screen
 * is reached by clicking and then taking the activity that the click asked to start, so the steps
 * must run in order and each relies on the screen the previous one left open. The other two tests
 * open the details or apps screen directly by extra, to cover an app with no deep link and replies
 * that carry an error.
 */
package com.rs.fmmob;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTest extends AppTestBase {

    /**
     * Waits until the list has an adapter holding exactly count rows, then returns the same list
     * so the call can sit inside a row lookup; the null check comes first so that an adapter not
     * yet set doesn't throw.
     */
    private static RecyclerView awaitRows(RecyclerView list, int count) throws Exception {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * An id missing from the layout makes findViewById give null and the click throw, so the test
     * fails there.
     */
    private static void tap(AppDetailsActivity details, int id) {
        details.findViewById(id).performClick();
    }

    @Test
    public void continentsLeadToTheirAppsAndAnAppToItsDetails() throws Exception {
        SampleChooserActivity stationList = openStationList().get();
        // Row 0 of the station list is the link row that leads into the browser; the click must
        // also request the slide-in-from-right transition.
        row((RecyclerView) stationList.findViewById(R.id.channel_recycler_view), 0).performClick();
        assertEquals(R.anim.slide_in_from_right, shadowOf(stationList).getPendingTransitionEnterAnimationResourceId());
        ContinentListActivity continentList = startNext(ContinentListActivity.class);
        // Three continents are expected, Asia first; row 1 is the continent whose apps list holds
        // the single Berlin app.
        RecyclerView continents = awaitRows((RecyclerView) continentList.findViewById(R.id.continents_list_recycle_view), 3);
        assertEquals("Asia", text(row(continents, 0), R.id.continent_name_text_view));

        row(continents, 1).performClick();
        AppsListActivity appsList = startNext(AppsListActivity.class);
        RecyclerView apps = awaitRows((RecyclerView) appsList.findViewById(R.id.apps_list_recycle_view), 1);
        View berlin = row(apps, 0);
        assertEquals("Berlin", text(berlin, R.id.app_name_text_view));
        ImageView flag = (ImageView) berlin.findViewById(R.id.apps_list_flag_image_view);
        // The flag loads later, so the test waits for a drawable and then checks that the image
        // was also written to the private appsImageDir as Berlin_1000.jpg.
        await(() -> flag.getDrawable() != null);
        assertTrue(new File(appsList.getDir("appsImageDir", Context.MODE_PRIVATE), "Berlin_1000.jpg").exists());
        // Bound again, the row takes its flag from the cache at once.
        assertNotNull(((ImageView) row(apps, 0).findViewById(R.id.apps_list_flag_image_view)).getDrawable());

        berlin.performClick();
        AppDetailsActivity details = startNext(AppDetailsActivity.class);
        // The name is filled in from the details reply, so the test polls until it reads the
        // expected sentence instead of asserting at once.
        await(() -> text(details, R.id.app_details_name_text_view).equals("Download the Berlin radio app today"));
        ImageView icon = (ImageView) details.findViewById(R.id.app_details_icon_image_view);
        await(() -> icon.getDrawable() != null);
        ViewPager screenshots = (ViewPager) details.findViewById(R.id.app_details_screenshots_view_pager);
        // Berlin has two screenshots; from page 0 the left arrow moves to page 1 and the right
        // arrow moves back to page 0.
        assertEquals(2, screenshots.getAdapter().getCount());
        tap(details, R.id.app_details_image_left_relative_layout);
        assertEquals(1, screenshots.getCurrentItem());
        tap(details, R.id.app_details_image_right_relative_layout);
        assertEquals(0, screenshots.getCurrentItem());

        // The open button is enabled because this app has a deep link, and tapping it starts an
        // intent whose data is that link.
        assertTrue(details.findViewById(R.id.app_details_open_app_button).isEnabled());
        tap(details, R.id.app_details_open_app_button);
        assertEquals("berlinradio://open", nextStartedIntent().getDataString());
    }

    @Test
    public void anAppWithoutADeepLinkKeepsTheOpenButtonDisabled() throws Exception {
        // App 12 is opened directly by its appId extra; its reply carries no deep link, so the
        // button stays disabled, and its single screenshot gives a single page.
        AppDetailsActivity details = launch(AppDetailsActivity.class, new Intent().putExtra("appId", 12)).get();
        await(() -> text(details, R.id.app_details_name_text_view).equals("Download the Tehran radio app today"));
        assertFalse(details.findViewById(R.id.app_details_open_app_button).isEnabled());
        assertEquals(1, ((ViewPager) details.findViewById(R.id.app_details_screenshots_view_pager)).getAdapter().getCount());
    }

    @Test
    public void errorRepliesShowTheirNetworkErrorAndRefreshAsksAgain() throws Exception {
        // Continent 99 gets an error reply, shown as an alert; the negative button asks again, and
        // the wait ends only when an alert other than the first one comes up.
        launch(AppsListActivity.class, new Intent().putExtra("continentId", 99));
        AlertDialog first = awaitAlert("Network error(8).");
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> awaitAlert("Network error(8).") != first);

        // App 99 likewise gets an error alert on the details screen.
        AppDetailsActivity details = launch(AppDetailsActivity.class, new Intent().putExtra("appId", 99)).get();
        awaitAlert("Network error(13).");
        // With no screenshots loaded, the arrows have nothing to turn.
        tap(details, R.id.app_details_image_left_relative_layout);
        tap(details, R.id.app_details_image_right_relative_layout);
    }
}
