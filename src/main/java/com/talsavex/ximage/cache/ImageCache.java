/*
 * Stores images per URL at two levels: decoded bitmaps in an LRU memory cache whose budget is
 * counted in kilobytes, and a file path per URL in one directory. ImageFetcher checks memory
 * first, then asks for the disk path and does the downloading itself. This class never reads or
 * writes file contents.
 */
package com.talsavex.ximage.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.util.UUID;

/**
 * Bitmaps in memory (an LruCache sized in KB) and downloaded files in a disk folder under the
 * app's cache dir.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    public ImageCache(ImageCacheParams cacheParams) {
        mDiskCacheDir = cacheParams.diskCacheDir;
        // The result of mkdirs is not checked; an existing folder is left as it is.
        mDiskCacheDir.mkdirs();
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are sized in KB to match memCacheSize, e.g. 720x720 ARGB_8888 is
                // 2,073,600 bytes, counted as 2025. The floor of 1 stops a bitmap under 1 KB from
                // counting as free.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    /**
     * The file that holds the download of url; it exists once the image was fetched.
     */
    public File getDiskCacheFile(String url) {
        // nameUUIDFromBytes is deterministic (an MD5-based UUID), so the same url always maps to
        // the same file name, and no character of the url reaches the path.
        return new File(mDiskCacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static class ImageCacheParams {
        File diskCacheDir;
        /**
         * The default budget is 5 * 1024 KB, i.e. 5 MB, until setMemCacheSizePercent replaces it.
         */
        int memCacheSize = 5 * 1024;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * Gives the memory cache that share of the VM's memory.
         */
        public void setMemCacheSizePercent(float percent) {
            // The budget is in KB: with 0.25 and a 64 MB heap, 0.25 * 67108864 / 1024 = 16384.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
