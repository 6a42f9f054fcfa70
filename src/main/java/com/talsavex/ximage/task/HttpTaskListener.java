package com.talsavex.ximage.task;

/**
 * What an HttpAsyncTask asks for and reports to.
 */
public interface HttpTaskListener {

    /** The URL to request. */
    String generateURL();

    /** The reply's data text, on the worker thread. */
    void onReceivedData(String data);

    /** On the UI thread; result is null when the reply is no {"code", "data"} object. */
    void onTaskCompleted(Result result);

    /** On the UI thread when the request failed: the HTTP status, or -1 with no answer. */
    void onTaskError(int code);
}
