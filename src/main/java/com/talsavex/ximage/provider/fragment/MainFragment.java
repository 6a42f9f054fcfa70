/*
 * Shows a grid of wallpaper thumbnails in one of two modes. Random mode is marked by
 * currentCategoryID == -1; category mode pages through a category 21 images at a time. Requests
 * run as HttpAsyncTask instances, and their two listeners either replace the static imageList
 * (random) or add to its end (category); ImageAdapter reads that list directly. Pulling down
 * restarts the current mode, and pulling up loads the next page only in category mode. The host
 * must be an ImageGridActivity, and the shared thumbnail fetcher is paused during flings and told
 * to exit early while the fragment is paused.
 */
package com.talsavex.ximage.provider.fragment;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talsavex.ximage.ImageDetailActivity;
import com.talsavex.ximage.ImageGridActivity;
import com.talsavex.ximage.MyApplication;
import com.talsavex.ximage.R;
import com.talsavex.ximage.cache.Utils;
import com.talsavex.ximage.model.Image;
import com.talsavex.ximage.task.HttpAsyncTask;
import com.talsavex.ximage.task.HttpTaskListener;
import com.talsavex.ximage.task.Result;
import com.talsavex.ximage.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Public and static, so every MainFragment instance shares this list, and each onCreate
	 * replaces it with a new empty list.
	 */
	public static List<Image> imageList;
	/**
	 * -1 selects random mode; any other value is the category id sent as aid in the paged request.
	 */
	private int currentCategoryID;
	private AdView adView;

	PullToRefreshGridView mPullRefreshGridView;

	GridView mGridView;
	private ImageAdapter mAdapter;
	private static final String TAG = "ImageGridFragment";
	private int mImageThumbSpacing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);

		mAdapter = new ImageAdapter(getActivity());
		// Must exist before requestRandomWallpaper runs, because that method clears it.
		imageList = new ArrayList<Image>(0);
		// The host must be an ImageGridActivity, since requestRandomWallpaper casts getActivity()
		// to it.
		requestRandomWallpaper();
	}

	public void switchCategory(int categoryID) {
		currentCategoryID = categoryID;
		((ImageGridActivity) getActivity()).getSlidingMenu().showContent();

		// Clearing first makes generateURL send start=0, so the first request after a switch
		// fetches the category's first page.
		imageList.clear();
		mAdapter.notifyDataSetChanged();
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setHttpTaskListener(mLoadMoreTaskListener);
		task.executeOnExecutor(HttpAsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

	public void loadMoreWallpaper() {
		// Paging follows the list size: with 42 images loaded, the next request asks for start=42
		// and count=21.
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setHttpTaskListener(mLoadMoreTaskListener);
		task.executeOnExecutor(HttpAsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

	public void requestRandomWallpaper() {
		// Setting -1 before the request tells the pull-to-refresh handlers that random mode is
		// active.
		currentCategoryID = -1;
		imageList.clear();
		mAdapter.notifyDataSetChanged();
		((ImageGridActivity) getActivity()).getSlidingMenu().showContent();

		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setHttpTaskListener(mRequestRandomTaskListener);
		task.executeOnExecutor(HttpAsyncTask.THREAD_POOL_EXECUTOR, 0);
	}


	public void switchSettings(int optionID) {
		((ImageGridActivity) getActivity()).getSlidingMenu().showContent();
		Toast.makeText(getActivity(), "Select option id->" + optionID,
				Toast.LENGTH_SHORT).show();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_grid_fragment,
				container, false);

		mPullRefreshGridView = (PullToRefreshGridView) v
				.findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setBackgroundColor(Color.BLACK);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Thumbnail loading is paused only while the grid is flinging, and resumes for
				// idle and touch scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					((MyApplication) getActivity().getApplication())
							.getThumbnailImageFetcher().setPauseWork(true);
				} else {
					((MyApplication) getActivity().getApplication())
							.getThumbnailImageFetcher().setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// In random mode a pull-down also calls the activity's checkCategories
						// before fetching a new random set; otherwise it reloads the current
						// category from its first page.
						if (MainFragment.this.currentCategoryID == -1) {
							((ImageGridActivity)getActivity()).checkCategories();
							MainFragment.this.requestRandomWallpaper();
						} else {
							MainFragment.this
									.switchCategory(MainFragment.this.currentCategoryID);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (MainFragment.this.currentCategoryID == -1) {
							// nothing more to load in random mode
							mPullRefreshGridView.onRefreshComplete();
						} else {
							MainFragment.this.loadMoreWallpaper();
						}

					}

				});

		mGridView.setNumColumns(3);
		mGridView.setVerticalSpacing(mImageThumbSpacing);
		mGridView.setHorizontalSpacing(mImageThumbSpacing);

		// Once the GridView has its final width, use the column width as the
		// item height so the thumbnails are square.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// This listener runs on every layout pass, but mNumColumns is 0 only until
						// the first pass sets it, so the cell size is fixed once. A 720-pixel-wide
						// grid gives 3 columns of 240, so the cells are 240 pixels square.
						if (mAdapter.getNumColumns() == 0) {
							final int numColumns = 3;
							final int columnWidth = (mGridView.getWidth() / numColumns);
							mAdapter.setNumColumns(numColumns);
							mAdapter.setItemHeight(columnWidth);
						}
					}
				});

		/** Banner ad at the bottom of the grid */
		adView = new AdView(getActivity(), AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");
		FrameLayout frame = (FrameLayout) v.findViewById(R.id.grid_frame);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		frame.addView(adView, params);
		/* Load my ad */
		adView.loadAd(new AdRequest());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyApplication) getActivity().getApplication())
				.getThumbnailImageFetcher().setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// After the base call, any pause left by a fling is cleared before exit-early is set, so
		// the fetcher does not stay paused while the fragment is hidden.
		super.onPause();
		((MyApplication) getActivity().getApplication())
				.getThumbnailImageFetcher().setPauseWork(false);
		((MyApplication) getActivity().getApplication())
				.getThumbnailImageFetcher().setExitTasksEarly(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner view created in onCreateView.
		adView.destroy();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		final Intent i = new Intent(getActivity(), ImageDetailActivity.class);
		// The item id is the grid position, because ImageAdapter.getItemId returns the position,
		// so the detail screen receives an index into imageList.
		i.putExtra(ImageDetailActivity.EXTRA_IMAGE, (int) id);
		if (Utils.hasJellyBean()) {
			// From Jelly Bean on, the detail screen scales up from the tapped cell's bounds;
			// earlier versions start it without the animation.
			ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v,
					0, 0, v.getWidth(), v.getHeight());
			getActivity().startActivity(i, options.toBundle());
		} else {
			startActivity(i);
		}
	}

	
	HttpTaskListener mLoadMoreTaskListener = new HttpTaskListener() {

		@Override
		public void onReceivedData(String data) {

		}

		@Override
		public void onTaskCompleted(Result result) {
			if (result != null && result.code == 100) {
				List<Image> list = Image.parseFromJsonArray(result.data);

				if (list.size() > 0) {
					// The count before appending is the index of the first new image, and
					// scrolling one row of columns past it shows the new page. For example, 21 old
					// images and 3 columns scroll to position 24.
					int position = mAdapter.getCount();
					imageList.addAll(list);
					mAdapter.notifyDataSetChanged();
					mGridView.smoothScrollToPosition(position
							+ mAdapter.getNumColumns());

				}
			}
			// Runs on every completion, even for an empty or failed result, so the refresh
			// indicator always stops.
			mPullRefreshGridView.onRefreshComplete();
		}

		@Override
		public void onTaskError(int code) {
			mPullRefreshGridView.onRefreshComplete();
			Toast.makeText(getActivity(), R.string.no_network_connection_toast,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public String generateURL() {
			return String
					.format("http://api.example/api_photo.php?aid=%s&w=%d&h=%d&start=%d&count=%d&platform=android",
							currentCategoryID, MyApplication.WALLPAPER_WIDTH,
							MyApplication.WALLPAPER_HEIGHT, imageList.size(),
							21);
		}
	};

	HttpTaskListener mRequestRandomTaskListener = new HttpTaskListener() {

		@Override
		public void onReceivedData(String data) {

		}

		@Override
		public void onTaskCompleted(Result result) {
			if (result != null && result.code == 100) {
				List<Image> list = Image.parseFromJsonArray(result.data);
				// An empty random result leaves the list as it is; a non-empty one replaces it
				// completely.
				if (list.size() > 0) {
					imageList.clear();
					imageList.addAll(list);
					mAdapter.notifyDataSetChanged();

				}
			}
			mPullRefreshGridView.onRefreshComplete();
		}

		@Override
		public void onTaskError(int code) {
			mPullRefreshGridView.onRefreshComplete();
			Toast.makeText(getActivity(), R.string.no_network_connection_toast,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public String generateURL() {
			return String
					.format("http://api.example/api_photo_random.php?w=%d&h=%d&count=%d&platform=android",
							MyApplication.WALLPAPER_WIDTH,
							MyApplication.WALLPAPER_HEIGHT, 21);
		}
	};

	/**
	 * The main adapter that backs the GridView.
	 */
	private class ImageAdapter extends BaseAdapter {

		private final Context mContext;
		private int mItemHeight = 0;
		public int mNumColumns = 0;
		private int mActionBarHeight = 0;
		private GridView.LayoutParams mImageViewLayoutParams;

		public ImageAdapter(Context context) {
			super();
			mContext = context;
			mImageViewLayoutParams = new GridView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// Calculate ActionBar height
			TypedValue tv = new TypedValue();
			// Converts the theme's action bar height into pixels when the attribute exists, and
			// leaves it at 0 otherwise.
			if (context.getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true)) {
				mActionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, context.getResources().getDisplayMetrics());
			}
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are grid positions; onItemClick passes this value on as the image index.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// Now handle the main ImageView thumbnails
			ImageView imageView;
			if (convertView == null) { // if it's not recycled, instantiate and
										// initialize
				imageView = new RecyclingImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(mImageViewLayoutParams);
			} else { // Otherwise re-use the converted view
				imageView = (ImageView) convertView;
			}
			// Check the height matches our calculated column width
			if (imageView.getLayoutParams().height != mItemHeight) {
				// A view whose height differs from the current square cell size gets the latest
				// layout params, so cells made before setItemHeight are resized when they are
				// reused.
				imageView.setLayoutParams(mImageViewLayoutParams);
			}
			imageView.setBackgroundColor(Color.DKGRAY);
			// Load the image asynchronously into the ImageView
			((MyApplication) getActivity().getApplication())
					.getThumbnailImageFetcher().loadImage(
							imageList.get(position).getThumbURL(), imageView);
			return imageView;
		}

		/**
		 * Sets the item height. Useful for when we know the column width so the
		 * height can be set to match.
		 */
		public void setItemHeight(int height) {
			// Skipping an unchanged height avoids resizing the fetcher and redrawing the whole
			// grid for nothing.
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			// A new params object is built so getView can compare each view's height against it;
			// the fetcher is also told the new cell size.
			mImageViewLayoutParams = new GridView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
			((MyApplication) getActivity().getApplication())
					.getThumbnailImageFetcher().setImageSize(height);
			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}
	}

	public void reloadGridView(int w) {
		final int numColumns = 3;
		// Unlike the layout listener, this subtracts the spacing: w = 720 with 4-pixel spacing
		// gives cells of 236 pixels.
		final int columnWidth = (w / numColumns) - mImageThumbSpacing;
		mAdapter.setNumColumns(numColumns);
		mAdapter.setItemHeight(columnWidth);
		mAdapter.notifyDataSetChanged();
	}

}
