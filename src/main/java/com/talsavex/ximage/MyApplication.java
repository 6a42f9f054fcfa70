/*
 * Sets up process-wide values when the application starts: display density, a wallpaper size, a
 * language code from the locale and a shared preferences file, all kept in static fields. It also
 * builds two ImageFetchers on first request and reuses them afterwards. The thumbnail fetcher and
 * the full-image fetcher each get their own cache subdirectory and a quarter-size memory cache.
 */
package com.talsavex.ximage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.talsavex.ximage.cache.ImageCache;
import com.talsavex.ximage.cache.ImageFetcher;

import java.util.Locale;

public class MyApplication extends Application {
	/**
	 * These statics stay at zero or null until onCreate has run.
	 */
	public static float SCREEN_DENSITY;
	public static int WALLPAPER_WIDTH;
	public static int WALLPAPER_HEIGHT;
	public static int LANGUAGE_CODE;
	public static SharedPreferences cachePref;
	private static final String IMAGE_CACHE_THUMB_DIR = ".thumbs";
	private static final String IMAGE_CACHE_FULL_DIR = ".full";
	private ImageFetcher mThumbnailImageFetcher;
	private ImageFetcher mFullImageFetcher;
	
	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		SCREEN_DENSITY = displayMetrics.density;
		// Twice the screen width by the screen height, so a 720x1280 display gives 1440x1280.
		WALLPAPER_WIDTH=screenWidth*2;
		WALLPAPER_HEIGHT=screenHeight;
		Locale locale=getResources().getConfiguration().locale;
		// Locale.equals compares language and country, so only exact zh_CN, zh_TW and ja_JP
		// matches get 2, 3 and 1; any other locale gets 0.
		if(locale.equals(Locale.CHINA))LANGUAGE_CODE=2;
		else if(locale.equals(Locale.TAIWAN))LANGUAGE_CODE=3;
		else if(locale.equals(Locale.JAPAN))LANGUAGE_CODE=1;
		else LANGUAGE_CODE=0;
		cachePref = getApplicationContext().getSharedPreferences("ximage_cache", Context.MODE_PRIVATE);
	}
	
	/**
     * Get the thumb picture ImageFetcher.
     */
    public ImageFetcher getThumbnailImageFetcher(){
    	if(mThumbnailImageFetcher==null){
    		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_THUMB_DIR);
            // Set memory cache to 25% of apk memory
            cacheParams.setMemCacheSizePercent(0.25f);
    		// The thumbnail fetcher is sized by both screen dimensions as read at the moment of
    		// its first creation.
    		mThumbnailImageFetcher=new ImageFetcher(getApplicationContext(), getScreenWidth(), getScreenHeight());
    		mThumbnailImageFetcher.addImageCache(cacheParams);
    	}
    	return mThumbnailImageFetcher;
    }
    
	/**
     * Get the full picture ImageFetcher for image detail activity.
     */
    public ImageFetcher getFullImageFetcher(){
    	if(mFullImageFetcher==null){
    		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getApplicationContext(), IMAGE_CACHE_FULL_DIR);
            // Set memory cache to 25% of apk memory
            cacheParams.setMemCacheSizePercent(0.25f);
            // The full fetcher takes one size, the shorter side, so a 720x1280 screen gives 720.
            int shorterSide=Math.min(getScreenWidth(), getScreenHeight());
    		mFullImageFetcher=new ImageFetcher(getApplicationContext(), shorterSide);
    		mFullImageFetcher.addImageCache(cacheParams);
    	}
    	return mFullImageFetcher;
    }
	
	/**
     * Convert the int number to scaled int number. 
     * @param size
     */
    public final static int getScaledSize(int size){
    	// Adding 0.5 before truncating rounds to the nearest pixel for positive sizes, so 10 at
    	// density 1.5 becomes 15.5 and then 15.
    	return (int) (size * SCREEN_DENSITY + 0.5);
    }
    
    /**
     * Reads the display metrics on every call, so after rotation it returns the new width, unlike
     * the values cached in onCreate.
     */
    public int getScreenWidth(){
    	return getResources().getDisplayMetrics().widthPixels;
    }
    
    public int getScreenHeight(){
    	return getResources().getDisplayMetrics().heightPixels;
    }
	
	/**
	 * Only passes the call to the superclass, without releasing either fetcher.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
