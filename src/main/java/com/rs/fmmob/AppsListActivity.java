/*
 * Lists the apps of one continent. The continent id from the launching intent is sent with a key
 * through FMMOBNetworkClient. A successful reply's "apps" array is saved to shared preferences
 * under "appsListJsonArray", and then an AppsListAdapter is attached to the vertical RecyclerView.
 * A screen view is also reported to the default analytics tracker. Any failed check or exception
 * opens a non-cancelable dialog whose Refresh button repeats the request.
 */
package com.rs.fmmob;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rs.fmmob.adapter.AppsListAdapter;
import com.rs.fmmob.core.FMMOBCallback;
import com.rs.fmmob.network.FMMOBNetworkClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsListActivity extends AppCompatActivity {

    /**
     * Sent as "continentId" in the request body; it is 0 when the intent has no such extra.
     */
    private int continentId;
    private RecyclerView appsListRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apps_list);

        // getSupportActionBar returns null without an action bar. The exception is caught so setup
        // still reaches init.
        try {

            getSupportActionBar().setElevation(10);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This matches the home-button exit in onOptionsItemSelected, so leaving by either route
        // animates the same way.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_continent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The search item is consumed and does nothing here.
        if (id == R.id.action_search) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init(){

        this.continentId = getIntent().getIntExtra("continentId", 0);
        this.appsListRecyclerView = (RecyclerView) findViewById(R.id.apps_list_recycle_view);
        // A vertical linear layout puts the apps in a single scrolling column.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        this.appsListRecyclerView.setLayoutManager(linearLayoutManager);
        getAppsList();

        Tracker t = ((FMMOB) getApplication()).getDefaultTracker();
        t.setScreenName("User: Apps List");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void getAppsList(){

        try {

            // For continent 3 the body becomes {"continentId":3,"key":...}.
            JSONObject requestParams = new JSONObject();
            requestParams.put("continentId", this.continentId);
            requestParams.put("key", "YOUR_API_KEY");

            FMMOBNetworkClient networkClient = new FMMOBNetworkClient();
            networkClient.getAppsList(requestParams.toString(), this, new FMMOBCallback() {
                @Override
                public void run(String result) {

                    Log.v("json", result);

                    try {

                        JSONObject jsonObject = new JSONObject(result);

                        // The checks use error numbers 6 to 10. A missing status gives 6, a null
                        // status 7, a status other than 1 gives 8, a missing "apps" 9 and a null
                        // "apps" 10.
                        if (jsonObject.has("status")) {

                            if (!jsonObject.isNull("status")) {

                                int status = jsonObject.getInt("status");

                                if (status == 1) {

                                    if (jsonObject.has("apps")) {

                                        if (!jsonObject.isNull("apps")) {

                                            // A value that is not an array throws and goes to the
                                            // catch below, which shows the exception message.
                                            JSONArray appsListArray = jsonObject.getJSONArray("apps");
                                            // The array is saved before setUpAdapter runs, because
                                            // the adapter is given only this activity and not the
                                            // array.
                                            FMMOB.getEditor().putString("appsListJsonArray", appsListArray.toString()).apply();
                                            setUpAdapter();
                                        }
                                        else {
                                            showAlertDialogWithTitleAndMessage("Alert", "Network error(10).");
                                        }
                                    }
                                    else {
                                        showAlertDialogWithTitleAndMessage("Alert", "Network error(9).");
                                    }
                                }
                                else {
                                    showAlertDialogWithTitleAndMessage("Alert", "Network error(8).");
                                }
                            }
                            else {
                                showAlertDialogWithTitleAndMessage("Alert", "Network error(7).");
                            }
                        }
                        else {
                            showAlertDialogWithTitleAndMessage("Alert", "Network error(6).");
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        showAlertDialogWithTitleAndMessage("Alert", ex.getMessage());
                    }
                }
            });
        }
        catch (Exception ex) {

            // This covers failures while building the request or starting the call; reply errors
            // are handled inside the callback.
            ex.printStackTrace();
            showAlertDialogWithTitleAndMessage("Alert", ex.getMessage());
        }
    }

    private void setUpAdapter(){


        // A new adapter is created on every call, so a successful Refresh replaces the previous
        // one.
        AppsListAdapter appsListAdapter = new AppsListAdapter(this);
        this.appsListRecyclerView.setAdapter(appsListAdapter);
    }

    /**
     * The dialog cannot be cancelled, and its only button re-runs getAppsList, so the user stays
     * on this dialog until they retry.
     */
    private void showAlertDialogWithTitleAndMessage(String title, String message){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setNegativeButton("Refresh", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getAppsList();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
