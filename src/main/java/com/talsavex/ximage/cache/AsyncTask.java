/*
 * Subclassing the platform AsyncTask only adds a second shared executor; the image worker in
 * ImageFetcher and HttpAsyncTask both extend this class.
 */
package com.talsavex.ximage.cache;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The platform AsyncTask with a two-thread executor for image and category loading, so those
 * tasks don't wait behind the page requests on THREAD_POOL_EXECUTOR.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    /**
     * Two fixed threads, created when the class loads; a task runs here only when passed to
     * executeOnExecutor with this executor.
     */
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
