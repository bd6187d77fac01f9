/*
 * Builds one ImageView page per URL. instantiateItem adds the view to the container and returns
 * that same view as the page key, which isViewFromObject compares by identity and destroyItem
 * removes. A cached file is decoded on the calling thread. Otherwise the ImageView and the same
 * 1-based number are handed to FMMOBNetworkClient.downloadImage.
 */
package com.rs.fmmob.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rs.fmmob.network.FMMOBNetworkClient;

import java.io.File;
import java.util.ArrayList;

/**
 * A page per screenshot URL. Page p's image is read from the appsImageDir cache as
 * "<appName>_<p + 1>.jpg" (index 0 is the icon's), or else downloaded, which caches it.
 */
public class ScreenshotsPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> urls;
    private String appName;

    public ScreenshotsPagerAdapter(Context context, ArrayList<String> urls, String appName) {
        this.mContext = context;
        this.urls = urls;
        this.appName = appName;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        File cached = new File(mContext.getDir("appsImageDir", Context.MODE_PRIVATE), appName + "_" + (position + 1) + ".jpg");
        if (cached.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(cached.getPath()));
        } else {
            // The number passed is position + 1, the same one the cache file name above uses, so a
            // later call for this page finds what the download stores.
            new FMMOBNetworkClient().downloadImage(urls.get(position), imageView, appName, position + 1);
        }
        // The pager shows only the views that instantiateItem adds, so the view is added before it
        // is returned.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
