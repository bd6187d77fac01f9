/*
 * Main channel-list screen of the radio app: onCreate builds the station list, action bar,
 * favourites panel, now-playing bar, banner ad, rating prompt and an analytics screen hit. Station
 * data reaches the shared Samples lists from the JSON cached in shared preferences or from the
 * network client. Both routes end in updateStationsListWithString, which rebuilds the parallel
 * lists and tells the channel adapter to redraw. onResume and the network broadcast receiver both
 * start that load. The now-playing bar and the favourites fragment follow state kept in the Core
 * singleton, and onDestroy stops the player service.
 */
package com.rs.fmmob;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rs.fmmob.adapter.ChannelAdapter;
import com.rs.fmmob.core.Core;
import com.rs.fmmob.core.FMMOBCallback;
import com.rs.fmmob.fragment.FavoursFragment;
import com.rs.fmmob.fragment.NoNetworkErrorFragment;
import com.rs.fmmob.network.FMMOBNetworkClient;
import com.rs.fmmob.services.PlayerService;
import com.rs.fmmob.support.AppRater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An activity for selecting from a list of media samples.
 */
public class SampleChooserActivity extends AppCompatActivity {

    private static final String TAG = "SampleChooserActivity";
    private RecyclerView channelRecyclerView;
    /**
     * ChannelAdapter shown in the recycler; it is told to redraw after every rebuild of the shared
     * station lists and on every resume.
     */
    private RecyclerView.Adapter channelAdapter;
    private RecyclerView.LayoutManager channelLayoutManager;

    private LinearLayout simpleChooserToolbarLinearLayout;

    private TextView channelNowPlayingName;
    private TextView channelNowPlayingDescription;

    /**
     * Now-playing bar; onResume gives it layout weight 2 while a channel plays and weight 0, which
     * collapses it, otherwise.
     */
    private RelativeLayout channelNowPlaying;

    private TextView actionBarTitleText;
    private ImageView actionBarLogoImage;

    /**
     * Label of the favourites button, kept as "View Favorites" or "Close Favorites" to match the
     * fragment by both the click handler and onBackPressed.
     */
    private TextView actionBarLikeText;
    private RelativeLayout actionBarLikeRelativeLayout;

    private ImageButton actionBarSearchButton;

    /**
     * Created once in onCreate and reused: added on the first open, then only shown or hidden, so
     * it is never re-created while the activity lives.
     */
    FavoursFragment favoursFragment;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private NetworkReceiver networkReceiver;

    public Toolbar simpleChooserToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_chooser);

        // getSupportActionBar() returns null when the theme has no action bar; the catch lets the
        // rest of onCreate still run in that case.
        try {
            getSupportActionBar().setElevation(10);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_title);
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        // Each broadcast with this custom action reloads the station list in the same way onResume
        // does.
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.network.checking.RECEIVER");
        registerReceiver(networkReceiver, filter);

        simpleChooserToolbar = (Toolbar) findViewById(R.id.sample_chooser_toolbar);
        simpleChooserToolbarLinearLayout = (LinearLayout) findViewById(R.id.simple_chooser_toolbar_linear_layout);
        // Tapping the toolbar area opens the continent list with a slide animation.
        simpleChooserToolbarLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContinentListView();
            }
        });


        channelRecyclerView = (RecyclerView)findViewById(R.id.channel_recycler_view);
        channelLayoutManager = new LinearLayoutManager(this);
        channelRecyclerView.setLayoutManager(channelLayoutManager);
        // The adapter reads the shared station lists, which can still be empty here; onResume
        // loads them and redraws.
        channelAdapter = new ChannelAdapter(this);
        channelRecyclerView.setAdapter(channelAdapter);
        channelRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        channelNowPlayingName = (TextView)findViewById(R.id.channel_now_playing_name);
        // Placeholder until onResume finds a selected channel and a running player service.
        channelNowPlayingName.setText("Please Choose a Channel");
        channelNowPlayingDescription = (TextView)findViewById(R.id.channel_now_playing_description);
        channelNowPlayingDescription.setText("");

        ListView sampleList = (ListView) findViewById(R.id.sample_list);
        final SampleAdapter sampleAdapter = new SampleAdapter(this);
        // One Header row comes first, then the MISC samples; header rows get the inline-header
        // layout and are ignored on click.
        sampleAdapter.add(new Header("Radio Channels"));
        sampleAdapter.addAll(Samples.MISC);
        try {
            // The decoder info returned here is not kept; a failed query is only logged, so setup
            // continues.
            MediaCodecUtil.getDecoderInfo("video/x-vnd.on2.vp9", false);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            Log.e(TAG, "Failed to query vp9 decoder", e);
        }

        sampleList.setAdapter(sampleAdapter);
        sampleList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The instanceof check makes taps on Header rows do nothing.
                Object item = sampleAdapter.getItem(pos);
                if (item instanceof Samples.Sample) {
                    SampleChooserActivity.this.onSampleSelected((Samples.Sample) item);
                }
            }
        });

        favoursFragment = FavoursFragment.newInstance("aa","bb");

        actionBarTitleText = (TextView)findViewById(R.id.action_bar_title_text);
        actionBarTitleText.setText("");
        actionBarLogoImage = (ImageView) findViewById(R.id.action_bar_logo_image);

        actionBarLikeText = (TextView)findViewById(R.id.action_bar_like_text);
        actionBarLikeRelativeLayout = (RelativeLayout)findViewById(R.id.action_bar_like_relative_layout);
        actionBarLikeRelativeLayout.setClickable(true);
        // Three cases: fragment not added yet → add it into the container with tag "A"; added and
        // hidden → show it; added and visible → hide it. The title, logo and label are switched to
        // match in each case.
        actionBarLikeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("json", "Favours");
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // The animations must be set before the add, show or hide calls for them to apply.
                fragmentTransaction.setCustomAnimations(R.anim.slide_up,R.anim.slide_down);

                if(favoursFragment.isAdded()){
                    if(favoursFragment.isHidden()){
                        fragmentTransaction.show(favoursFragment);
                        actionBarTitleText.setText("Favorites");
                        actionBarLogoImage.setVisibility(View.INVISIBLE);
                        actionBarLikeText.setText("Close Favorites");
                    } else {
                        fragmentTransaction.hide(favoursFragment);
                        actionBarTitleText.setText("");
                        actionBarLogoImage.setVisibility(View.VISIBLE);
                        actionBarLikeText.setText("View Favorites");
                    }
                } else{
                    fragmentTransaction.add(R.id.container, favoursFragment,"A");
                    actionBarTitleText.setText("Favorites");
                    actionBarLogoImage.setVisibility(View.INVISIBLE);
                    actionBarLikeText.setText("Close Favorites");
                }
                fragmentTransaction.commit();
            }
        });

        channelNowPlaying = (RelativeLayout)findViewById(R.id.channel_now_playing);
        channelNowPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while the player service is running; otherwise the tap does nothing.
                // The flag is set in Core before PlayerActivity starts.
                if(Core.getInstance().getPlayerServiceStarted()){
                    Core.getInstance().setPlayingSameChannel(true);
                    int channelSelectedID = Core.getInstance().getChannelSelectedID();
                    // channelSelectedID indexes MISCLIST; unlike onSampleSelected, this intent
                    // also carries the position and name of the channel.
                    Intent i = new Intent(getApplicationContext(), PlayerActivity.class)
                            .setData(Uri.parse(Samples.MISCLIST.get(channelSelectedID).uri))
                            .putExtra("content_id", Samples.MISCLIST.get(channelSelectedID).contentId)
                            .putExtra("content_type",
                                    Samples.MISCLIST.get(channelSelectedID).type)
                            .putExtra("content_position", channelSelectedID)
                            .putExtra("content_name", Samples.MISCLIST.get(channelSelectedID).name);
                    startActivity(i);
                }
            }
        });

        actionBarSearchButton = (ImageButton)findViewById(R.id.action_bar_search_button);
        actionBarSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SearchSampleActivity.class);
                startActivity(i);
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView_main);
        // Requests a banner ad on every creation of the activity.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AppRater appRater = new AppRater(this);
        // Zero days and two launches are the thresholds after which the rating prompt may appear.
        appRater.setDaysBeforePrompt(0);
        appRater.setLaunchesBeforePrompt(2);
        appRater.setPhrases("Spread the Love " + new String(Character.toChars(0x2764)),"Help us get the word out. Your review is extremely important to us, would you mind taking a moment to rate it?","Rate Now","Later","No Thanks");
        appRater.show();

        // Obtain the shared Tracker instance.
        FMMOB application = (FMMOB) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Sends one screen-view hit per creation of the activity.
        mTracker.setScreenName("User: FM Mob Opened");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    @Override
    protected void onResume(){
        super.onResume();

        // Uses the cached list when it is fresh, otherwise starts a fetch; the fetch answers later
        // in its callback, which rebuilds the lists and redraws again.
        if(!getStationsListFromLocalStorage()){
            getStationsList();
        }

        channelAdapter.notifyDataSetChanged();

        int channelSelectedID = Core.getInstance().getChannelSelectedID();
        // A selected id above -1 and a running service are both needed before the bar is shown
        // with that channel's name.
        if(channelSelectedID > -1 && Core.getInstance().getPlayerServiceStarted()){
            String channelSelectedName = Samples.MISCLIST.get(channelSelectedID).name;

            channelNowPlayingName.setText(channelSelectedName);
            channelNowPlayingDescription.setText("Now Playing...");

            // Weights 2 + 16 = 18, the same total as the collapsed case, so the bar takes 2/18 of
            // the shared height and the list the remaining 16/18.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f);
            channelNowPlaying.setLayoutParams(params);

            LinearLayout.LayoutParams recycleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 16f);
            channelRecyclerView.setLayoutParams(recycleViewParams);

        } else{
            channelNowPlayingName.setText("Please Choose a Channel");
            channelNowPlayingDescription.setText("");

            // Weight 0 with height 0 collapses the bar, so the list's weight of 18 fills the whole
            // area.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0f);
            channelNowPlaying.setLayoutParams(params);

            LinearLayout.LayoutParams recycleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 18f);
            channelRecyclerView.setLayoutParams(recycleViewParams);

        }

    }

    @Override
    public void onDestroy(){

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(networkReceiver);
        Intent playerServiceIntent = new Intent(getApplicationContext(), PlayerService.class);
        // Playback is stopped when this activity is destroyed, so the service does not keep
        // running without it.
        stopService(playerServiceIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under this id, if one is showing.
        manager.cancel(5781285);
        super.onDestroy();
    }

    // Internal methods

    private void onSampleSelected(Samples.Sample sample) {
        // Starts the player with the sample's uri, content id and type only; no position or name
        // extras are sent on this path.
        startActivity(new Intent(this, PlayerActivity.class)
                .setData(Uri.parse(sample.uri))
                .putExtra("content_id", sample.contentId)
                .putExtra("content_type", sample.type));
    }

    @Override
    public void onBackPressed(){

        // Back never finishes this activity: if favourites are visible it hides them and restores
        // the header; otherwise it shows a hint toast.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_up,R.anim.slide_down);

        if(favoursFragment.isAdded()){
            if(favoursFragment.isHidden()){
                final Toast toast = Toast.makeText(SampleChooserActivity.this, "Here is the end, please press home button to go to Home screen.", Toast.LENGTH_SHORT);
                toast.show();
                Handler handler = new Handler();
                // The toast is cancelled after 1000 ms, before LENGTH_SHORT would end it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 1000);
            }
            else{
                fragmentTransaction.hide(favoursFragment);
                actionBarTitleText.setText("");
                actionBarLogoImage.setVisibility(View.VISIBLE);
                actionBarLikeText.setText("View Favorites");
                fragmentTransaction.commit();
            }
        } else {
            final Toast toast = Toast.makeText(SampleChooserActivity.this, "Here is the end, please press home button to go to Home screen.", Toast.LENGTH_SHORT);
            toast.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1000);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sample_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No menu items are handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * ListView adapter mixing Header and Samples.Sample objects: view type 1 for samples and 0 for
     * anything else, with two types declared so a recycled view always has the right layout.
     */
    private static class SampleAdapter extends ArrayAdapter<Object> {

        public SampleAdapter(Context context) {
            // Resource id 0 because getView inflates its own layouts.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView passes back only views of the same type, so the layout is chosen only when
            // inflating a new view.
            if (convertView == null) {
                int layoutId = getItemViewType(position) == 1 ? android.R.layout.simple_list_item_1
                        : R.layout.sample_chooser_inline_header;
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
            }

            Object item = getItem(position);
            // Objects that are neither Sample nor Header get null text.
            String name =
                    item instanceof Samples.Sample ? ((Samples.Sample) item).name
                            : item instanceof Header ? ((Header) item).name : null;
            ((TextView) convertView).setText(name);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof Samples.Sample ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

    /**
     * Label row in the sample list; the click handler skips it.
     */
    private static class Header {

        public final String name;

        public Header(String name) {
            this.name = name;
        }

    }

    private void showContinentListView(){

        Intent i = new Intent(this, ContinentListActivity.class);

        startActivity(i);

        // Called right after startActivity so the slide animation replaces the default transition.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Runs the same cache-or-fetch load as onResume whenever the broadcast arrives.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!getStationsListFromLocalStorage()){
                getStationsList();
            }
        }
    }

    /**
     * Sends the request body {"appId":1,"key":...} through the network client; the callback stores
     * the raw reply in preferences and then parses it.
     */
    private void getStationsList(){

        try {
            JSONObject finalJsonResult = new JSONObject();
            finalJsonResult.put("appId", 1);
            finalJsonResult.put("key", "YOUR_API_KEY");

            FMMOBNetworkClient networkClient = new FMMOBNetworkClient();
            networkClient.getStationsList(finalJsonResult.toString(), SampleChooserActivity.this, new FMMOBCallback() {
                @Override
                public void run(String result) {
                    Log.v("json", result);
                    // The reply is stored before it is parsed; if parsing fails,
                    // updateStationsListWithString overwrites it with "{}".
                    FMMOB.getEditor().putString("stationsListJsonObjectString", result).apply();
                    updateStationsListWithString(result);
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a stored list was parsed; false tells the caller to fetch from the
     * server. A stamp older than an hour and the "{}" default (nothing stored yet) both take the
     * fetch path, and both reset the stamp to now before the fetch starts.
     */
    private boolean getStationsListFromLocalStorage(){

        boolean localStorageResult = false;

        long lastStationsListUpdateTime = FMMOB.getSharedPreferences().getLong("lastStationsListUpdateTime", 0);
        long currentTime = System.currentTimeMillis();

        // 60 × 60 × 1000 = 3,600,000 ms. With the default stamp 0 the first run always fetches;
        // with a stamp set 30 minutes ago the cache is read.
        if(currentTime - lastStationsListUpdateTime > 60 * 60 * 1000l){
            localStorageResult = false;
            FMMOB.getEditor().putLong("lastStationsListUpdateTime", currentTime).apply();
            Log.v("json", "Stations list comes from server.");
        } else {
            String jsonObjectString = FMMOB.getSharedPreferences().getString("stationsListJsonObjectString", "{}");
            // "{}" is both the default and the value written after a parse failure.
            if(jsonObjectString.equalsIgnoreCase("{}")){
                localStorageResult = false;
                FMMOB.getEditor().putLong("lastStationsListUpdateTime", currentTime).apply();
                Log.v("json", "Stations list comes from server.");
            } else {
                updateStationsListWithString(jsonObjectString);
                localStorageResult = true;
                Log.v("json", "Stations list comes from local storage.");
            }
        }

        return localStorageResult;
    }

    /**
     * Every list is cleared before parsing, so if parsing fails partway they hold only the rows
     * added up to that point.
     */
    private void updateStationsListWithString(String jsonString){
        try {
            Samples.MISCLIST.clear();
            Samples.MISCLISTFORSEARCH.clear();
            Samples.MISCNUMBERLIST.clear();
            Samples.MISCNUMBERLISTFORSEARCH.clear();
            Samples.MISCCITYLIST.clear();
            Samples.MISCIDLIST.clear();
            JSONObject jsonObject = new JSONObject(jsonString);
            // A reply without "stations" leaves every list empty without an error, and the total
            // channel number becomes 0.
            if(jsonObject.has("stations")){
                JSONArray stationList = jsonObject.getJSONArray("stations");
                for(int i = 0; i < stationList.length(); i++){
                    // Each city adds one header row whose uri is "city", with "header"
                    // placeholders in the number and id lists, so MISCLIST, MISCNUMBERLIST,
                    // MISCCITYLIST and MISCIDLIST keep equal length and share indices. Example:
                    // one city with two stations gives three rows at indices 0 (header), 1 and 2.
                    Samples.MISCLIST.add(new Samples.Sample(stationList.getJSONObject(i).getString("city"), "city", 3));
                    Samples.MISCNUMBERLIST.add("header");
                    Samples.MISCCITYLIST.add(stationList.getJSONObject(i).getString("city"));
                    Samples.MISCIDLIST.add("header");
                    JSONArray radioStationsCollection = stationList.getJSONObject(i).getJSONArray("stations");
                    for(int j = 0; j < radioStationsCollection.length(); j++){
                        Samples.MISCLIST.add(new Samples.Sample(radioStationsCollection.getJSONObject(j).getString("name"),
                                radioStationsCollection.getJSONObject(j).getString("url"), 3));
                        // The search lists hold stations only, with no header rows, so their
                        // indices do not line up with MISCLIST.
                        Samples.MISCLISTFORSEARCH.add(new Samples.Sample(radioStationsCollection.getJSONObject(j).getString("name"),
                                radioStationsCollection.getJSONObject(j).getString("url"), 3));
                        Samples.MISCNUMBERLIST.add(radioStationsCollection.getJSONObject(j).getString("sticker"));
                        Samples.MISCNUMBERLISTFORSEARCH.add(radioStationsCollection.getJSONObject(j).getString("sticker"));
                        Samples.MISCCITYLIST.add(radioStationsCollection.getJSONObject(j).getString("city"));
                        Samples.MISCIDLIST.add(radioStationsCollection.getJSONObject(j).getString("id"));
                    }
                }
            }

            // The total counts city header rows too; in the one-city, two-station example it is 3.
            Core.getInstance().setTotalChannelNumber(Samples.MISCLIST.size());
            channelAdapter.notifyDataSetChanged();

            // Drop favorite ids that no longer exist in the stations list.
            // Keeps only favourite ids still present in MISCIDLIST, in their original order. An
            // empty favourites list stays empty.
            JSONArray newFavoursList = new JSONArray();
            for(int k = 0; k < Core.getInstance().getFavoursList().length(); k++){
                if(Samples.MISCIDLIST.contains(Core.getInstance().getFavoursList().getString(k))){
                    newFavoursList.put(Core.getInstance().getFavoursList().getString(k));
                }
            }
            Core.getInstance().setFavoursList(newFavoursList);

        } catch (Exception e){
            e.printStackTrace();
            // A reply that does not parse is not kept, so Try Again asks the server again.
            FMMOB.getEditor().putString("stationsListJsonObjectString", "{}").apply();
            // A parse failure shows the no-network dialog.
            NoNetworkErrorFragment noNetworkErrorFragment = new NoNetworkErrorFragment();
            noNetworkErrorFragment.show(getSupportFragmentManager(), "no_network_error");
        }
    }




}
