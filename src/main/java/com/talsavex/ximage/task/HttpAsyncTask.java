/*
 * Runs one GET for the URL its listener generates, parses the JSON reply into a Result on the
 * worker thread, and reports back on the UI thread. mErrorCode carries a failure from
 * doInBackground to onPostExecute. A value of 0 means a 200 arrived, so the listener gets
 * onTaskCompleted, with a null Result when the body is not the expected JSON. The listener must be
 * set before execute, and the params are ignored.
 */
package com.talsavex.ximage.task;

import android.content.Context;

import com.talsavex.ximage.cache.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs the listener's URL and reads the reply {"code": n, "data": [...]}.
 */
public class HttpAsyncTask extends AsyncTask<Integer, Void, Result> {

    private HttpTaskListener mListener;
    private int mErrorCode;

    /**
     * The context is not kept.
     */
    public HttpAsyncTask(Context context) {
    }

    public void setHttpTaskListener(HttpTaskListener listener) {
        mListener = listener;
    }

    @Override
    protected Result doInBackground(Integer... params) {
        String body;
        HttpURLConnection connection = null;
        try {
            // The listener is consulted on the worker thread, so generateURL must not touch views.
            connection = (HttpURLConnection) new URL(mListener.generateURL()).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                mErrorCode = status;
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // -1 marks no HTTP answer at all: a failed connect, a timeout or a read error.
            mErrorCode = -1;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        try {
            JSONObject json = new JSONObject(body);
            Result result = new Result();
            result.code = json.getInt("code");
            // data is kept as JSON text; a missing key or a wrong type throws and gives a null
            // result.
            result.data = json.getJSONArray("data").toString();
            // Called on the worker thread, before onPostExecute runs.
            mListener.onReceivedData(result.data);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Non-zero only after a failed request; a JSON failure leaves it at 0 and reaches
        // onTaskCompleted with null.
        if (mErrorCode != 0) {
            mListener.onTaskError(mErrorCode);
        } else {
            mListener.onTaskCompleted(result);
        }
    }
}
