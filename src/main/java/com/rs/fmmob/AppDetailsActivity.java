/*
 * Shows the details of one app. It reads an app id from the launching intent and posts it, with a
 * key, through FMMOBNetworkClient. On a successful reply it saves the first entry of the "app"
 * array to shared preferences. updateLayouts then reads that saved JSON back to fill the title,
 * the icon, a pager of up to three screenshots and the deep link behind the get-app button. The
 * button starts disabled and gray and is enabled only once a deep link is found. Every failure in
 * the request or in the reply checks opens a non-cancelable dialog whose only button repeats the
 * request.
 */
package com.rs.fmmob;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rs.fmmob.adapter.ScreenshotsPagerAdapter;
import com.rs.fmmob.core.FMMOBCallback;
import com.rs.fmmob.network.FMMOBNetworkClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class AppDetailsActivity extends AppCompatActivity {

    /**
     * Sent as "appId" in the request body; it is 0 when the launching intent carries no such
     * extra.
     */
    private int appId;
    private TextView appNameTextView;
    private ViewPager screenshotsViewPager;
    private ImageView appIconImageView;
    private RelativeLayout screenshotsLeftRelativeLayout;
    private RelativeLayout screenshotsRightRelativeLayout;
    /**
     * A new adapter is created on each updateLayouts call. Until the first one exists the pager
     * has no adapter, which is why the previous and next helpers check for null.
     */
    private ScreenshotsPagerAdapter screenshotsPagerAdapter;
    private Button getAppButton;
    /**
     * Set only from a non-null "deep_link" in updateLayouts. The button's click handler parses
     * this string into the URI it opens.
     */
    private String appDeepLinkString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_details);

        // getSupportActionBar returns null when the activity has no action bar. The
        // NullPointerException is caught so the screen still opens, just without elevation or an
        // up button.
        try {

            getSupportActionBar().setElevation(10);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // All view lookups, listeners and the first request happen here, after setContentView, so
        // findViewById can resolve the layout's views.
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is the same transition the home button uses in onOptionsItemSelected, so both ways
        // out of the screen animate alike.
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

        // The search item is consumed here and does nothing on this screen.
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

        this.appId = getIntent().getIntExtra("appId", 0);
        this.appNameTextView = (TextView) findViewById(R.id.app_details_name_text_view);
        this.screenshotsViewPager = (ViewPager) findViewById(R.id.app_details_screenshots_view_pager);
        this.appIconImageView = (ImageView) findViewById(R.id.app_details_icon_image_view);
        this.screenshotsLeftRelativeLayout = (RelativeLayout) findViewById(R.id.app_details_image_left_relative_layout);
        this.screenshotsRightRelativeLayout = (RelativeLayout) findViewById(R.id.app_details_image_right_relative_layout);
        this.getAppButton = (Button) findViewById(R.id.app_details_open_app_button);

        // The left area pages backward, wrapping from the first screenshot to the last; the logged
        // index is the page shown before the move.
        this.screenshotsLeftRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("json", "current image: " + screenshotsViewPager.getCurrentItem());
                screenshotsViewPager.setCurrentItem(getViewPagerLastItem(), true);
            }
        });

        // The right area pages forward, wrapping from the last screenshot to the first.
        this.screenshotsRightRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                screenshotsViewPager.setCurrentItem(getViewPagerNextItem(), true);
            }
        });

        // The button stays disabled and gray until updateLayouts finds a deep link, so it cannot
        // be clicked while appDeepLinkString is still null.
        this.getAppButton.setEnabled(false);
        this.getAppButton.setBackgroundResource(R.color.gray);
        this.getAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_VIEW hands the deep link to whatever activity the system resolves for
                // that URI.
                Intent launchInternetIntent = new Intent(Intent.ACTION_VIEW);
                launchInternetIntent.setData(Uri.parse(appDeepLinkString));
                startActivity(launchInternetIntent);
            }
        });

        // The request is started before the screen view is reported to the default analytics
        // tracker.
        getAppDetails();

        Tracker t = ((FMMOB) getApplication()).getDefaultTracker();
        t.setScreenName("User: App Details");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void getAppDetails(){

        try {

            // For an app id of 7 the body becomes {"appId":7,"key":...} and is sent as a string.
            JSONObject requestParams = new JSONObject();
            requestParams.put("appId", this.appId);
            requestParams.put("key", "YOUR_API_KEY");

            FMMOBNetworkClient networkClient = new FMMOBNetworkClient();
            networkClient.getAppDetails(requestParams.toString(), this, new FMMOBCallback() {
                @Override
                public void run(String result) {

                    Log.v("json", result);

                    try {

                        // A reply that is not valid JSON throws here and lands in the catch below,
                        // which shows the exception's message in the dialog.
                        JSONObject jsonObject = new JSONObject(result);

                        // Each nested check has its own error number. A missing status gives 11, a
                        // null status 12, a status other than 1 gives 13, a missing "app" 14 and a
                        // null "app" 15.
                        if (jsonObject.has("status")) {

                            if (!jsonObject.isNull("status")) {

                                int status = jsonObject.getInt("status");

                                if (status == 1) {

                                    if (jsonObject.has("app")) {

                                        if (!jsonObject.isNull("app")) {

                                            // Only the first element of the "app" array is used. A
                                            // value that is not an array, or an empty array,
                                            // throws and goes to the catch. The entry is stored
                                            // under "appDetailsJsonObject", and updateLayouts
                                            // reads it back from there rather than receiving it as
                                            // an argument.
                                            JSONObject appDetailsObject = jsonObject.getJSONArray("app").getJSONObject(0);
                                            FMMOB.getEditor().putString("appDetailsJsonObject", appDetailsObject.toString()).apply();
                                            updateLayouts();
                                        }
                                        else {
                                            showAlertDialogWithTitleAndMessage("Alert", "Network error(15).");
                                        }
                                    }
                                    else {
                                        showAlertDialogWithTitleAndMessage("Alert", "Network error(14).");
                                    }
                                }
                                else {
                                    showAlertDialogWithTitleAndMessage("Alert", "Network error(13).");
                                }
                            }
                            else {
                                showAlertDialogWithTitleAndMessage("Alert", "Network error(12).");
                            }
                        }
                        else {
                            showAlertDialogWithTitleAndMessage("Alert", "Network error(11).");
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

            // This outer catch covers failures while building the request or starting the call;
            // failures while handling the reply are caught inside the callback.
            ex.printStackTrace();
            showAlertDialogWithTitleAndMessage("Alert", ex.getMessage());
        }
    }

    private void updateLayouts(){

        // The "{}" default makes a missing entry parse as an empty object. The title is then left
        // unchanged, the button stays disabled and the pager gets an empty list.
        String appDetailsJsonObjectString = FMMOB.getSharedPreferences().getString("appDetailsJsonObject", "{}");

        try {

            JSONObject appDetailsJsonObject = new JSONObject(appDetailsJsonObjectString);

            if (appDetailsJsonObject.has("name")) {

                if (!appDetailsJsonObject.isNull("name")) {

                    // A name of "Blue" gives the title "Download the Blue radio app today". The
                    // title is set before the icon and screenshots because both later use its text
                    // as a name.
                    String name = "Download the " + appDetailsJsonObject.getString("name") + " radio app today";
                    this.appNameTextView.setText(name);
                }
            }

            if (appDetailsJsonObject.has("deep_link")) {

                if (!appDetailsJsonObject.isNull("deep_link")) {

                    this.appDeepLinkString = appDetailsJsonObject.getString("deep_link");
                    this.getAppButton.setEnabled(true);
                    this.getAppButton.setBackgroundResource(R.drawable.open_app_button_background);
                }
            }

            if (appDetailsJsonObject.has("icon")) {

                if (!appDetailsJsonObject.isNull("icon")) {

                    // This must run after the title is set, because loadImageFromStorage builds
                    // the cached file name from the title text.
                    loadImageFromStorage(appDetailsJsonObject.getString("icon"));
                }
            }

            // Screenshots are added in the order 1, 2, 3, and missing or null keys are skipped, so
            // the pager ends up with zero to three pages.
            ArrayList<String> imageUrlArrayList = new ArrayList<>();

            if (appDetailsJsonObject.has("screen_shot_1")) {

                if (!appDetailsJsonObject.isNull("screen_shot_1")) {

                    imageUrlArrayList.add(appDetailsJsonObject.getString("screen_shot_1"));
                }
            }

            if (appDetailsJsonObject.has("screen_shot_2")) {

                if (!appDetailsJsonObject.isNull("screen_shot_2")) {

                    imageUrlArrayList.add(appDetailsJsonObject.getString("screen_shot_2"));
                }
            }

            if (appDetailsJsonObject.has("screen_shot_3")) {

                if (!appDetailsJsonObject.isNull("screen_shot_3")) {

                    imageUrlArrayList.add(appDetailsJsonObject.getString("screen_shot_3"));
                }
            }

            // The adapter also receives the current title text, and each call replaces any earlier
            // adapter on the pager.
            this.screenshotsPagerAdapter = new ScreenshotsPagerAdapter(this, imageUrlArrayList, this.appNameTextView.getText().toString());
            this.screenshotsViewPager.setAdapter(this.screenshotsPagerAdapter);
        }
        catch (Exception ex) {

            // A parse failure is only printed, and any fields set before it stay set.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the previous page index, wrapping around. With 3 pages, current 0 gives 2 and
     * current 2 gives 1. Before the screenshots are loaded there is no adapter, and it gives 0.
     */
    private int getViewPagerLastItem(){

        int lastItem = this.screenshotsViewPager.getCurrentItem();

        if (this.screenshotsViewPager.getAdapter() == null) {

            return 0;
        }

        if (lastItem == 0) {

            lastItem = this.screenshotsViewPager.getAdapter().getCount() - 1;
        }
        else {

            lastItem = lastItem - 1;
        }

        return lastItem;
    }

    /**
     * Returns the next page index, wrapping around. With 3 pages, current 2 gives 0 and current 0
     * gives 1. Before the screenshots are loaded there is no adapter, and it gives 0.
     */
    private int getViewPagerNextItem(){

        int nextItem;

        if (this.screenshotsViewPager.getAdapter() == null) {

            return 0;
        }

        if (this.screenshotsViewPager.getCurrentItem() == this.screenshotsViewPager.getAdapter().getCount() - 1){

            nextItem = 0;
        }
        else {

            nextItem = this.screenshotsViewPager.getCurrentItem() + 1;
        }

        return nextItem;
    }

    /**
     * Looks for a cached icon in the app-private directory "appsImageDir", named after the title
     * text plus "_0.jpg". With the title "Download the Blue radio app today" the file is "Download
     * the Blue radio app today_0.jpg". If opening or decoding throws, for example because the file
     * does not exist, the catch asks downloadImage to fetch url into the icon view, passing the
     * same title and index 0.
     */
    private void loadImageFromStorage(String url){

        try {

            // The directory comes from the context returned by FMMOB.getContext rather than from
            // this activity.
            ContextWrapper cw = new ContextWrapper(FMMOB.getContext());
            File directory = cw.getDir("appsImageDir", Context.MODE_PRIVATE);
            String imageFileName = this.appNameTextView.getText().toString() + "_" + 0 + ".jpg";
            File fileToLoad = new File(directory.getAbsolutePath(), imageFileName);
            FileInputStream fileInputStream = new FileInputStream(fileToLoad);
            Bitmap b = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            this.appIconImageView.setImageBitmap(b);

            Log.v("json", "Come from storage");
        }
        catch (Exception ex) {

            ex.printStackTrace();
            new FMMOBNetworkClient().downloadImage(url, this.appIconImageView, this.appNameTextView.getText().toString(), 0);
        }
    }

    /**
     * The dialog cannot be dismissed with back or by tapping outside it. Its single Refresh button
     * calls getAppDetails again, so each failed attempt raises a new dialog.
     */
    private void showAlertDialogWithTitleAndMessage(String title, String message){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setNegativeButton("Refresh", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getAppDetails();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
