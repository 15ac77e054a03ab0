/*
 * Shows a paged list of the users who collected one store, chosen by the "storeId" intent extra. A
 * background StoreListLoader fetches one page of users through HttpClientHelper, using the static
 * storeId, limitStart and pageCount, then downloads each user's icon bitmap. onLoadFinished adds
 * one row per user. The scroll view's touch listener counts move events while the view sits at an
 * edge and reloads or pages once ten are seen. loadFinished blocks new pulls until a load has
 * delivered data.
 */
package com.bellebex.zouba;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.zouba.entity.UserEntity;
import com.bellebex.zouba.util.HttpClientHelper;

import java.util.List;

public class CollectorListActivity extends Activity implements
		LoaderManager.LoaderCallbacks<List<UserEntity>> {
	private ViewGroup collectorListView = null;
	private boolean loadFinished = false;
	/**
	 * Static so the static StoreListLoader can read storeId and the paging window when it runs.
	 * The values are shared by all instances. A new list starts at 0, and each next-page pull
	 * advances limitStart by pageCount.
	 */
	private static int limitStart = 0;
	private static int pageCount = 20;
	private ImageView collectIv = null;
	private TextView collectCountTv = null;
	List<UserEntity> users;
	private ImageView backIv = null;
	/**
	 * Holds -1 when the intent lacks the extra, and is passed as is to getCollectors.
	 */
	private static int storeId = -1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int collectCount = (Integer) msg.obj;
				collectIv.setImageResource(R.drawable.collected_old);
				collectCountTv.setText("" + collectCount);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.collector_list_layout);
		// This is read before initLoader so that the loader sees the right store; being static,
		// each new instance overwrites it.
		storeId = getIntent().getIntExtra("storeId", -1);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.back_action_bar, null);
		backIv = (ImageView) v.findViewById(R.id.backIv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionBar.setCustomView(v);

		collectorListView = (ViewGroup) findViewById(R.id.collectorListView);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Pulling at the top reloads the list; pulling at the bottom loads the next page
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			// These counts reset on ACTION_UP, so all ten move events must come within one touch
			// gesture.
			private int upScroll = 0;
			private int downScroll = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					upScroll = 0;
					downScroll = 0;
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				case MotionEvent.ACTION_MOVE:
					int scrollY = v.getScrollY();
					int height = v.getHeight();
					ScrollView scrollView = (ScrollView) v;
					View child = scrollView.getChildAt(0);
					int scrollViewMeasuredHeight = child.getMeasuredHeight();
					// A scrollY of 0 means the list is at its top; clearing the rows first keeps
					// the reloaded first page from being appended below the old ones.
					if (scrollY == 0 && loadFinished) {
						{
							upScroll++;
							if (upScroll == 10) {
								upScroll = 0;
								limitStart = 0;
								clearList();
								restartLoader();
								loadFinished = false;
							}
						}
					}
					// Exact bottom test: for a child measured at 2000 px in an 800 px view, this
					// holds only at scrollY 1200.
					if (scrollY + height == scrollViewMeasuredHeight
							&& loadFinished) {
						downScroll++;
						if (downScroll == 10) {
							downScroll = 0;
							limitStart += pageCount;
							restartLoader();
							loadFinished = false;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				default:
				}
				return false;
			}

		});

		// This reset is needed because the static field may still hold the offset left by an
		// earlier instance.
		limitStart = 0;
		// Loader id 0 is reused if the loader manager already holds one; otherwise onCreateLoader
		// builds it.
		getLoaderManager().initLoader(0, null, this);

		super.onCreate(savedInstanceState);
	}

	public void clearList() {
		ViewGroup list = (ViewGroup) findViewById(R.id.collectorListView);
		list.removeAllViews();
	}

	public void restartLoader() {
		// This discards the current loader and builds a fresh one, which reads the current
		// limitStart.
		getLoaderManager().restartLoader(0, null, this);

	}

	@Override
	public Loader<List<UserEntity>> onCreateLoader(int arg0, Bundle arg1) {
		return new StoreListLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<UserEntity>> loader,
			List<UserEntity> data) {
		// On an empty or null page, loadFinished stays false, so later pulls at either edge do
		// nothing.
		if (data == null || data.size() == 0)
			return;
		// users holds only the latest page, while rows accumulate, so row tags restart at 0 for
		// each page.
		users = data;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < data.size(); ++i) {
			UserEntity user = data.get(i);
			addUserListItem(inflater, user.getAlias(), user.getIconUrl(),
					user.getIcon(), i);
		}
		loadFinished = true;
	}

	@Override
	public void onLoaderReset(Loader<List<UserEntity>> arg0) {
	}

	private void addUserListItem(LayoutInflater inflater, String alias,
			String storeName, Bitmap listIcon, int index) {
		View activityListItem = inflater.inflate(R.layout.collector_item,
				collectorListView, false);
		activityListItem.setTag(Integer.valueOf(index));

		TextView nameTv = (TextView) activityListItem
				.findViewById(R.id.collector_name);
		nameTv.setText(alias);

		ImageView activityListIcon = (ImageView) activityListItem
				.findViewById(R.id.collector_icon);
		activityListIcon.setImageBitmap(listIcon);

		// Passing the child count as the index appends the row after all existing rows.
		collectorListView.addView(activityListItem,
				collectorListView.getChildCount());
	}

	public static class StoreListLoader extends
			AsyncTaskLoader<List<UserEntity>> {
		List<UserEntity> users;

		public StoreListLoader(Context context) {
			super(context);
		}

		@Override
		public List<UserEntity> loadInBackground() {
			Context context = getContext();

			// This runs on a worker thread and reads the static fields as they are at this moment.
			// Icons download one by one, so no row appears until the whole page is ready.
			users = HttpClientHelper.getCollectors(context, storeId,
					limitStart, pageCount);
			for (UserEntity user : users) {
				user.setIcon(HttpClientHelper.returnBitMap(user.getIconUrl()));
			}

			return users;
		}

		@Override
		public void deliverResult(List<UserEntity> oldUsers) {
			if (isReset()) {
				// An async query came in while the loader is reset
				if (oldUsers != null) {
					onReleaseResources(oldUsers);
				}
			}

			// Results reach onLoadFinished only while the loader is started.
			if (isStarted()) {
				super.deliverResult(oldUsers);
			}

			if (oldUsers != null) {
				onReleaseResources(oldUsers);
			}
		}

		@Override
		protected void onStartLoading() {
			// A cached page is redelivered at once; a fetch runs only when content changed or
			// nothing is cached, as in each loader built by restartLoader.
			if (users != null) {
				deliverResult(users);
			}

			if (takeContentChanged() || users == null) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override
		public void onCanceled(List<UserEntity> stores) {
			super.onCanceled(stores);
			onReleaseResources(stores);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// Dropping the cache makes the next start fetch again.
			if (users != null) {
				onReleaseResources(users);
				users = null;
			}
		}

		/**
		 * Helper function to take care of releasing resources associated with
		 * an actively loaded data set.
		 */
		protected void onReleaseResources(List<UserEntity> stores) {
			// For a simple List<> there is nothing to do. For something
			// like a Cursor, we would close it here.
		}

	}
}
