/*
 * Checks playback: tapping a station opens the player screen and asks the host to start
 * PlayerService, which the test then builds and starts from that intent, because Robolectric only
 * records service starts. The service's private mediaPlayer is read by reflection and checked
 * through its shadow for the stream URL and state, and the notification it posts is looked up by
 * id 5781285. Further steps check the now-playing bar, that switching stations stops the running
 * service, and that destroying the station list stops playback and removes the notification.
 */
package com.rs.fmmob;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.rs.fmmob.services.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    /**
     * Records the service intents the app starts and stops; getNextStartedService and
     * getNextStoppedService each take the oldest one not yet read, so every call consumes an
     * entry.
     */
    private final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /** Starts the service that the app asked for, as the host does. */
    private ServiceController<PlayerService> startRequestedService() {
        // Builds the service from the next recorded start intent, runs onCreate and then
        // onStartCommand with flags 0 and start id 1, and drains the main looper so that work the
        // service posts is done before anything is checked.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, host.getNextStartedService())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static MediaPlayer player(ServiceController<PlayerService> service) {
        // Reads the private field by reflection, so renaming mediaPlayer in the service breaks
        // these tests.
        return ReflectionHelpers.getField(service.get(), "mediaPlayer");
    }

    @Test
    public void aTappedStationPlaysAndTheNowPlayingBarReopensItWithoutRestart() throws Exception {
        ActivityController<SampleChooserActivity> list = openStationList();
        // Row 2 is the first station under the Kabul heading.
        row((RecyclerView) list.get().findViewById(R.id.channel_recycler_view), 2).performClick();
        PlayerActivity playerActivity = startNext(PlayerActivity.class);
        assertEquals("Kabul Morning FM", text(playerActivity, R.id.player_channel_name));

        MediaPlayer player = player(startRequestedService());
        // The player must have the station's stream URL as its source and be in the STARTED state.
        assertEquals(DataSource.toDataSource("http://streams.invalid/kabul-morning"), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        Notification notification = shadowOf(notifications).getNotification(5781285);
        assertEquals("Kabul Morning FM", shadowOf(notification).getContentTitle().toString());

        playerActivity.finish();
        // After the player screen closes, pausing and resuming the list must show the playing
        // station in its now-playing bar.
        list.pause().resume();
        assertEquals("Kabul Morning FM", text(list.get(), R.id.channel_now_playing_name));
        list.get().findViewById(R.id.channel_now_playing).performClick();
        assertEquals("Kabul Morning FM", text(startNext(PlayerActivity.class), R.id.player_channel_name));
        // Reopening the player from the bar must not request another service start, so playback
        // carries on and is not restarted.
        assertNull(host.getNextStartedService());
    }

    @Test
    public void anotherStationStopsTheFirstAndLeavingTheListStopsPlaying() throws Exception {
        ActivityController<SampleChooserActivity> list = openStationList();
        RecyclerView channels = (RecyclerView) list.get().findViewById(R.id.channel_recycler_view);
        row(channels, 2).performClick();
        startNext(PlayerActivity.class);
        ServiceController<PlayerService> first = startRequestedService();
        MediaPlayer firstPlayer = player(first);

        // Tapping row 3 while the first station plays must ask the host to stop PlayerService; the
        // test then destroys that service itself, as the host would, and its player must end in
        // END.
        row(channels, 3).performClick();
        Intent stopped = host.getNextStoppedService();
        assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());
        first.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
        startNext(PlayerActivity.class);
        MediaPlayer secondPlayer = player(startRequestedService());
        assertEquals(DataSource.toDataSource("http://streams.invalid/pamir-classic"), shadowOf(secondPlayer).getDataSource());

        // Tearing the list down must request one more service stop and must leave notification
        // 5781285 gone.
        list.pause().stop().destroy();
        assertEquals(PlayerService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(5781285));
    }
}
