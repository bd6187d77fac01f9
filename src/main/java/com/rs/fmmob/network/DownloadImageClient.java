/*
 * Downloads an image on a background thread, shows it in the given ImageView and saves a JPEG copy
 * in the app's private "appsImageDir" directory. decodeBitmap reads the URL twice: the first pass
 * reads only the image bounds, the second decodes pixels shrunk by a power-of-two factor aimed at
 * roughly 270 by 270. onPostExecute runs on the UI thread, sets the bitmap and writes a file named
 * from the app name and position; a null result leaves both the view and storage untouched.
 */
package com.rs.fmmob.network;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.rs.fmmob.FMMOB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageClient extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    private int position;
    private String appNameString;
    private String imageURLString;

    public DownloadImageClient(ImageView bmImage, String appNameStr, int pos) {
        this.bmImage = bmImage;
        appNameString = appNameStr;
        position = pos;
    }

    /**
     * Only urls[0] is used; a failure to open the URL is logged here, while decodeBitmap catches
     * its own errors and returns null.
     */
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        imageURLString = urls[0];
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            bitmap = decodeBitmap(urldisplay);
            in.close();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            bmImage.setImageBitmap(result);
            try {
                String fPath = saveToInternalStorage(result);
                Log.v("json", fPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap decodeBitmap(String urldisplay) {
        try {
            InputStream in = new URL(urldisplay).openStream();
            // decode the URL to a bitmap, scaling down to the specified sizes.
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);
            in.close();

            final int width = 270;
            final int height = 270;
            int inSampleSize = 1;
            // Doubles the factor while both halved sizes still exceed 270; e.g. 1200 by 900: 600
            // and 450 pass so 2, then 300 passes but 225 fails, so it stops at 2 and decodes 600
            // by 450. If the bounds pass failed, outWidth is -1 and the factor stays 1.
            while (opts.outWidth / inSampleSize / 2 > width
                    && opts.outHeight / inSampleSize / 2 > height) {
                inSampleSize *= 2;
            }

            // The first stream was consumed by the bounds pass, so a new connection is opened for
            // the real decode.
            final InputStream dataIS = new URL(urldisplay).openStream();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(dataIS, null, options);
            dataIS.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String saveToInternalStorage(Bitmap bitmapImage) throws Exception {
        ContextWrapper cw = new ContextWrapper(FMMOB.getContext());
        File directory = cw.getDir("appsImageDir", Context.MODE_PRIVATE);
        // One file per name and position, so a later download for the same pair overwrites it;
        // e.g. "app" at position 4 gives app_4.jpg.
        String fileName = appNameString + "_" + position + ".jpg";
        File mypath = new File(directory, fileName);
        FileOutputStream fos = null;
        fos = new FileOutputStream(mypath);
        // Use the compress method on the BitMap object to write image to the OutputStream
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
        // Returns the directory path, not the file path; onPostExecute only logs it.
        return directory.getAbsolutePath();
    }
}
