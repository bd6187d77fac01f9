/*
 * Checks the favourites flow: marking a station in the player stores its id in Core's favourites
 * list, and the action bar's like button shows that list over the station list. Tapping an entry
 * there starts playback, a sideways swipe deletes the entry, and back hides the overlay. The
 * second test seeds the stored list before the station list loads, to check that ids of stations
 * no longer listed are dropped. The main looper is advanced with idle() after steps whose effects
 * run later.
 */
package com.rs.fmmob;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rs.fmmob.core.Core;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTestBase {

    /**
     * Runs the main-looper work that falls due within the next second.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        // Fakes a drag across the row at its vertical middle: down at x 10, a move to 100, then to
        // 10 short of the row's width, and up there, 50 ms apart; a 480-wide row, for example, is
        // dragged from 10 to 470.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, row.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, row.getWidth() - 10, y, 0));
        idle();
    }

    @Test
    public void aFavouriteMadeInThePlayerIsListedPlayedAndSwipedAway() throws Exception {
        SampleChooserActivity activity = openStationList().get();
        // Row 6 is the first station under the Herat heading in row 5, Herat Sky Radio, whose id
        // is expected to be 201.
        row((RecyclerView) activity.findViewById(R.id.channel_recycler_view), 6).performClick();
        PlayerActivity player = startNext(PlayerActivity.class);
        // After two taps on the favourite button the list must hold 201 exactly once.
        player.findViewById(R.id.player_favourite_button).performClick();
        player.findViewById(R.id.player_favourite_button).performClick();
        assertEquals("[\"201\"]", Core.getInstance().getFavoursList().toString());
        player.finish();

        activity.findViewById(R.id.action_bar_like_relative_layout).performClick();
        idle();
        assertEquals("Favorites", text(activity, R.id.action_bar_title_text));
        assertEquals("Close Favorites", text(activity, R.id.action_bar_like_text));
        ListView favours = (ListView) activity.findViewById(R.id.favours_list_view);
        assertEquals("Herat Sky Radio", ((TextView) favours.getChildAt(0)).getText().toString());

        // Tapping the entry must start an intent that names the station in content_name.
        favours.performItemClick(favours.getChildAt(0), 0, 0);
        assertEquals("Herat Sky Radio", nextStartedIntent().getStringExtra("content_name"));

        // The swipe must remove the id from Core's stored list as well as the row from the
        // adapter.
        swipe(favours, 0);
        assertEquals(0, Core.getInstance().getFavoursList().length());
        assertEquals(0, favours.getAdapter().getCount());

        // Back closes the overlay rather than the activity: the fragment tagged A ends up hidden
        // and the button reads View Favorites again.
        activity.onBackPressed();
        idle();
        Fragment overlay = activity.getSupportFragmentManager().findFragmentByTag("A");
        assertTrue(overlay.isHidden());
        assertEquals("View Favorites", text(activity, R.id.action_bar_like_text));
    }

    @Test
    public void favouritesOutliveARestartAndLoseStationsThatLeftTheList() throws Exception {
        // Id 999 matches no station in the loaded list, so only 301 is left once the station list
        // has loaded.
        Core.getInstance().setFavoursList(new JSONArray().put("999").put("301"));
        openStationList();
        assertEquals("[\"301\"]", Core.getInstance().getFavoursList().toString());
    }
}
