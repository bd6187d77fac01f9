/*
 * Checks that the search screen, opened from the station list's search button, filters stations by
 * name, city or sticker text, and that picking a result starts the player for that station and
 * closes the search screen.
 */
package com.rs.fmmob;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    /**
     * Sets the query without submitting it, then reads android's text1 from every row at once, so
     * the test relies on the filter updating the adapter before the call returns.
     */
    private static List<String> results(SearchView searchView, RecyclerView list, String query) {
        searchView.setQuery(query, false);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), android.R.id.text1));
        }
        return names;
    }

    @Test
    public void findsStationsByNameCityOrExactStickerAndAPickPlaysAndCloses() throws Exception {
        SampleChooserActivity stationList = openStationList().get();
        stationList.findViewById(R.id.action_bar_search_button).performClick();
        SearchSampleActivity search = startNext(SearchSampleActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // searchView is a private field of the activity, read by reflection.
        SearchView searchView = ReflectionHelpers.getField(search, "searchView");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);

        // Name and city matches ignore case, so kABUL finds the three stations filed under Kabul;
        // HOT finds Silk Road Music but hot finds nothing, so the sticker match keeps case; an
        // empty query lists no stations at all.
        assertEquals(List.of("Kabul Morning FM", "Pamir Classic", "Talk Radio One"), results(searchView, list, "kABUL"));
        assertEquals(List.of("Herat Sky Radio", "Silk Road Music"), results(searchView, list, "herat"));
        assertEquals(List.of("Silk Road Music"), results(searchView, list, "HOT"));
        assertEquals(List.of(), results(searchView, list, "hot"));
        assertEquals(List.of(), results(searchView, list, ""));

        results(searchView, list, "balkh");
        row(list, 0).performClick();
        Intent play = nextStartedIntent();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Balkh Breeze FM", play.getStringExtra("content_name"));
        // The pick must carry Balkh Breeze FM with its position 8 in the station list, and the
        // search screen must then finish.
        assertEquals(8, play.getIntExtra("content_position", -1));
        await(search::isFinishing);
    }
}
