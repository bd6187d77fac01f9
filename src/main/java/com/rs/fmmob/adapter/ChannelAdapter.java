/*
 * Lists Samples.MISCLIST between two extra rows. Row 0 is a banner that opens
 * ContinentListActivity, rows 1 to size show list index position-1, and the last row opens an
 * external link. Entries whose uri is "city" (any case) become headers that cannot be clicked;
 * other entries are stations that show a name, a number from Samples.MISCNUMBERLIST and a playing
 * marker. Tapping a station updates the selection and flags held by Core.getInstance(), stops
 * PlayerService when the channel changes, and starts PlayerActivity with the stream URI and
 * details. Because the marker reads Core's selected ID, it reflects the selection held there.
 */
package com.rs.fmmob.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rs.fmmob.ContinentListActivity;
import com.rs.fmmob.PlayerActivity;
import com.rs.fmmob.R;
import com.rs.fmmob.Samples;
import com.rs.fmmob.core.Core;
import com.rs.fmmob.services.PlayerService;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>{

    private ViewGroup parentView;
    private Context mContext;
    private List<Samples.Sample> samplesList;
    /**
     * Index into samplesList of the station last tapped in this adapter; it starts at -1, meaning
     * no tap yet.
     */
    private int channelSelected;

    public ChannelAdapter(Context context) {
        this.mContext = context;
        samplesList = Samples.MISCLIST;
        channelSelected = -1;
    }

    @Override
    public ChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View channelCardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_card_view, parent, false);

        ChannelAdapter.ChannelViewHolder channelViewHolder = new ChannelAdapter.ChannelViewHolder(channelCardView);

        parentView = parent;
        return channelViewHolder;
    }

    @Override
    public void onBindViewHolder(final ChannelAdapter.ChannelViewHolder holder, final int position) {
        holder.setIsRecyclable(false);
        // Example: with 5 samples, getItemCount is 7. Position 0 is the banner, positions 1 to 5
        // map to samples 0 to 4, and position 6 is the footer.
        if (position == 0) {
            holder.itemView.setClickable(true);
            holder.channelCardRelativeLayout.setBackgroundResource(R.drawable.more_stations_oval_shape);
            holder.cityName.setVisibility(View.INVISIBLE);
            holder.playingPhoto.setVisibility(View.INVISIBLE);
            holder.channelNumberRelativeLayout.setVisibility(View.INVISIBLE);
            holder.channelName.setVisibility(View.INVISIBLE);
            holder.deepLinkingDescription.setText("Listen to local radio from other countries - DJ Mixes & More.\nTap here.");
            holder.deepLinkingDescription.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, ContinentListActivity.class);
                    // There is no try block here, so this cast requires mContext to be an
                    // AppCompatActivity.
                    mContext.startActivity(intent);
                    ((AppCompatActivity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
        } else if (position <= samplesList.size()) {
            // A "city" entry acts as a section header. It is made non-clickable and gets its own
            // background, and no click listener is set on it.
            if (samplesList.get(position - 1).uri.equalsIgnoreCase("city")) {
                holder.itemView.setClickable(false);
                holder.cityName.setText(samplesList.get(position-1).name);
                holder.cityName.setTextColor(mContext.getResources().getColor(R.color.action_bar_background_color));
                holder.playingPhoto.setVisibility(View.INVISIBLE);
                holder.channelName.setVisibility(View.INVISIBLE);
                holder.channelNumberRelativeLayout.setVisibility(View.INVISIBLE);
                holder.channelNumber.setVisibility(View.INVISIBLE);
                holder.channelCardRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.cityBackground));
            } else {
                holder.itemView.setClickable(true);
                holder.cityName.setVisibility(View.INVISIBLE);
                holder.channelName.setText(samplesList.get(position - 1).name);

                if ((position - 1) == channelSelected) {
                    holder.playingPhoto.setVisibility(View.VISIBLE);
                } else {
                    holder.playingPhoto.setVisibility(View.INVISIBLE);
                }

                // The marker ends up visible only on the row whose list index equals Core's
                // selected channel ID.
                if ((position-1) == Core.getInstance().getChannelSelectedID()) {
                    holder.playingPhoto.setVisibility(View.VISIBLE);
                } else {
                    holder.playingPhoto.setVisibility(View.INVISIBLE);
                }


                // MISCNUMBERLIST is read with the same index as MISCLIST, so it needs at least as
                // many entries; otherwise the bind throws IndexOutOfBoundsException.
                holder.channelNumber.setText(Samples.MISCNUMBERLIST.get(position-1));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        channelSelected = position - 1;

                        // An ID of -1 in Core means no channel has been chosen yet; the first tap
                        // ever marks the player service as started.
                        if (Core.getInstance().getChannelSelectedID() == -1)
                            Core.getInstance().setPlayerServiceStarted(true);

                        // This compares against the previous selection, because
                        // setChannelSelectedID only runs afterwards. Example: while index 2 plays,
                        // tapping index 4 sets playingSameChannel to false.
                        if ((position-1) == Core.getInstance().getChannelSelectedID()) {
                            Core.getInstance().setPlayingSameChannel(true);
                        } else {
                            Core.getInstance().setPlayingSameChannel(false);
                            Core.getInstance().setPlayerServiceStarted(true);
                            Log.v("json", "good");
                        }
                        Core.getInstance().setChannelSelectedID(position - 1);

                        // Only a change of channel stops the running PlayerService. Tapping the
                        // same channel again keeps the service and only reopens PlayerActivity.
                        if (!Core.getInstance().getPlayingSameChannel()) {
                            Intent serviceIntent = new Intent(mContext, PlayerService.class);
                            mContext.stopService(serviceIntent);
                            Core.getInstance().setPlayerServiceStarted(true);
                        }
                        // PlayerActivity gets the stream URI as data, plus the content ID, type,
                        // list index and name as extras.
                        Intent intent = new Intent(mContext, PlayerActivity.class)
                                .setData(Uri.parse(samplesList.get(position - 1).uri))
                                .putExtra("content_id", samplesList.get(position - 1).contentId)
                                .putExtra("content_type", samplesList.get(position - 1).type)
                                .putExtra("content_position", (position-1))
                                .putExtra("content_name", samplesList.get(position - 1).name);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            // The footer row at position size+1 keeps the layout of the banner but uses a
            // different background and text.
            holder.itemView.setClickable(true);
            holder.channelCardRelativeLayout.setBackgroundResource(R.drawable.action_bar_oval_shape);
            holder.cityName.setVisibility(View.INVISIBLE);
            holder.playingPhoto.setVisibility(View.INVISIBLE);
            holder.channelNumberRelativeLayout.setVisibility(View.INVISIBLE);
            holder.channelName.setVisibility(View.INVISIBLE);
            holder.deepLinkingDescription.setText("Tap here to listen Pashto radio stations from Pakistan.");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An implicit VIEW intent, so whichever installed app handles the URI opens
                    // the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://bnc.lt/m/6fPMtqmeKo"));
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private CardView channelCardView;
        private RelativeLayout channelCardRelativeLayout;
        private ImageView playingPhoto;
        private TextView cityName;
        private TextView channelName;
        private TextView songName;
        private RelativeLayout channelNumberRelativeLayout;
        private TextView channelNumber;
        private TextView deepLinkingDescription;

        public View itemView;
        public ChannelViewHolder(View view) {
            super(view);
            channelCardView = (CardView) view.findViewById(R.id.channel_card_view);
            channelCardRelativeLayout = (RelativeLayout) view.findViewById(R.id.channel_card_relative_layout);
            playingPhoto = (ImageView) view.findViewById(R.id.playing_photo);
            cityName = (TextView) view.findViewById(R.id.channel_city_text_view);
            channelName = (TextView) view.findViewById(R.id.channel_name);
            songName = (TextView) view.findViewById(R.id.song_name);
            channelNumberRelativeLayout = (RelativeLayout) view.findViewById(R.id.channel_number_relative_layout);
            channelNumber = (TextView) view.findViewById(R.id.channel_number);
            deepLinkingDescription = (TextView) view.findViewById(R.id.deep_linking_description);

            this.itemView = view;
        }
    }

    @Override
    public int getItemCount() {
        // Two rows more than the list: the banner at 0 and the footer at the end.
        return samplesList.size() + 2;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
