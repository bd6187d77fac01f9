package com.rs.fmmob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.rs.fmmob.core.Core;
import com.rs.fmmob.services.PlayerService;

import org.json.JSONArray;

/**
 * Shows the chosen station and has PlayerService play its stream, unless Core says that station is
 * playing already. Its button makes the station, by its MISCIDLIST id, a favourite once.
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        String name = getIntent().getStringExtra("content_name");
        ((TextView) findViewById(R.id.player_channel_name)).setText(name);
        if (!Core.getInstance().getPlayingSameChannel()) {
            startService(new Intent(this, PlayerService.class)
                    .setData(getIntent().getData())
                    .putExtra("content_name", name));
        }

        // Only stations of the list have an id; a sample has no position and no favourite button.
        final int position = getIntent().getIntExtra("content_position", -1);
        View favouriteButton = findViewById(R.id.player_favourite_button);
        favouriteButton.setVisibility(position < 0 ? View.GONE : View.VISIBLE);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String stationId = Samples.MISCIDLIST.get(position);
                JSONArray favoursList = Core.getInstance().getFavoursList();
                for (int i = 0; i < favoursList.length(); i++) {
                    if (stationId.equals(favoursList.optString(i))) {
                        return;
                    }
                }
                Core.getInstance().setFavoursList(favoursList.put(stationId));
            }
        });
    }
}
