/*
 * Builds a modal alert that asks the user to update and offers only an UPDATE button. Pressing it
 * starts a new thread that adds the extra "finish" = "update" to an intent for the
 * "com.finish.afghan.splash.RECEIVER" action and broadcasts it through FMMOB.getContext(); the
 * receiver registered for that action decides what happens next. setCancelable(false) blocks the
 * back button and setCanceledOnTouchOutside(false) blocks outside taps, so the button is the only
 * way to leave the dialog.
 */
package com.rs.fmmob.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rs.fmmob.FMMOB;

public class FMMOBHasUpdateFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("ALERT")
                .setMessage("We have made some changes! Please update the app by clicking the button below.")
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Intent broadcastIntent = new Intent("com.finish.afghan.splash.RECEIVER");
                        Thread t = new Thread(new Runnable() {

                            public void run() {
                                broadcastIntent.putExtra("finish", "update");
                                FMMOB.getContext().sendBroadcast(broadcastIntent);
                            }
                        });
                        t.start();
                    }
                });

        // Create the AlertDialog object and return it
        setCancelable(false);
        Dialog infoDialog = builder.create();
        infoDialog.setCanceledOnTouchOutside(false);
        return infoDialog;

    }
}
