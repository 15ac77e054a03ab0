/*
 * Lists stores for one query, chosen by the "action" intent extra: search by name, user
 * collections, business area or theme. onCreate copies the query parameters into static fields and
 * starts a loader. The static StoreListLoader reads those fields on a background thread and calls
 * the matching HttpClientHelper method. onLoadFinished inflates one square_list_item per store
 * into storeListView, tagging each with its store id. Tapping an item's image opens
 * DetailStoreActivity. Tapping its collect icon sends a collect request on a thread, and the
 * handler then updates that item's icon and count.
 */
package com.bellebex.zouba;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.zouba.entity.SimpleStore;
import com.bellebex.zouba.util.HttpClientHelper;

import java.util.List;

public class StoreSearchListActivity extends Activity implements
		LoaderManager.LoaderCallbacks<List<SimpleStore>> {
	/**
	 * These are static so the static loader, which has no reference to the activity, can read
	 * them; a value set by an earlier launch stays until overwritten.
	 */
	private static String name = null;
	private static String action = null;
	private static int theme = 0;
	private static int businessArea = 0;

	private ViewGroup storeListView = null;
	private boolean loadFinished = false;

	private ImageView collectIv = null;
	private TextView collectCountTv = null;
	private int selectedStoreId = 0;

	private ImageView backIv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		// action must be present, since equals is called on it; "getUserCollections" needs no
		// extra parameter, so it has no branch here.
		action = intent.getStringExtra("action");

		if (action.equals("searchStoreByName")) {
			name = intent.getStringExtra("name");
		} else if (action.equals("getStoreByBusinessArea")) {
			// A missing "id" extra defaults to 0.
			businessArea = intent.getIntExtra("id", 0);
		} else if (action.equals("getStoreByTheme")) {
			theme = intent.getIntExtra("id", 0);
		}

		setContentView(R.layout.store_search_result_layout);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The custom action bar holds only a back icon, and tapping it finishes this activity.
		View v = inflater.inflate(R.layout.back_action_bar, null);
		backIv = (ImageView) v.findViewById(R.id.backIv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreSearchListActivity.this.finish();
			}
		});
		actionBar.setCustomView(v);

		storeListView = (ViewGroup) this.findViewById(R.id.storeListView);

		getLoaderManager().initLoader(0, null, this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader<List<SimpleStore>> onCreateLoader(int arg0, Bundle arg1) {
		// The loader id and args are ignored; the query comes from the static fields.
		return new StoreListLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<SimpleStore>> loader,
			List<SimpleStore> data) {
		// With a null or empty result nothing is added and loadFinished stays false.
		if (data == null || data.size() == 0) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < data.size(); i++) {
			SimpleStore simpleStore = data.get(i);
			// Items are added in list order, so the on-screen order matches the server's order.
			this.addSquareListItem(inflater, simpleStore.getId(),
					simpleStore.getName(), simpleStore.getTheme(),
					simpleStore.getCollect(), simpleStore.getCollected(),
					simpleStore.getBackgroundBitmap(),
					simpleStore.getHeadLine(), i);
		}

		loadFinished = true;
	}

	private void addSquareListItem(LayoutInflater inflater, int id,
			String name, String theme, int collectNum, String collected,
			Bitmap background, int headLine, int index) {
		View squareListItem = inflater.inflate(R.layout.square_list_item,
				storeListView, false);
		// Both click handlers read the store id back from this tag on the item root.
		squareListItem.setTag(id);

		TextView themeTv = (TextView) squareListItem.findViewById(R.id.theme1);
		themeTv.setText(theme);

		TextView nameTv = (TextView) squareListItem.findViewById(R.id.name);
		nameTv.setText(name);

		TextView tv = (TextView) squareListItem.findViewById(R.id.collectCount);
		tv.setText("" + collectNum);

		ImageView backgroundIv = (ImageView) squareListItem
				.findViewById(R.id.shopImage);
		backgroundIv.setImageBitmap(background);
		backgroundIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoreSearchListActivity.this,
						DetailStoreActivity.class);
				// shopImage must be a direct child of the item root, because the id and theme are
				// read through its parent.
				ViewGroup parent = (ViewGroup) v.getParent();
				selectedStoreId = (Integer) parent.getTag();
				TextView themeTv = (TextView) parent
						.findViewById(R.id.theme1);
				String theme = themeTv.getText().toString();
				
				intent.putExtra("storeId", selectedStoreId);
				intent.putExtra("theme", theme);
				// name and collected come from this item's method arguments, captured by the
				// listener.
				intent.putExtra("storeName", name);
				intent.putExtra("collected", collected);
				StoreSearchListActivity.this.startActivity(intent);
			}
		});

		collectIv = (ImageView) squareListItem.findViewById(R.id.collect);
		// The constant comes first, so a null collected value shows the uncollected icon.
		if ("collected".equals(collected)) {
			collectIv.setImageResource(R.drawable.collected_old);
		} else {
			collectIv.setImageResource(R.drawable.uncollected_old);
		}
		collectIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ViewGroup parent = (ViewGroup) v.getParent();
				final int storeId = (Integer) parent.getTag();

				// The collect request runs off the main thread. The count it returns comes back as
				// message 0 with the clicked item, whose icon is then shown as collected whatever
				// the count is.
				new Thread() {
					@Override
					public void run() {
						int collectCount = HttpClientHelper.collectStore(
								StoreSearchListActivity.this, storeId);
						Message msg = new Message();
						msg.obj = parent;
						msg.arg1 = collectCount;
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});

		// Passing the current child count as the index appends the item at the end.
		storeListView.addView(squareListItem, storeListView.getChildCount());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				int collectCount = msg.arg1;
				// msg.obj is the clicked item's root, so only that item's icon and count change,
				// even when several requests are in flight.
				collectIv = (ImageView) ((View) msg.obj).findViewById(R.id.collect);
				collectCountTv = (TextView) ((View) msg.obj).findViewById(R.id.collectCount);
				collectIv.setImageResource(R.drawable.collected_old);
				collectCountTv.setText("" + collectCount);
			}
		}
	};

	@Override
	public void onLoaderReset(Loader<List<SimpleStore>> arg0) {

	}

	public static class StoreListLoader extends
			AsyncTaskLoader<List<SimpleStore>> {
		/**
		 * Caches the last result so a restarted loader can deliver it without another request.
		 */
		List<SimpleStore> stores;

		public StoreListLoader(Context context) {
			super(context);
		}

		@Override
		public List<SimpleStore> loadInBackground() {
			Context context = this.getContext();
			// An unmatched action leaves stores as it was, which is null on the first load.
			if (action.equals("searchStoreByName")) {
				stores = HttpClientHelper.searchStore(context, -1, -1, name);
			} else if (action.equals("getUserCollections")) {
				stores = HttpClientHelper.getUserCollections(context, -1, -1);
			} else if (action.equals("getStoreByBusinessArea")) {
				stores = HttpClientHelper.getStoreByBusinessArea(context,
						businessArea, -1, -1);
			} else if (action.equals("getStoreByTheme")) {
				stores = HttpClientHelper.getStoreByTheme(context, theme, -1, -1);
			}
			return stores;
		}

		@Override
		public void deliverResult(List<SimpleStore> stores) {
			if (isReset()) {
				// An async query came in while the loader is reset. We
				// don't need the result.
				if (stores != null) {
					onReleaseResources(stores);
				}
			}

			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(stores);
			}

			// At this point we can release the resources associated with
			// 'stores' if needed.
			if (stores != null) {
				onReleaseResources(stores);
			}
		}

		@Override
		protected void onStartLoading() {
			// A cached list is delivered at once, and a new request starts only when nothing is
			// cached or the content has changed.
			if (stores != null) {
				deliverResult(stores);
			}
			if (takeContentChanged() || stores == null) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		@Override
		public void onCanceled(List<SimpleStore> apps) {
			super.onCanceled(apps);

			// At this point we can release the resources associated with 'apps'
			// if needed.
			onReleaseResources(apps);
		}

		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// At this point we can release the resources associated with 'stores'
			// if needed.
			if (stores != null) {
				onReleaseResources(stores);
				// Clearing the cache makes the next start fetch again.
				stores = null;
			}
		}

		/**
		 * Helper function to take care of releasing resources associated with an
		 * actively loaded data set.
		 */
		protected void onReleaseResources(List<SimpleStore> apps) {
			// For a simple List<> there is nothing to do. For something
			// like a Cursor, we would close it here.
		}
	}
}
