/*
 * Turns an image URL into a downsampled bitmap, either for an ImageView or for the wallpaper.
 * loadImage checks the memory cache on the calling thread and otherwise queues a BitmapWorkerTask.
 * That task waits out a pause and drops stale requests, then fetchBitmap reuses or downloads the
 * disk file and decodes it. The bitmap is cached and shown only if the view still carries the same
 * tag. mPauseWork and mExitTasksEarly are shared between the UI thread and the workers, and
 * addImageCache must run before any load because mImageCache starts null.
 */
package com.talsavex.ximage.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.talsavex.ximage.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from their URLs into ImageViews: from the memory cache at once, else on
 * DUAL_THREAD_EXECUTOR from the disk cache or the network, sampled down to the fetcher's size.
 */
public class ImageFetcher {

    private int mImageWidth;
    private int mImageHeight;
    private ImageCache mImageCache;
    /**
     * Volatile because the UI thread sets it while workers read it outside any lock.
     */
    private volatile boolean mExitTasksEarly = false;
    /**
     * Guarded by mPauseWorkLock; workers wait on that lock while it is true.
     */
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    /**
     * The context is not kept; the sizes are the bounds a thumbnail is decoded within.
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public ImageFetcher(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    /**
     * Must run before loadImage or getWallpaperBitmap, which both dereference mImageCache.
     */
    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    /**
     * Workers read the size in doInBackground, so a change also affects tasks already queued but
     * not yet started.
     */
    public void setImageSize(int size) {
        mImageWidth = size;
        mImageHeight = size;
    }

    /**
     * Shows the image of url in imageView. The view is tagged with the url, so a recycled view
     * that was handed another url meanwhile doesn't get this image.
     */
    public void loadImage(String url, ImageView imageView) {
        // The tag is set first so that an earlier task for this recycled view sees the new url and
        // discards its result.
        imageView.setTag(url);
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Two loads of one url start two tasks; the per-thread part files in download keep
            // their writes apart.
            new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
        }
    }

    /**
     * The full image of url decoded at most at the wallpaper's size, or null when it can't be
     * had. Call it from a worker thread.
     */
    public Bitmap getWallpaperBitmap(String url) {
        // Bypasses the memory cache and the pause lock; the bitmap is neither cached nor tied to
        // any view.
        return fetchBitmap(url, MyApplication.WALLPAPER_WIDTH, MyApplication.WALLPAPER_HEIGHT);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Holds the loading tasks while true (during a fling), and releases them when false.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                // notifyAll wakes every waiting worker, and each one rechecks mPauseWork in its
                // loop.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    private Bitmap fetchBitmap(String url, int width, int height) {
        File file = mImageCache.getDiskCacheFile(url);
        // An existing file is taken as complete; in this code files appear under this name only
        // through the rename at the end of download.
        if (!file.exists() && !download(url, file)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Halves the image until it fits, so 1600x1200 into 720x720 is decoded at 400x300.
        options.inSampleSize = 1;
        // If the bounds decode fails, outWidth and outHeight are -1, so the loop ends at once with
        // inSampleSize 1.
        while (options.outWidth / options.inSampleSize > width
                || options.outHeight / options.inSampleSize > height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static boolean download(String url, File file) {
        // Each thread writes its own part file, so two downloads of one url don't mix.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId());
        HttpURLConnection connection = null;
        try {
            // Honours the http.proxyHost and http.proxyPort system properties, which the tests use
            // to redirect every request.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 counts as failure, and no part file has been created yet.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
            }
            // The rename puts the complete file under its final name in one step, so the exists
            // check in fetchBitmap never sees a half-written download; a failed rename reports
            // false.
            return part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mUrl;
        private final ImageView mImageView;

        BitmapWorkerTask(String url, ImageView imageView) {
            mUrl = url;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                // A loop rather than one wait, so a quick re-pause sends the worker back to sleep;
                // isCancelled lets a cancelled task stop waiting once it is woken.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt, as from cancel(true), ends the task with no bitmap.
                        return null;
                    }
                }
            }
            // Checked after the wait so a view recycled during a fling does not cost a download.
            if (mExitTasksEarly || !mUrl.equals(mImageView.getTag())) {
                return null;
            }
            Bitmap bitmap = fetchBitmap(mUrl, mImageWidth, mImageHeight);
            if (bitmap != null) {
                // Cached even if the view has moved on, so a later request for this url hits
                // memory.
                mImageCache.addBitmapToCache(mUrl, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Checked again on the UI thread, because the tag or the exit flag may have changed
            // since doInBackground.
            if (bitmap != null && !mExitTasksEarly && mUrl.equals(mImageView.getTag())) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
