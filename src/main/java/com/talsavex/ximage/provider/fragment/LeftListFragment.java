/*
 * Shows the side menu of wallpaper categories: a first dice row for random wallpapers, then one
 * row per category. The list is first filled from the JSON cached under "categories" in
 * MyApplication.cachePref, and then a network request refreshes it. onReceivedData rewrites the
 * cache and onTaskCompleted rebuilds the adapter. Taps are passed to the MainFragment given
 * through setmMainFragment, which must be set before the user can click a row.
 */
package com.talsavex.ximage.provider.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsavex.ximage.MyApplication;
import com.talsavex.ximage.R;
import com.talsavex.ximage.cache.Utils;
import com.talsavex.ximage.model.Category;
import com.talsavex.ximage.task.HttpAsyncTask;
import com.talsavex.ximage.task.HttpTaskListener;
import com.talsavex.ximage.task.Result;

import java.util.List;

public class LeftListFragment extends ListFragment implements HttpTaskListener {

	CategoryAdapter adapter;
	List<Category> mCategories;
	SharedPreferences categoryPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A 20-unit spacer is added as a list header, which shifts every adapter item one list
		// position down; onListItemClick makes up for this offset.
		ListView view = (ListView) inflater.inflate(R.layout.list, null);
		View fakeView = new View(getActivity());
		fakeView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				MyApplication.getScaledSize(20)));
		view.addHeaderView(fakeView);
		view.setBackgroundColor(Color.DKGRAY);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new CategoryAdapter(getActivity());

		String categoriesJsonData = MyApplication.cachePref.getString(
				"categories", null);
		mCategories = Category.parseFromJsonArray(categoriesJsonData);
		// An empty Category goes in first as the dice row; getView recognises it by adapter
		// position 0, not by its content.
		adapter.add(new Category());
		// ArrayAdapter.addAll exists only from Honeycomb onward, so older platforms add the items
		// one at a time.
		if (Utils.hasHoneycomb()) {
			adapter.addAll(mCategories);
		} else {
			for (Category item : mCategories) {
				adapter.add(item);
			}
		}
		setListAdapter(adapter);

		requestCategories();
	}

	private void requestCategories() {
		// request category
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setHttpTaskListener(this);
		task.executeOnExecutor(HttpAsyncTask.DUAL_THREAD_EXECUTOR, 0);
	}

	/**
	 * Sends a new request only when the cached data gave no categories; mCategories is filled from
	 * the cache in onActivityCreated.
	 */
	public void checkCategories() {
		if (mCategories != null && mCategories.size() == 0) {
			requestCategories();
		}
	}

	public class CategoryAdapter extends ArrayAdapter<Category> {

		public CategoryAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row_category, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			// Clearing the icon first keeps a recycled row from showing the previous row's cover
			// while the new one loads.
			icon.setImageDrawable(null);
			if (position == 0) {
				icon.setImageResource(R.drawable.ic_dice);
				title.setText(R.string.dice);
			} else {
				((MyApplication) getActivity().getApplication())
						.getThumbnailImageFetcher().loadImage(
								getItem(position).getCoverURL(), icon);
				title.setText(getItem(position).getName());
			}

			return convertView;
		}

	}

	/** This is a handle to our content view (MainFragment) */
	private MainFragment mMainFragment;

	public MainFragment getmMainFragment() {
		return mMainFragment;
	}

	public void setmMainFragment(MainFragment mMainFragment) {
		this.mMainFragment = mMainFragment;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The user's selection happens here

		// position 0 is the spacer header view
		if (position == 0) {
			return;
		}
		// List position 1 is adapter item 0, the dice row. Any later list position p maps to
		// adapter item p - 1, so position 2 selects the first real category and position 3 the
		// second.
		if (position == 1) {
			// random one
			mMainFragment.requestRandomWallpaper();
			mMainFragment.getActivity().setTitle(
					getResources().getString(R.string.app_name));
		} else {
			mMainFragment.switchCategory(adapter.getItem(position - 1).getId());
			mMainFragment.getActivity().setTitle(
					adapter.getItem(position - 1).getName());
		}
	}

	@Override
	public String generateURL() {
		return String.format(
				"http://api.example/api_album.php?w=%d&h=%d&platform=android",
				MyApplication.WALLPAPER_WIDTH,
				MyApplication.WALLPAPER_HEIGHT);
	}

	@Override
	public void onTaskError(int code) {
	}

	@Override
	public void onReceivedData(String data) {
		if (data != null) {
			List<Category> list = Category.parseFromJsonArray(data);
			// Only data that yields at least one category replaces the cache, so an empty or
			// broken response keeps the previous cached list.
			if (list.size() != 0) {
				// save the category data and cache it
				MyApplication.cachePref.edit()
						.putString("categories", data).commit();
			}
		}

	}

	@Override
	public void onTaskCompleted(Result result) {
		// Only a result with code 100 is applied; any other result, like onTaskError, leaves in
		// place the rows built from the cache.
		if (result != null && result.code == 100) {
			List<Category> list = Category.parseFromJsonArray(result.data);
			if (list.size() != 0) {
				// The rebuild repeats the layout from onActivityCreated: the dice placeholder
				// first, then the fresh categories.
				adapter.clear();
				adapter.add(new Category());
				if (Utils.hasHoneycomb()) {
					adapter.addAll(list);
				} else {
					for (Category item : list) {
						adapter.add(item);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}

	}
}
