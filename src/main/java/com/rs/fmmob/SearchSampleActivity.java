/*
 * Search screen: as the user types, it matches station names, cities and stickers against the
 * shared station lists and stores the indices of matching MISCLIST rows in Core's search list.
 * After each change it installs a new SearchAdapter on the recycler. A broadcast with the finish
 * action closes the screen, and the Up button hides the keyboard before finishing.
 */
package com.rs.fmmob;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.rs.fmmob.adapter.SearchAdapter;
import com.rs.fmmob.core.Core;

import java.util.regex.Pattern;

public class SearchSampleActivity extends AppCompatActivity {

    /**
     * Assigned in onCreateOptionsMenu; the Up handler uses its window token to hide the keyboard.
     */
    private SearchView searchView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter searchAdapter;

    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sample);

        try {
            getSupportActionBar().setElevation(10);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        // Lets a broadcast with this action close the search screen; unregistered in onDestroy.
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.finish.search.RECEIVER");
        registerReceiver(finishReceiver, filter);

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchAdapter(this);
        mRecyclerView.setAdapter(searchAdapter);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Redraws the results on return to this screen.
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy(){
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_sample, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The result list is rebuilt from scratch on each change; empty text leaves it
                // empty.
                Core.getInstance().clearSearchList();
                if(newText.length() != 0){
                    Log.v("json", newText);
                    for(int i = 0; i < Samples.MISCLIST.size(); i++){
                        // Skips city header rows, which are marked by the uri "city".
                        if(!Samples.MISCLIST.get(i).uri.equalsIgnoreCase("city")){
                            // Pattern.quote makes characters such as "." or "+" match literally;
                            // the match is case-insensitive and may occur anywhere in the name.
                            if(Pattern.compile(Pattern.quote(newText),Pattern.CASE_INSENSITIVE).matcher(Samples.MISCLIST.get(i).name).find()){
                                Core.getInstance().addToSearchList(i);
                            }

                            // MISCCITYLIST shares indices with MISCLIST. The scan below keeps an
                            // index from being added twice: a query matching both the name and the
                            // city of row 5 adds 5 only once.
                            if(Pattern.compile(Pattern.quote(newText),Pattern.CASE_INSENSITIVE).matcher(Samples.MISCCITYLIST.get(i)).find()){
                                boolean hasExist = false;
                                for(int k = 0; k < Core.getInstance().getSearchList().length(); k++){
                                    try {
                                        if(Core.getInstance().getSearchList().getInt(k) == i){
                                            hasExist = true;
                                            break;
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(!hasExist){
                                    Core.getInstance().addToSearchList(i);
                                }
                            }

                            // Unlike the name and city checks, the sticker check is a plain,
                            // case-sensitive contains.
                            if(Samples.MISCNUMBERLIST.get(i).contains(newText)){

                                boolean hasExist = false;
                                for(int k = 0; k < Core.getInstance().getSearchList().length(); k++){
                                    try {
                                        if(Core.getInstance().getSearchList().getInt(k) == i){
                                            hasExist = true;
                                            break;
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(!hasExist){
                                    Core.getInstance().addToSearchList(i);
                                }
                            }

                        }
                    }
                }
                // A fresh adapter is built for each query instead of notifying the old one.
                searchAdapter = new SearchAdapter(SearchSampleActivity.this);
                mRecyclerView.setAdapter(searchAdapter);


                return true;
            }
        });

        // The search field opens expanded and focused, so typing can start at once.
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.requestFocus();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item is consumed here with no further action.
        if (id == R.id.action_search) {
            return true;
        }

        if(id == android.R.id.home) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before finishing so it does not remain on the next screen.
            mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra is only logged before the activity closes.
            String message = intent.getStringExtra("message");
            Log.v("json", message);
            finish();
        }
    }


}
