/*
 * Checks behaviour shared across screens: each browser screen inflates a menu with a search item
 * and, whether left by the home button or by back, finishes with a slide-in-from-left,
 * slide-out-to-right transition. It also checks that the search screen closes on home and that the
 * application sets up its analytics tracker, Parse installation and Branch instance at start.
 */
package com.rs.fmmob;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import io.branch.referral.Branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

    @Test
    public void browserScreensInflateTheirMenusAndUpOrBackSlidesOut() throws Exception {
        // Three screen types times two ways out gives six launches; each launch carries both
        // continentId 1 and appId 11, so whichever extra a screen reads is present.
        for (Class<? extends Activity> type : List.of(ContinentListActivity.class, AppsListActivity.class, AppDetailsActivity.class)) {
            for (boolean up : new boolean[]{true, false}) {
                Activity activity = launch(type, new Intent().putExtra("continentId", 1).putExtra("appId", 11)).get();
                RoboMenu menu = new RoboMenu(activity);
                assertTrue(activity.onCreateOptionsMenu(menu));
                assertNotNull(menu.findItem(R.id.action_search));
                if (up) {
                    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
                } else {
                    activity.onBackPressed();
                }
                assertTrue(activity.isFinishing());
                assertEquals(R.anim.slide_in_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
                assertEquals(R.anim.slide_out_to_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
            }
        }
    }

    @Test
    public void searchUpClosesIt() throws Exception {
        SearchSampleActivity search = launch(SearchSampleActivity.class, null).get();
        // Work posted during the launch is run first, so home is pressed on a fully set-up screen.
        shadowOf(Looper.getMainLooper()).idle();
        search.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(search.isFinishing());
    }

    @Test
    public void theStartSetsUpAnalyticsParseAndBranch() throws Exception {
        FMMOB app = (FMMOB) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getDefaultTracker();
        // A second call must return the same tracker instance, and its &tid field must hold the
        // tracking id set for it.
        assertSame(tracker, app.getDefaultTracker());
        assertEquals("YOUR_TRACKING_ID", tracker.get("&tid"));
        assertNotNull(ParseInstallation.getCurrentInstallation());
        assertNotNull(Branch.getInstance());
    }
}
