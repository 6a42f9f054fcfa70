/*
 * Hosts the image grid as MainFragment in the content frame, with LeftListFragment and
 * RightListFragment in the left and right sliding menus. Both list fragments are given a reference
 * to the main fragment, whether they are created here or restored by tag. The home button toggles
 * the menu, and rotation reloads the grid and recomputes the menu offset from the current screen
 * width. checkCategories forwards to the left list fragment.
 */
package com.talsavex.ximage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.talsavex.ximage.provider.fragment.LeftListFragment;
import com.talsavex.ximage.provider.fragment.MainFragment;
import com.talsavex.ximage.provider.fragment.RightListFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Main activity showing the image grid, with sliding menus on the left and right.
 */
public class ImageGridActivity extends SlidingFragmentActivity{
	private static final String TAG_MAIN="fragmet_main";
	private static final String TAG_LEFT="fragment_left";
	private static final String TAG_RIGHT="fragment_right";
	private LeftListFragment mLeftListFragment;
	private RightListFragment mRightListFragment;
	private MainFragment mMainFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		// The menu offset is the screen width minus the slidingmenu_offset dimension, so a
		// 720px-wide screen with a 100px dimension gives 620.
		int behindOffset = (int) (((MyApplication)getApplication()).getScreenWidth() - getResources().getDimension(R.dimen.slidingmenu_offset));
		SlidingMenu sm=getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffset(behindOffset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setSecondaryMenu(R.layout.menu_frame_two);
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// One transaction collects every fragment that has to be added and is committed once all
		// three tag checks are done.
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		setContentView(R.layout.content_frame);
		// When the activity is recreated, fragments restored under these tags are kept instead of
		// being added again, and handed the restored main fragment.
		if(getSupportFragmentManager().findFragmentByTag(TAG_MAIN)==null){
			 mMainFragment = new MainFragment();
			 ft.replace(R.id.content_frame, mMainFragment, TAG_MAIN);
		}else{
			mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN);
		}
		if(getSupportFragmentManager().findFragmentByTag(TAG_LEFT)==null){
			mLeftListFragment = new LeftListFragment();
			// The main fragment is wired in before the list fragment is added, so the list has it
			// from the start.
			mLeftListFragment.setmMainFragment(mMainFragment);
			ft.replace(R.id.menu_frame, mLeftListFragment, TAG_LEFT);
		}else{
			mLeftListFragment = (LeftListFragment) getSupportFragmentManager().findFragmentByTag(TAG_LEFT);
			// A restored fragment is a new instance, so it is handed the main fragment again.
			mLeftListFragment.setmMainFragment(mMainFragment);
		}
		if(getSupportFragmentManager().findFragmentByTag(TAG_RIGHT)==null){
			mRightListFragment = new RightListFragment();
			mRightListFragment.setmMainFragment(mMainFragment);
			ft.replace(R.id.menu_frame_two, mRightListFragment, TAG_RIGHT);
		}else{
			mRightListFragment = (RightListFragment) getSupportFragmentManager().findFragmentByTag(TAG_RIGHT);
			mRightListFragment.setmMainFragment(mMainFragment);
		}
		ft.commit();
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bRet = true;
    	switch (item.getItemId()) {
		case android.R.id.home:
			// Opens or closes the sliding menu.
			toggle();
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
    	return bRet;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// Only landscape and portrait are handled; both reload the grid with the new width and
		// recompute the offset the same way as onCreate.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			mMainFragment.reloadGridView(((MyApplication)getApplication()).getScreenWidth());
			int behindOffset = (int) (((MyApplication)getApplication()).getScreenWidth() - getResources().getDimension(R.dimen.slidingmenu_offset));
			SlidingMenu sm=getSlidingMenu();
			sm.setBehindOffset(behindOffset);
		}else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			mMainFragment.reloadGridView(((MyApplication)getApplication()).getScreenWidth());
			int behindOffset = (int) (((MyApplication)getApplication()).getScreenWidth() - getResources().getDimension(R.dimen.slidingmenu_offset));
			SlidingMenu sm=getSlidingMenu();
			sm.setBehindOffset(behindOffset);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Relies on mLeftListFragment, which is only assigned in onCreate.
	 */
	public void checkCategories(){
		mLeftListFragment.checkCategories();
	}
}
