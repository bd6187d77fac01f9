/*
 * Shows the list of continents. A request carrying only a key is sent through FMMOBNetworkClient.
 * On a reply whose status is 1, the "continents" array is saved to shared preferences under
 * "continentsListJsonArray", and then a ContinentsListAdapter is attached to the vertical
 * RecyclerView. A screen view is reported to the default analytics tracker. Every failed check or
 * exception raises a non-cancelable dialog whose Refresh button sends the request again.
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
import com.rs.fmmob.adapter.ContinentsListAdapter;
import com.rs.fmmob.core.FMMOBCallback;
import com.rs.fmmob.network.FMMOBNetworkClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContinentListActivity extends AppCompatActivity {

    private RecyclerView continentsListRecycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_continent_list);

        // getSupportActionBar returns null when there is no action bar. The caught exception only
        // skips the elevation and up-button setup.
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
        // This uses the same animations as the home button below, so both exits look alike.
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

        // The search item is consumed and does nothing on this screen.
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

        this.continentsListRecycleView = (RecyclerView) findViewById(R.id.continents_list_recycle_view);
        // A vertical linear layout shows the continents one under another.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        this.continentsListRecycleView.setLayoutManager(linearLayoutManager);
        getContinentsList();
        Tracker t = ((FMMOB) getApplication()).getDefaultTracker();
        t.setScreenName("User: Continents List");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void getContinentsList(){

        try {

            JSONObject requestParams = new JSONObject();
            // No id is sent here, only the key, so the body is {"key":...}.
            requestParams.put("key", "YOUR_API_KEY");

            FMMOBNetworkClient networkClient = new FMMOBNetworkClient();
            networkClient.getContinentsList(requestParams.toString(), this, new FMMOBCallback() {
                @Override
                public void run(String result) {

                    Log.v("json", result);

                    try {

                        JSONObject jsonObject = new JSONObject(result);

                        // The checks use error numbers 1 to 5. A missing status gives 1, a null
                        // status 2, a status other than 1 gives 3, a missing "continents" 4 and a
                        // null "continents" 5.
                        if (jsonObject.has("status")) {

                            if (!jsonObject.isNull("status")) {

                                int status = jsonObject.getInt("status");

                                if (status == 1) {

                                    if (jsonObject.has("continents")) {

                                        if (!jsonObject.isNull("continents")) {

                                            // If "continents" is not an array this throws, and the
                                            // catch shows the exception message.
                                            JSONArray continentsArray = jsonObject.getJSONArray("continents");
                                            // The array is stored before setUpAdapter, because the
                                            // adapter receives only this activity and not the
                                            // array.
                                            FMMOB.getEditor().putString("continentsListJsonArray", continentsArray.toString()).apply();
                                            setUpAdapter();
                                        }
                                        else {
                                            showAlertDialogWithTitleAndMessage("Alert", "Network error(5).");
                                        }
                                    }
                                    else {
                                        showAlertDialogWithTitleAndMessage("Alert", "Network error(4).");
                                    }
                                }
                                else {
                                    showAlertDialogWithTitleAndMessage("Alert", "Network error(3).");
                                }
                            }
                            else {
                                showAlertDialogWithTitleAndMessage("Alert", "Network error(2).");
                            }
                        }
                        else {
                            showAlertDialogWithTitleAndMessage("Alert", "Network error(1).");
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

            // This handles failures in building the request or starting the call; reply handling
            // has its own catch in the callback.
            ex.printStackTrace();
            showAlertDialogWithTitleAndMessage("Alert", ex.getMessage());
        }
    }

    private void setUpAdapter(){


        // Each call builds a fresh adapter, so a later successful refresh replaces the old one.
        ContinentsListAdapter continentsListAdapter = new ContinentsListAdapter(this);
        this.continentsListRecycleView.setAdapter(continentsListAdapter);
    }

    /**
     * The dialog cannot be dismissed and offers only Refresh, which calls getContinentsList again;
     * a further failure shows another dialog.
     */
    private void showAlertDialogWithTitleAndMessage(String title, String message){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setNegativeButton("Refresh", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getContinentsList();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
