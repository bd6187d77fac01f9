package com.rs.fmmob.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Network error dialog. "Try Again" broadcasts a request to check the connection again.
 */
public class NoNetworkErrorFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Network Error:")
                .setMessage("Please check your network connection.")
                .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Receivers of this action get the extra "network_status" = "try again".
                        final Intent intent = new Intent("com.network.checking.RECEIVER");
                        // Taken now, while the fragment is attached: by the time the thread runs,
                        // it may have been detached and getActivity() would return null.
                        final Context context = getActivity();

                        Thread loader = new Thread(new Runnable() {
                            public void run() {
                                intent.putExtra("network_status", "try again");
                                context.sendBroadcast(intent);
                            }
                        });
                        loader.start();
                    }
                });

        // Create the AlertDialog object and return it
        Dialog infoDialog = builder.create();
        // Only outside taps are blocked. Back can still dismiss this dialog because
        // setCancelable(false) is not called.
        infoDialog.setCanceledOnTouchOutside(false);
        return infoDialog;
    }
}
