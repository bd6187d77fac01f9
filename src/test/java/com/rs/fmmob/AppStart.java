package com.rs.fmmob;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start (not a test): with the radio API stand-in started and the app's API setting
 * pointed at it (AppTestBase), launches the manifest's launcher activity, lets the splash hand
 * over as on a phone, and prints the rows that the station list then shows.
 */
public class AppStart extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        SampleChooserActivity stationList = startNext(SampleChooserActivity.class);
        await(() -> !Samples.MISCLIST.isEmpty());

        RecyclerView list = (RecyclerView) stationList.findViewById(R.id.channel_recycler_view);
        StringBuilder rows = new StringBuilder("\nStation list:\n");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.channel_name).getVisibility() == View.VISIBLE) {
                rows.append("    ").append(text(row, R.id.channel_name)).append("  (").append(text(row, R.id.channel_number)).append(")\n");
            } else if (row.findViewById(R.id.channel_city_text_view).getVisibility() == View.VISIBLE) {
                rows.append("  ").append(text(row, R.id.channel_city_text_view)).append('\n');
            } else {
                rows.append("  [").append(text(row, R.id.deep_linking_description).replace('\n', ' ')).append("]\n");
            }
        }
        System.out.println(rows);
    }
}
