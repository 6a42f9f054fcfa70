/*
 * Lists the settings_options strings and forwards the clicked position to
 * MainFragment.switchSettings.
 */
package com.talsavex.ximage.provider.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talsavex.ximage.R;

/**
 * Side menu with the settings options; choosing one hands its position to MainFragment.
 */
public class RightListFragment extends ListFragment {

	/**
	 * Must be set through setmMainFragment before any item can be clicked.
	 */
	private MainFragment mMainFragment;

	public void setmMainFragment(MainFragment mMainFragment) {
		this.mMainFragment = mMainFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here because it needs the activity as its context.
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.settings_options)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// No header is added, so the position is the index into settings_options.
		mMainFragment.switchSettings(position);
	}
}
