/*
 * Fills a RecyclerView with app entries from a JSON array stored under "appsListJsonArray" in
 * shared preferences; the array is read once in the constructor. Each row shows the entry's "name"
 * and a flag image. The image is read from a private directory, and when it cannot be read,
 * FMMOBNetworkClient is asked to download it. Tapping a row opens AppDetailsActivity with the
 * entry's integer "id". The field appNameString carries the last bound name from onBindViewHolder
 * into loadImageFromStorage, so a row without a name reuses the previous row's name for its image
 * file.
 */
package com.rs.fmmob.adapter;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rs.fmmob.AppDetailsActivity;
import com.rs.fmmob.FMMOB;
import com.rs.fmmob.R;
import com.rs.fmmob.network.FMMOBNetworkClient;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.AppsListViewHolder>{

    private ViewGroup parentView;

    private Context mContext;
    private JSONArray appsJsonArray;
    /**
     * Shared between binds: it keeps the last non-null name seen and is never cleared. It names
     * the cached image file.
     */
    private String appNameString;
    public AppsListAdapter(Context context) {
        this.mContext = context;
        // The "[]" default gives an empty list when the key is absent; text that is not a valid
        // array is replaced by an empty array in the catch.
        String jsonString = FMMOB.getSharedPreferences().getString("appsListJsonArray", "[]");
        try {
            appsJsonArray = new JSONArray(jsonString);
        } catch(Exception e) {
            e.printStackTrace();
            appsJsonArray = new JSONArray();
        }
    }

    @Override
    public AppsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View appsListCardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.apps_list_card_view, parent, false);

        AppsListViewHolder appsListViewHolder = new AppsListViewHolder(appsListCardView);
        parentView = parent;
        return appsListViewHolder;
    }

    public static class AppsListViewHolder extends RecyclerView.ViewHolder {
        private CardView appsListCardView;

        public TextView appNameTextView;
        public ImageView flagImageView;

        public View itemView;
        public AppsListViewHolder(View view) {
            super(view);
            appsListCardView = (CardView) view.findViewById(R.id.apps_list_card_view);
            appNameTextView = (TextView) view.findViewById(R.id.app_name_text_view);
            flagImageView = (ImageView) view.findViewById(R.id.apps_list_flag_image_view);

            this.itemView = view;
        }
    }

    @Override
    public int getItemCount() {
        return appsJsonArray.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(final AppsListAdapter.AppsListViewHolder holder, final int position) {
        // Marking the holder non-recyclable means each bind works on a holder that is not reused
        // later.
        holder.setIsRecyclable(false);
        if(appsJsonArray != null) {
            try {
                JSONObject appsListJsonObject = appsJsonArray.getJSONObject(position);
                if(appsListJsonObject.has("name") && !appsListJsonObject.isNull("name")) {
                    holder.appNameTextView.setText(appsListJsonObject.getString("name"));
                    appNameString = appsListJsonObject.getString("name");
                }
                if(appsListJsonObject.has("flag") && !appsListJsonObject.isNull("flag") && appNameString != null) {
                    // The flag is read from the cache, or fetched, only once some name has been
                    // seen. The image is keyed by that name.
                    loadImageFromStorage(appsListJsonObject.getString("flag"), holder.flagImageView, 1000);
                }

                holder.itemView.setClickable(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The entry is read again at tap time using the captured position. If
                            // "id" is missing or not an integer, getInt throws, the catch logs it
                            // and the tap does nothing.
                            JSONObject appsListJsonObject = appsJsonArray.getJSONObject(position);
                            Intent intent = new Intent(mContext, AppDetailsActivity.class)
                                    .putExtra("appId", appsListJsonObject.getInt("id"));
                            // startActivity runs before the cast, so if mContext is not an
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

    /**
     * The position argument is only part of the file name. The shown call always passes 1000, so
     * the name "Kabul" maps to "Kabul_1000.jpg" inside the private "appsImageDir" directory.
     */
    private void loadImageFromStorage(String path, ImageView flagImageView, int position){

        try {
            ContextWrapper cw = new ContextWrapper(FMMOB.getContext());
            File directory = cw.getDir("appsImageDir", Context.MODE_PRIVATE);
            String imageName = appNameString+"_"+position+".jpg";
            File mypath = new File(directory.getAbsolutePath(), imageName);
            // A missing file throws FileNotFoundException here, which sends control to the
            // download in the catch block.
            FileInputStream fileInputStream = new FileInputStream(mypath);
            flagImageView.setImageBitmap(BitmapFactory.decodeStream(fileInputStream));
            fileInputStream.close();
            Log.v("json", "Come from storage");
        } catch (Exception e){
            e.printStackTrace();
            // The download receives the same name and number that were used for the lookup, so the
            // lookup and the download share one key.
            new FMMOBNetworkClient().downloadImage(path, flagImageView, appNameString, position);
        }
    }
}
