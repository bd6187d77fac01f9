/*
 * Binds each search result to a plain text row. A tap updates Core's selection and player flags,
 * then launches the player. The order in onClick matters: playingSameChannel is computed against
 * the previous selection before channelSelectedID is overwritten. PlayerActivity then reads that
 * flag to decide whether to start PlayerService again. Rows and count are read from Core on every
 * call, not copied into the adapter.
 */
package com.rs.fmmob.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rs.fmmob.PlayerActivity;
import com.rs.fmmob.Samples;
import com.rs.fmmob.core.Core;
import com.rs.fmmob.services.PlayerService;

/**
 * Search results: a row per MISCLIST index in Core's search list. A tap plays that station as a
 * channel row does, then asks the search screen to close.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private Context mContext;

    public SearchAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // optInt gives 0 for a missing or non-numeric entry, so such an entry shows the first
        // station of MISCLIST.
        final int channelID = Core.getInstance().getSearchList().optInt(position);
        final Samples.Sample sample = Samples.MISCLIST.get(channelID);
        holder.nameTextView.setText(sample.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Core core = Core.getInstance();
                // This must run before setChannelSelectedID. If station 3 is already selected,
                // tapping 3 sets true and PlayerActivity leaves the running stream alone; tapping
                // 5 sets false.
                core.setPlayingSameChannel(channelID == core.getChannelSelectedID());
                core.setChannelSelectedID(channelID);
                if (!core.getPlayingSameChannel()) {
                    // Only a different station stops the old stream. The PlayerActivity started
                    // below then starts the service with the new URI.
                    mContext.stopService(new Intent(mContext, PlayerService.class));
                }
                core.setPlayerServiceStarted(true);
                // content_position carries the MISCLIST index, which PlayerActivity uses to show
                // its favourite button and to look up the id in MISCIDLIST.
                mContext.startActivity(new Intent(mContext, PlayerActivity.class)
                        .setData(Uri.parse(sample.uri))
                        .putExtra("content_id", sample.contentId)
                        .putExtra("content_type", sample.type)
                        .putExtra("content_position", channelID)
                        .putExtra("content_name", sample.name));
                mContext.sendBroadcast(new Intent("com.finish.search.RECEIVER")
                        .putExtra("message", "Playing " + sample.name));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from Core on each call, so the count follows whatever the search list holds at that
        // moment.
        return Core.getInstance().getSearchList().length();
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextView;

        public SearchViewHolder(View view) {
            super(view);
            // simple_list_item_1's root view is itself a TextView, which is why this cast holds.
            nameTextView = (TextView) view;
        }
    }
}
