/*
 * Stand-in for the SlidingMenu library's activity, which no registry serves: an ActionBarSherlock
 * activity whose window holds a SlidingMenu, with the layout of setContentView as its content.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Made first, since fragments restored by super.onCreate ask for it.
		mSlidingMenu = new SlidingMenu(this);
		super.onCreate(savedInstanceState);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only the int form goes into the SlidingMenu here; the library also routes
		// setContentView(View).
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
