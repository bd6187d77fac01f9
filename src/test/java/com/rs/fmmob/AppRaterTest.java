/*
 * Drives AppRater through real launches of the station list and through a rater built directly,
 * checking when the prompt appears and which buttons stop it. Each launchAndFindPrompt call is one
 * more launch. Preference counters carry over between calls within a test, so each assertion
 * depends on the calls before it. The first test relies on the station list's own rater settings,
 * under which the second launch is the first one due.
 */
package com.rs.fmmob;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.rs.fmmob.support.AppRater;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AppRaterTest extends AppTestBase {

    /**
     * The prompt is found by this exact text, so it must match the station list's message.
     */
    private static final String MESSAGE = "Help us get the word out. Your review is extremely important to us, would you mind taking a moment to rate it?";

    /** The rate prompt that this launch of the station list shows, or null. */
    private static AlertDialog launchAndFindPrompt() throws Exception {
        // A dialog's button reaches its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that only dialogs from this launch are searched.
        ShadowDialog.reset();
        openStationList();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (MESSAGE.equals(text(dialog, android.R.id.message))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void asksFromTheSecondLaunchLaterAsksAgainNoThanksNeverAgain() throws Exception {
        // The first launch counts but is not yet due.
        assertNull(launchAndFindPrompt());
        AlertDialog prompt = launchAndFindPrompt();
        assertEquals("Spread the Love \u2764", text(prompt, R.id.alertTitle));
        assertEquals("Rate Now", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Later writes nothing, so the next launch prompts again.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // No Thanks writes the stop flag, so the following launch finds no prompt.
        launchAndFindPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(launchAndFindPrompt());
    }

    @Test
    public void rateNowOpensTheStorePageAndAsksNoMoreButDaysMustPassFirst() throws Exception {
        // Opening the list already counted one launch and stored the first-launch time. The rater
        // below shares those preference keys.
        SampleChooserActivity activity = openStationList().get();
        AppRater rater = new AppRater(activity);
        rater.setPhrases("Rate", MESSAGE, "Rate Now", "Later", "No Thanks");
        rater.setLaunchesBeforePrompt(1);
        rater.setDaysBeforePrompt(1);
        ShadowDialog.reset();
        rater.show();
        // The launch count is met, but a day has not passed since the first launch stored by the
        // list.
        assertNull(ShadowDialog.getLatestDialog());

        // With zero days and the count already met, this call is due.
        rater.setDaysBeforePrompt(0);
        rater.show();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expects the market URI rather than the web fallback, built from the app's own package
        // name.
        assertEquals("market://details?id=com.rs.fmmob", nextStartedIntent().getDataString());
        ShadowDialog.reset();
        // Rate Now wrote the stop flag, so even a due call shows nothing.
        rater.show();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
