/*
 * Runs one MediaPlayer at a time as a started, unbound service. Each start command releases any
 * previous player and prepares the new source asynchronously. Playback begins when preparation
 * ends. The ongoing notification is posted at once, before playback begins. Its fixed id lets a
 * repeat start replace it and onDestroy cancel it.
 */
package com.rs.fmmob.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Plays the stream given as the intent's data and shows notification 5781285 with the station's
 * name while it plays. Stopping the service releases the player.
 */
public class PlayerService extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releasing first means a second start switches streams instead of playing two at once.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(intent.getData().toString());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            // prepareAsync returns at once; the prepared listener above starts playback when the
            // stream is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure while setting up is only logged. The notification below is still posted.
            e.printStackTrace();
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(intent.getStringExtra("content_name"))
                .setContentText("Now Playing...")
                .setOngoing(true);
        getNotificationManager().notify(5781285, notification.build());
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so playback does not resume on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Same id as in onStartCommand, so the notification disappears along with the player.
        getNotificationManager().cancel(5781285);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
