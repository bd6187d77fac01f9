/*
 * Fills a RecyclerView with continents from a JSON array stored under "continentsListJsonArray" in
 * shared preferences. The array is read only in the constructor, so later changes to that
 * preference appear only in a new adapter. Each row shows the entry's "name", and tapping it opens
 * AppsListActivity with "continentId" taken from the entry's integer "id", using a slide
 * transition. If an element cannot be read as an object, the exception skips the rest of the bind,
 * so that row stays blank and has no click listener.
 */
package com.rs.fmmob.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rs.fmmob.AppsListActivity;
import com.rs.fmmob.FMMOB;
import com.rs.fmmob.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContinentsListAdapter extends RecyclerView.Adapter<ContinentsListAdapter.ContinentsListViewHolder> {

    private ViewGroup parentView;

    private Context mContext;
    private JSONArray continentsJsonArray;

    public ContinentsListAdapter(Context context) {
        this.mContext = context;
        // The "[]" default gives an empty list when the key has never been stored.
        String jsonString = FMMOB.getSharedPreferences().getString("continentsListJsonArray", "[]");
        try {
            continentsJsonArray = new JSONArray(jsonString);
        } catch(Exception e) {
            e.printStackTrace();
            // Text that is not a valid JSON array also results in an empty list instead of a
            // crash.
            continentsJsonArray = new JSONArray();
        }
    }

    @Override
    public ContinentsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View continentsListCardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.continents_list_card_view, parent, false);

        ContinentsListViewHolder continentsListViewHolder = new ContinentsListViewHolder(continentsListCardView);
        parentView = parent;
        return continentsListViewHolder;
    }

    public static class ContinentsListViewHolder extends RecyclerView.ViewHolder {
        private CardView continentsListCardView;

        public TextView continentNameTextView;

        public View itemView;
        public ContinentsListViewHolder(View view) {
            super(view);
            continentsListCardView = (CardView) view.findViewById(R.id.continents_list_card_view);
            continentNameTextView = (TextView) view.findViewById(R.id.continent_name_text_view);

            this.itemView = view;
        }
    }

    @Override
    public int getItemCount() {
        return continentsJsonArray.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(final ContinentsListAdapter.ContinentsListViewHolder holder, final int position) {
        // Marking the holder non-recyclable means each bind works on a holder that is not reused
        // later.
        holder.setIsRecyclable(false);
        if(continentsJsonArray != null) {
            try {
                // getJSONObject throws when the element is not an object; the outer catch then
                // leaves this row unbound.
                JSONObject continentsListJsonObject = continentsJsonArray.getJSONObject(position);
                if(continentsListJsonObject.has("name") && !continentsListJsonObject.isNull("name")) {
                    holder.continentNameTextView.setText(continentsListJsonObject.getString("name"));
                }

                holder.itemView.setClickable(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The entry is read again at tap time using the captured position. A
                            // missing or non-integer "id" throws, and the catch leaves the tap
                            // with no effect.
                            JSONObject continentsListJsonObject = continentsJsonArray.getJSONObject(position);
                            Intent intent = new Intent(mContext, AppsListActivity.class)
                                    .putExtra("continentId", continentsListJsonObject.getInt("id"));
                            // startActivity runs before the cast below, so if mContext is not an
                            // AppCompatActivity, the catch only loses the slide animation.
                            mContext.startActivity(intent);
                            ((AppCompatActivity) mContext).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
