/*
 * Posts a JSON string to the "apps" API URL and passes the reply text to a callback. The dialog is
 * shown on the UI thread in onPreExecute, the blocking request runs on a worker thread in
 * doInBackground through the inner HttpHandler, and onPostExecute hides the dialog and calls
 * fmmobCallback.run on the UI thread. When the request fails the callback gets "{}" instead of
 * null.
 */
package com.rs.fmmob.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rs.fmmob.FMMOB;
import com.rs.fmmob.core.FMMOBCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GetAppsListClient extends AsyncTask<String, Void, String> {
    private Context context;
    private FMMOBCallback fmmobCallback;
    private String inputString;

    /**
     * Spinner shown for the whole request; setCancelable(false) keeps the back button from closing
     * it, so the dismissal in onPostExecute is what removes it.
     */
    private ProgressDialog mProgressDialog;
    public GetAppsListClient(Context context, FMMOBCallback fmmobCallback) {
        this.context = context;
        this.fmmobCallback = fmmobCallback;
    }

    @Override
    protected void onPreExecute() {
        // Showing progress dialog before sending http request
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    protected String doInBackground(String... datas) {
        inputString = datas[0];
        try {
            Thread.sleep(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHandler httpHandler = new HttpHandler();
        return httpHandler.postJsonStringToServer(inputString);
    }

    protected void onPostExecute(String result) {
        try {
            // A failure while dismissing, e.g. a window already removed, is printed and ignored so
            // the callback still receives the result.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fmmobCallback.run(result);

    }

    private class HttpHandler {

        public String postJsonStringToServer(String jsonStringInput) {
            // Stays the result if anything below throws, such as a network error or a malformed
            // URL.
            String result = "{}";
            try {
                String url = FMMOB.getApiUrl("apps");
                Log.e("json", "Using URL: " + url);
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(JSON, jsonStringInput);
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                // Reads the body as UTF-8 one char at a time into the builder until end of stream;
                // the status code is not consulted, so any body the server sends becomes the
                // result.
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));
                int i = 0;
                StringBuilder responseStr = new StringBuilder();
                while ((i = streamReader.read()) != -1) {
                    responseStr.append((char) i);
                }
                result = responseStr.toString();
                // Reached only after the whole body has been read; an exception earlier skips it
                // and jumps to the catch.
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
