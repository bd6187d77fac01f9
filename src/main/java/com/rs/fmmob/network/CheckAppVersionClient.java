package com.rs.fmmob.network;

import android.content.Context;
import android.os.AsyncTask;

import com.rs.fmmob.FMMOB;
import com.rs.fmmob.core.FMMOBCallback;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON string to the version endpoint and hands the response body to the callback; "{}"
 * when the request fails. Unlike the other clients it shows no spinner, so the context is unused.
 */
public class CheckAppVersionClient extends AsyncTask<String, Void, String> {
    private FMMOBCallback fmmobCallback;

    public CheckAppVersionClient(Context context, FMMOBCallback fmmobCallback) {
        this.fmmobCallback = fmmobCallback;
    }

    protected String doInBackground(String... datas) {
        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), datas[0]);
            Request request = new Request.Builder().url(FMMOB.getApiUrl("version")).post(body).build();
            Response response = new OkHttpClient().newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    protected void onPostExecute(String result) {
        fmmobCallback.run(result);
    }
}
