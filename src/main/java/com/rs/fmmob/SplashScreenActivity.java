/*
 * Shows the splash layout and checks for an active network. When offline it shows a dialog whose
 * RETRY button runs the check again; when online it asks FMMOBNetworkClient for update data and
 * either shows FMMOBHasUpdateFragment or schedules SampleChooserActivity after a delay. A
 * receiver, registered in onCreate and unregistered in onDestroy, answers an "update" request by
 * opening the store listing and running the check again. The activity finishes itself in onPause,
 * so leaving it also stops the delayed navigation.
 */
package com.rs.fmmob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.rs.fmmob.core.FMMOBVersionComparator;
import com.rs.fmmob.core.FMMOBCallback;
import com.rs.fmmob.fragment.FMMOBHasUpdateFragment;
import com.rs.fmmob.network.FMMOBNetworkClient;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/**
 * Splash screen: checks connectivity and the app's version, then opens SampleChooserActivity after
 * a fixed delay, or asks for an update. It also starts a Branch session and listens for a
 * broadcast asking it to open the store listing.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Created and registered in onCreate; onDestroy must unregister this same instance.
     */
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered at runtime, so it only hears this action while the activity
        // exists, from onCreate to onDestroy.
        intentFilter.addAction("com.finish.afghan.splash.RECEIVER");
        registerReceiver(finishReceiver, intentFilter);
        checkNetworkConnectionAndLocationAvailability();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the one caused by starting SampleChooserActivity, ends the splash.
        // isFinishing then returns true, which cancels a delayed navigation that has not run yet.
        finish();
    }

    @Override
    protected void onDestroy() {
        // This pairs with registerReceiver in onCreate, which always runs first, so unregistering
        // does not throw for an unknown receiver.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hands the launching intent's data URI to Branch. On success it only logs the referring
        // parameters; on error it does nothing.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
                }
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls, including the data read in
        // onStart, see the newest launch data.
        this.setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens SampleChooserActivity after 3000 ms on a new thread, unless the splash has finished
     * by then (Home or Back during the delay). Because startActivity sits in finally, it still
     * runs if the sleep is interrupted. Every call starts its own thread, so two calls open the
     * activity twice.
     */
    private void goToMainView() {
        Thread thread = new Thread(){
            @Override
            public void run(){

                try {
                    // The delay is fixed at 3000 ms and does not depend on how long the update
                    // check took.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {
                    // Both Back and the onPause finish set isFinishing, so the main view opens
                    // only if the splash is still active.
                    if (!isFinishing()) {
                        Intent intent = new Intent(SplashScreenActivity.this, SampleChooserActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };
        thread.start();
    }

    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName;

            // The call is made on the constant, so an intent without a "finish" extra (null)
            // compares as false and is ignored.
            if("update".equalsIgnoreCase(intent.getStringExtra("finish"))){
                try {
                    packageName = getPackageName();
                    // If no installed app handles the market scheme, startActivity throws
                    // ActivityNotFoundException and the catch block opens the web listing instead.
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(storeIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    packageName = getPackageName();
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(storeIntent);
                }
                // After the store is opened, the usual check runs again, which leads on to the
                // update check when online.
                checkNetworkConnectionAndLocationAvailability();
            }
        }
    }

    /**
     * Despite its name, it tests only whether the active network is connected or connecting; no
     * location is read.
     */
    private void checkNetworkConnectionAndLocationAvailability(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so null counts as
        // offline.
        boolean isConnected = (info!=null && info.isConnectedOrConnecting());
        if (!isConnected) {
            showAlertDialogWithTitleAndMessage("Network Connection Problem", "Network connection appears to be offline. Please check your network connection.");
        } else {
            checkAppUpdate();
        }
    }

    private void checkAppUpdate() {
        // Sends an empty JSON object as the request. The callback chooses between the update
        // prompt and the main view.
        new FMMOBNetworkClient().checkUpdate("{}", SplashScreenActivity.this, new FMMOBCallback() {
            @Override
            public void run(String resultString) {
                try {
                    // When a newer version is available, only the fragment is shown and no
                    // navigation is scheduled. Any exception while comparing, such as a result
                    // that cannot be parsed, falls through to the main view so the user is not
                    // stuck.
                    if (FMMOBVersionComparator.isVersionDownloadableNewer(SplashScreenActivity.this, resultString)) {
                        FMMOBHasUpdateFragment fragment = new FMMOBHasUpdateFragment();
                        fragment.show(getSupportFragmentManager(), "has_update");
                    } else {
                        goToMainView();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    goToMainView();
                }
            }
        });
    }

    private void showAlertDialogWithTitleAndMessage(String title, String message) {
        // The dialog cannot be cancelled and has only RETRY, so an offline user can only retry.
        // Each failed retry shows a new dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        checkNetworkConnectionAndLocationAvailability();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
