/*
 * Shows the saved favourites, lets a swipe remove an entry and lets a tap start playback. The rows
 * come from FavoursAdapter, which is rebuilt and reattached after each swipe and on every
 * onResume, so the list follows whatever Core currently holds. A tap finds the favourite's string
 * in Samples.MISCIDLIST, updates the channel and service flags on the Core singleton, stops
 * PlayerService when the channel changes, and opens PlayerActivity with the matching
 * Samples.MISCLIST entry. An ad banner is requested each time the view is created.
 */
package com.rs.fmmob.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.exoplayer.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rs.fmmob.PlayerActivity;
import com.rs.fmmob.R;
import com.rs.fmmob.Samples;
import com.rs.fmmob.adapter.FavoursAdapter;
import com.rs.fmmob.core.Core;
import com.rs.fmmob.services.PlayerService;
import com.rs.fmmob.support.SwipeDismissListViewTouchListener;

/**
 * A simple {@link Fragment} subclass.
 */
public class FavoursFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read back from the arguments bundle in onCreate; these stay null when the fragment was
     * created without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards to this only when it is non-null, and onDetach resets it to null.
     */
    private OnFragmentInteractionListener mListener = null;

    private ListView favoursListView;
    /**
     * Replaced by a fresh instance whenever the list must show Core's current favourites, in
     * onDismiss and in onResume.
     */
    private FavoursAdapter favoursAdapter;

    public FavoursFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments bundle so they survive the system recreating the fragment
     * through the empty constructor, then onCreate reads them back.
     */
    public static FavoursFragment newInstance(String param1, String param2) {
        FavoursFragment fragment = new FavoursFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_favours, container, false);

        favoursListView = (ListView) rootView.findViewById(R.id.favours_list_view);
        favoursAdapter = new FavoursAdapter();
        favoursListView.setAdapter(favoursAdapter);
        // One object serves as both the touch listener and the source of the scroll listener
        // below, so swipe tracking knows when the list is scrolling.
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        favoursListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped away; there is no per-row restriction.
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                // Each dismissed position is passed to Core in the order the array
                                // gives; the list view is not edited directly, the new adapter
                                // below picks up the change.
                                for (int position : reverseSortedPositions) {

                                    Core.getInstance().removeFromFavoursList(position);
                                }
                                // A new adapter is built and attached instead of notifying the old
                                // one, so all rows are recreated from Core's list after the
                                // removals.
                                if (Util.SDK_INT >= 19) {
                                    favoursAdapter = new FavoursAdapter();
                                    favoursListView.setAdapter(favoursAdapter);
                                } else {
                                    favoursAdapter = new FavoursAdapter();
                                    favoursListView.setAdapter(favoursAdapter);
                                }
                            }
                        });
        favoursListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        favoursListView.setOnScrollListener(touchListener.makeScrollListener());
        favoursListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // If no entry matches, this stays -1 and the click ends before the playing channel
                // is touched.
                int channelClickedID = -1;
                try {
                    // Linear search where the first id equal to the tapped favourite, ignoring
                    // case, wins; e.g. favourite "abc" against ids ["x", "ABC"] stops at i = 1, so
                    // channelClickedID is 1.
                    for (int i = 0; i < Samples.MISCIDLIST.size(); i++) {
                        if (Core.getInstance().getFavoursList().getString(position).equalsIgnoreCase(Samples.MISCIDLIST.get(i))) {
                            channelClickedID = i;
                            break;
                        }
                    }
                    if (channelClickedID == -1) {
                        return;
                    }
                    //check previous value whether it is same or new
                    if(Core.getInstance().getChannelSelectedID() == -1){
                        Core.getInstance().setPlayerServiceStarted(true);
                    }
                    // Tapping the channel already selected sets the same-channel flag, which keeps
                    // PlayerService from being stopped below.
                    if (channelClickedID == Core.getInstance().getChannelSelectedID()) {
                        Core.getInstance().setPlayingSameChannel(true);
                    } else {
                        Core.getInstance().setPlayingSameChannel(false);
                        Core.getInstance().setPlayerServiceStarted(true);
                        Log.v("json", "good");

                    }

                    // Stored before the checks below, so Core already holds the tapped channel
                    // when PlayerActivity starts.
                    Core.getInstance().setChannelSelectedID(channelClickedID);
                    // For a different channel the running PlayerService is stopped before
                    // PlayerActivity is launched, and the started flag is set again.
                    if (!Core.getInstance().getPlayingSameChannel()) {
                        Intent intent = new Intent(getActivity(), PlayerService.class);
                        getActivity().stopService(intent);
                        Core.getInstance().setPlayerServiceStarted(true);
                    }
                    // The one index feeds both lists: the stream URI becomes the intent data and
                    // id, type, name and the index go in as extras, which relies on MISCLIST and
                    // MISCIDLIST sharing the same order.
                    Intent playerIntent = new Intent(getActivity(), PlayerActivity.class)
                            .setData(Uri.parse(Samples.MISCLIST.get(channelClickedID).uri))
                            .putExtra("content_id", Samples.MISCLIST.get(channelClickedID).contentId)
                            .putExtra("content_type", Samples.MISCLIST.get(channelClickedID).type)
                            .putExtra("content_position", channelClickedID)
                            .putExtra("content_name", Samples.MISCLIST.get(channelClickedID).name);
                    getActivity().startActivity(playerIntent);
                } catch (Exception e) {
                    // Any exception, e.g. from reading the favourite, a null activity or starting
                    // the activity, is only printed and the tap does nothing more.
                    e.printStackTrace();
                }
            }
        });
        // A default ad request is built and loaded each time the view is created.
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView_favours);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the adapter on resume picks up any change to Core's favourites made while
        // this fragment was paused.
        if (Util.SDK_INT >= 19) {
            favoursAdapter = new FavoursAdapter();
            favoursListView.setAdapter(favoursAdapter);
        } else {
            favoursAdapter = new FavoursAdapter();
            favoursListView.setAdapter(favoursAdapter);
        }
    }

    /**
     * Forwards the uri to the listener if one is set; with no listener the call has no effect.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Contract for a host that wants to hear of interactions; onButtonPressed is its only caller
     * in this class.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
