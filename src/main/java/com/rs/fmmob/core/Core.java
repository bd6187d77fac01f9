package com.rs.fmmob.core;

import com.rs.fmmob.FMMOB;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * State shared by the screens: the selected channel (an index into Samples.MISCLIST, -1 until one
 * is chosen), the player flags, the favourites (station ids, kept in the app's shared preferences
 * so they outlive a restart) and the last search results (MISCLIST indexes).
 */
public class Core {
    private static final Core instance = new Core();

    private int channelSelectedID = -1;
    private boolean playerServiceStarted;
    private boolean playingSameChannel;
    private int totalChannelNumber;
    private JSONArray searchList = new JSONArray();

    public static Core getInstance() {
        return instance;
    }

    public int getChannelSelectedID() {
        return channelSelectedID;
    }

    public void setChannelSelectedID(int channelSelectedID) {
        this.channelSelectedID = channelSelectedID;
    }

    public boolean getPlayerServiceStarted() {
        return playerServiceStarted;
    }

    public void setPlayerServiceStarted(boolean playerServiceStarted) {
        this.playerServiceStarted = playerServiceStarted;
    }

    public boolean getPlayingSameChannel() {
        return playingSameChannel;
    }

    public void setPlayingSameChannel(boolean playingSameChannel) {
        this.playingSameChannel = playingSameChannel;
    }

    public void setTotalChannelNumber(int totalChannelNumber) {
        this.totalChannelNumber = totalChannelNumber;
    }

    /**
     * A copy read from the shared preferences: changes to it are kept only through
     * setFavoursList.
     */
    public JSONArray getFavoursList() {
        try {
            return new JSONArray(FMMOB.getSharedPreferences().getString("favoursList", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public void setFavoursList(JSONArray favoursList) {
        FMMOB.getEditor().putString("favoursList", favoursList.toString()).apply();
    }

    public void removeFromFavoursList(int position) {
        JSONArray favoursList = getFavoursList();
        favoursList.remove(position);
        setFavoursList(favoursList);
    }

    public void clearSearchList() {
        searchList = new JSONArray();
    }

    public void addToSearchList(int index) {
        searchList.put(index);
    }

    public JSONArray getSearchList() {
        return searchList;
    }
}
