/*
 * Shows full-size versions of the images in MainFragment.imageList as pages of a ViewPager,
 * opening at the position passed in EXTRA_IMAGE, with an ad banner pinned to the bottom of the
 * frame. On Honeycomb and later the pager starts in low-profile mode; onClick toggles that mode,
 * and a visibility listener hides or shows the action bar to match. The wallpaper menu item
 * fetches the current page's full image on a pool thread through the application's shared
 * full-image fetcher and applies it. On success it saves a JPEG copy to external storage on
 * another thread and jumps to the home screen. onResume and onPause clear and set that fetcher's
 * exit-early flag, so its state follows this screen.
 */
package com.talsavex.ximage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.talsavex.ximage.cache.AsyncTask;
import com.talsavex.ximage.cache.ImageCache;
import com.talsavex.ximage.cache.Utils;
import com.talsavex.ximage.model.Image;
import com.talsavex.ximage.provider.fragment.ImageDetailFragment;
import com.talsavex.ximage.provider.fragment.MainFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail activity. Contains a ViewPager that scrolls between
 * Fragments which contain larger versions of the images found in {@link MainFragment}.
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {

    public static final String EXTRA_IMAGE = "extra_image";

    private ImagePagerAdapter mAdapter;
    private ViewPager mPager;
    private AdView mAdView;
    /**
     * Set while a wallpaper task is running so further taps are ignored until onPostExecute clears
     * it.
     */
    protected boolean wallpaperSetting;
    /**
     * Private snapshot of the grid's image list; the adapter's count and pages and the wallpaper
     * lookup all read this copy.
     */
    private List<Image> imageList;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        // Create an ad.  
        mAdView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        FrameLayout frame=(FrameLayout)this.findViewById(R.id.detail_content);
        frame.addView(mAdView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Initiate a generic request.  
        mAdView.loadAd(new AdRequest());
        
        // Copying the items means later changes to MainFragment.imageList do not alter the count
        // this adapter has already reported to the pager.
        imageList=new ArrayList<Image>(0);
        imageList.addAll(MainFragment.imageList);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Keeps up to two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);

        // Set up activity to go full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Enable some additional newer visibility and ActionBar features to create a more
        // immersive photo viewing experience
        if (Utils.hasHoneycomb()) {
            final ActionBar actionBar = getActionBar();

            // Hide title text and set home as up
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            
            // Low-profile mode can also be left by the system, so the action bar follows the
            // reported flags rather than onClick.
            mPager.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @SuppressLint("InlinedApi")
						@Override
                        public void onSystemUiVisibilityChange(int vis) {
                            // Keep the action bar in step with low-profile mode.
                            if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                                // Low profile mode on, so hide the action bar.
                                actionBar.hide();
                            } else {
                                // Low profile mode off, so show the action bar.
                                actionBar.show();
                            }
                        }
                    });

            // Start low profile mode and hide ActionBar
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            actionBar.hide();
        }

        // Set the current item based on the extra passed in to this activity
        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        // -1 is the default when the extra is absent, in which case the pager stays on page 0.
        if (extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
        }
    }

    @Override
    public void onResume() {
        // The full-image fetcher is shared through the application, so its exit-early flag is
        // cleared while this screen is in front.
        super.onResume();
        ((MyApplication)getApplication()).getFullImageFetcher().setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MyApplication)getApplication()).getFullImageFetcher().setExitTasksEarly(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad banner created in onCreate.
        mAdView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()) {
        // The home button acts as up and simply closes this screen.
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_set_wallpaper:
        	setWallpaper();
            break;
        default:
            bRet = super.onOptionsItemSelected(item);
        	break;
        }
    	return bRet;
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/**
	 * The image is taken from the page showing at the time of the tap, and its full URL is passed
	 * to the task as params[0].
	 */
	private void setWallpaper(){
		if(!wallpaperSetting){
			Toast.makeText(getApplicationContext(), R.string.wallpaper_setting, Toast.LENGTH_SHORT).show();
			wallpaperSetting=true;
			final Image image=imageList.get(mPager.getCurrentItem());
			new AsyncTask<Object, Void, Bitmap>(){
	
				@Override
				protected Bitmap doInBackground(Object... params) {
					String url=(String)params[0];
					// Returns null from the task when no bitmap is fetched or when applying it
					// throws IOException, and both cases lead to the failure toast.
					Bitmap bmp=((MyApplication)getApplication()).getFullImageFetcher().getWallpaperBitmap(url);
					if(bmp!=null){
						try {
							WallpaperManager manager=WallpaperManager.getInstance(getApplicationContext());
							manager.setBitmap(bmp);
							return bmp;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return null;
				}
	
				@Override
				protected void onPostExecute(final Bitmap bmp) {
					super.onPostExecute(bmp);
					// Cleared before the result is checked, so a failed attempt can be retried at
					// once.
					wallpaperSetting=false;
					if(bmp!=null){
						Toast.makeText(getApplicationContext(), R.string.wallpaper_set_succeed, Toast.LENGTH_SHORT).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The bitmap is recycled only after the copy has been written, so
								// it must not be used after this thread starts.
								saveWallpaper(bmp);
								bmp.recycle();
							}
						}).start();
						// On success the user is sent to the home screen to see the new wallpaper.
						Intent startMain = new Intent(Intent.ACTION_MAIN);
		                startMain.addCategory(Intent.CATEGORY_HOME);
		                startActivity(startMain);
					}else{
						Toast.makeText(getApplicationContext(), R.string.wallpaper_set_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image.getFullURL());
		}
	}
	
    /**
     * Writes the bitmap as a quality-100 JPEG named after the current millisecond time into
     * DCIM/XIMAGE on external storage. It then broadcasts a media-scan request for the new file.
     * Nothing is written when storage is neither mounted nor built in, and write errors are only
     * printed.
     */
    protected void saveWallpaper(Bitmap bmp) {
    	Bitmap savedBmp=Bitmap.createBitmap(bmp);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !ImageCache.isExternalStorageRemovable()) {
            File path = Environment.getExternalStorageDirectory();
            if(path!=null){
            	String dirPath=path.getPath()+"/DCIM/XIMAGE";
            	File file=new File(dirPath);
            	if(!file.exists()){
            		file.mkdirs();
            	}            	
    	        OutputStream stream = null;  
                File photo = new File(dirPath, System.currentTimeMillis()+".jpg");   
                try {  
                    stream = new FileOutputStream(photo);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();  
                    Uri uri = Uri.fromFile(photo);  
                    Intent intent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);  
                    sendBroadcast(intent);
                } catch (FileNotFoundException e) {  
                    e.printStackTrace();
                } catch (IOException e) {  
                	e.printStackTrace();
                } finally{          
                    if (savedBmp != null) {  
                        savedBmp.recycle();  
                    }  
                    // The stream is closed in finally so it is released even when compressing or
                    // flushing throws.
                    if (stream != null) {  
                        try {  
                            stream.close();  
                        } catch (IOException e) {  
                            e.printStackTrace();
                        }  
                    }  
                }
            }
        }
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        // Flips between low-profile mode and a visibility of 0; the listener set in onCreate then
        // shows or hides the action bar.
        final int vis = mPager.getSystemUiVisibility();
        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            mPager.setSystemUiVisibility(0);
        } else {
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * The main adapter that backs the ViewPager. A subclass of FragmentStatePagerAdapter
     * as there could be a large number of items in the ViewPager and we don't want to
     * retain them all in memory at once but create/destroy them on the fly.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        /**
         * Each page is a new fragment built from the full-size URL at that position in the
         * snapshot list.
         */
        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(imageList.get(position).getFullURL());
        }
    }
}
