package com.rs.fmmob.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rs.fmmob.Samples;
import com.rs.fmmob.core.Core;

/**
 * Favourites: a row per station id in Core's favourites, showing the name of the station at that
 * id's MISCIDLIST index.
 */
public class FavoursAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return Core.getInstance().getFavoursList().length();
    }

    @Override
    public Object getItem(int position) {
        return Core.getInstance().getFavoursList().optString(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Before the stations list is loaded no id is found, and the row stays empty.
        int channelID = Samples.MISCIDLIST.indexOf(getItem(position));
        ((TextView) convertView).setText(channelID < 0 ? null : Samples.MISCLIST.get(channelID).name);
        return convertView;
    }
}
