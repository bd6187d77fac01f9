package com.rs.fmmob;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseReset;
import com.rs.fmmob.core.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import radioapi.RadioApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test as a fresh start of the app against the radio API stand-in: the app's
 * "apiBaseUrl" setting points at it. Robolectric plays the host: it starts the activities and
 * services that the app asks for, and gives MediaPlayer its media.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static RadioApiServer radioApi;

    @Before
    public void startApp() throws Exception {
        if (radioApi == null) {
            radioApi = new RadioApiServer(RadioApiServer.readData());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        pointApiAt(radioApi.getBaseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A new process starts with empty statics.
        for (List<?> list : List.of(Samples.MISCLIST, Samples.MISCLISTFORSEARCH, Samples.MISCNUMBERLIST,
                Samples.MISCNUMBERLISTFORSEARCH, Samples.MISCCITYLIST, Samples.MISCIDLIST)) {
            list.clear();
        }
        Core.getInstance().setChannelSelectedID(-1);
        Core.getInstance().setPlayerServiceStarted(false);
        Core.getInstance().setPlayingSameChannel(false);
        Core.getInstance().clearSearchList();
    }

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    static void pointApiAt(String baseUrl) {
        FMMOB.getEditor().putString("apiBaseUrl", baseUrl).commit();
    }

    /** Lets the main looper and the network threads run until condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The alert dialog now shown whose message is message. */
    static AlertDialog awaitAlert(String message) throws Exception {
        AlertDialog[] alert = new AlertDialog[1];
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog && message.equals(text(dialog, android.R.id.message))) {
                    alert[0] = (AlertDialog) dialog;
                }
            }
            return alert[0] != null;
        });
        return alert[0];
    }

    static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Starts an activity as the host does, with the intent that the app gave. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // appcompat 23's TintResources loads framework drawables through the system class loader,
        // which here holds a second, uninstrumented android-all: give it the sandbox's, as a
        // device's system class loader holds its framework.
        Resources resources = controller.get().getResources();
        ReflectionHelpers.setField(Resources.class, resources, "mClassLoader", Drawable.class.getClassLoader());
        ReflectionHelpers.setField(Resources.class, resources, "mDrawableInflater", null);
        return controller.setup();
    }

    /** The next intent with which the app started an activity. */
    static Intent nextStartedIntent() throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity that the app started, started as the host starts it. */
    static <T extends Activity> T startNext(Class<T> type) throws Exception {
        Intent next = nextStartedIntent();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next).get();
    }

    /** The station list, once the stand-in's stations are shown. */
    static ActivityController<SampleChooserActivity> openStationList() throws Exception {
        ActivityController<SampleChooserActivity> controller = launch(SampleChooserActivity.class, null);
        await(() -> !Samples.MISCLIST.isEmpty());
        return controller;
    }

    /** Row position of a RecyclerView, bound as the RecyclerView binds it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
