package com.bellebex.zouba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.zouba.entity.SimpleStore;
import com.bellebex.zouba.util.HttpClientHelper;

import java.util.Comparator;
import java.util.List;

public class SquareActivity extends FragmentActivity {

	/**
	 * These are static so that the static StoreListLoader can read them when it loads. Change them
	 * before restartLoader. A new square starts at 0; with pageCount 10, pages start at 0, 10, 20
	 * and so on.
	 */
	static int limitStart = 0;
	static int pageCount = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		FragmentManager fm = getSupportFragmentManager();
		
		// Adds the fragment only when none was restored, so recreation does not stack a second
		// copy.
		if (fm.findFragmentById(android.R.id.content) == null) {
			
			SquareFragment list = new SquareFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
		
		
		// Don't use "setContentView(R.id.square_layout)", we don't need the 
		// square layout because the fragment has already setup the main view.
	}
	
	public static class SquareFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<SimpleStore>> {

		Context context;
		
		private View view;
		
		boolean loadFinished = false;
		
		ImageView collectIv = null;
		TextView collectCountTv = null;
		
		// 添加搜索功能关联控件
		private ImageButton deleteSearchIb = null;  
	    private ImageButton searchIb = null;  
	    private EditText searchEt = null;
		
	    // 设置加载动画
		private AnimationDrawable loadingAnimation = null;
		private ImageView loadingIv = null;
		
		List<SimpleStore> simpleStores = null;
		
		/**
		 * Updates the icon and count of the row whose collect tap sent the message.
		 */
		Handler handler = new Handler() {
			
			public void handleMessage(android.os.Message msg) {
				
				if (msg.what == 0) {
					
					// msg.obj holds the tapped row and msg.arg1 the count returned by collectStore.
					int collectCount = msg.arg1;
					collectIv = (ImageView)((View)msg.obj).findViewById(R.id.collect);
					collectCountTv = (TextView)((View)msg.obj).findViewById(R.id.collectCount);
					
					collectIv.setImageResource(R.drawable.collected_old);
					collectCountTv.setText(collectCount+"");
				} else {
					
					// error
				}
			};
		};
		
		int selectedStoreId = 0;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			view = inflater.inflate(R.layout.square_layout, container, false);
			
			ScrollView scrollView = (ScrollView)view.findViewById(R.id.scrollView);
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				
				// These count consecutive ACTION_MOVE events while the list sits at the top or
				// bottom edge. ACTION_UP resets both.
				private int upScroll = 0;
				private int downScroll = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						
						int scrollY = v.getScrollY(); 
						int height = v.getHeight();
						int scrollViewMeasuredHeight = ((ScrollView)v).getChildAt(0).getMeasuredHeight();
						
						if (scrollY == 0 && loadFinished) {
							
							upScroll++;
							
							// A refresh needs 10 move events at the top within one gesture, so a
							// single touch at the top does not reload.
							if (upScroll == 10) {
								
								upScroll = 0;
								// A refresh returns to the first page and removes the rows already
								// shown.
								limitStart = 0;
								
								clearList();
								restartLoader();
								// Clearing loadFinished blocks further triggers until
								// onLoadFinished sets it again.
								loadFinished = false;
							}
						}
						
						// The bottom is reached when scrollY + height equals the content height.
						// For example, 1200 px of content in an 800 px view gives scrollY 400.
						if (scrollY + height == scrollViewMeasuredHeight && loadFinished) {
							
							downScroll++;
							
							if (downScroll == 10) {
								
								downScroll = 0;
								// Moves to the next page, for example 0 to 10. New rows are
								// appended without clearing.
								limitStart += pageCount;
								
								restartLoader();
								loadFinished = false;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						
						upScroll = 0;
						downScroll = 0;
						break;
					default:
						break;
					}
					
					// Returning false passes the event on to the ScrollView, so normal scrolling
					// continues.
					return false;
				}
			});
			
			loadingIv = (ImageView)view.findViewById(R.id.loadingIv);
			
			// Set out Loading Animation
			loadingAnimation = (AnimationDrawable)getResources().getDrawable(R.anim.loading);	
			loadingIv.setBackgroundDrawable(loadingAnimation);
			loadingAnimation.start();
			
			return view;
		}
		
		public void clearList() {
			
			ViewGroup list = (ViewGroup)view.findViewById(R.id.squareList);
			list.removeAllViews();
		}
		
		private void addSquareListItem(View view, LayoutInflater inflater, final int id, 
				String name, String theme, int collectNum, String collected, 
				Bitmap background, int headLine, int index) {
			
			ViewGroup list = (ViewGroup)view.findViewById(R.id.squareList);
			View squareListItem = null;
			
			// Index 0 fills the fixed R.id.recommendation view already in the layout. Only later
			// indexes are inflated and appended below.
			if (index == 0) {
				
				squareListItem = view.findViewById(R.id.recommendation);
			} else {
			
				squareListItem = inflater.inflate(R.layout.square_list_item, list, false);
			}
			
			// The tag is the item's position in simpleStores. The click handlers read it back from
			// the parent view.
			squareListItem.setTag(index);
			
			// 主题
			TextView themeTv = (TextView)squareListItem.findViewById(R.id.theme1);
			themeTv.setText(theme);
			
			// 店名
			TextView nameTv = (TextView)squareListItem.findViewById(R.id.name);
			nameTv.setText(name);
			
			// 收藏数量
			TextView tv = (TextView)squareListItem.findViewById(R.id.collectCount);
			tv.setText(""+collectNum);
			
			// 封面图
			ImageView backgroundIv = (ImageView)squareListItem.findViewById(R.id.shopImage);
			backgroundIv.setImageBitmap(background);
			backgroundIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, DetailStoreActivity.class);
					
					// This relies on the image's direct parent being the item root that carries
					// the tag.
					ViewGroup parent = (ViewGroup)v.getParent();
					
					selectedStoreId = simpleStores.get((Integer)parent.getTag()).getId();
					
					String collected = simpleStores.get((Integer)parent.getTag()).getCollected();
					String storeName = simpleStores.get((Integer)parent.getTag()).getName();
					
					TextView themeTv = (TextView)parent.findViewById(R.id.theme1);
					String theme = themeTv.getText().toString();
					
					intent.putExtra("storeId", selectedStoreId);
					intent.putExtra("theme", theme);
					intent.putExtra("storeName", storeName);
							
					intent.putExtra("collected", collected);
					
					context.startActivity(intent);
				}
			});
			
			collectIv = (ImageView)squareListItem.findViewById(R.id.collect);
			
			// Only the exact value "collected" shows the filled icon. A null or any other value
			// shows the empty one.
			if ("collected".equals(collected)) {
				
				collectIv.setImageResource(R.drawable.collected_old);
			} else {
				
				collectIv.setImageResource(R.drawable.uncollected_old);
			}
			collectIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					final ViewGroup parent = (ViewGroup)v.getParent();
					
					final int storeId = simpleStores.get((Integer)parent.getTag()).getId();
					
					new Thread() {
						
						public void run() {
							
							// The collect request runs off the UI thread, and its count is posted
							// to handler with the tapped row, so another tap cannot redirect either.
							int collectCount = HttpClientHelper.collectStore(context, storeId);
							
							Message msg = new Message();
							msg.obj = parent;
							msg.arg1 = collectCount;
							msg.what = 0;
							handler.sendMessage(msg);
						};
					}.start();
				}
			});
			
			if (index > 0) {
				
				list.addView(squareListItem, list.getChildCount());
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			
			super.onActivityCreated(savedInstanceState);
			
			context = getActivity();
			// context is set before the loader starts, and the click handlers use it.
			getLoaderManager().initLoader(0, null, this);
		}
		
	    
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}
		
		

		@Override
		public void onCreate(Bundle savedInstanceState) {	
			super.onCreate(savedInstanceState);
			limitStart = 0;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu,
				MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}
		
		public void restartLoader() {
			
			getLoaderManager().restartLoader(0, null, this);
		}

		@Override
		public Loader<List<SimpleStore>> onCreateLoader(int id, Bundle args) {
			
			return new StoreListLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<SimpleStore>> loader,
				List<SimpleStore> simpleStores) {
			
			// Hides the loading animation once any result is delivered.
			loadingIv.setVisibility(View.GONE);
			
			// A next page goes after the stores already shown: the item tags stay positions in
			// this.simpleStores, and only a first page fills the recommendation view.
			int shown = (limitStart == 0 || this.simpleStores == null) ? 0 : this.simpleStores.size();
			if (shown == 0) {
				this.simpleStores = simpleStores;
			} else {
				this.simpleStores.addAll(simpleStores);
			}
			
			LayoutInflater inflater = (LayoutInflater) getActivity()  
			            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			
			for (int i = 0; i < simpleStores.size(); i++) {
				
				SimpleStore simpleStore  = simpleStores.get(i);
				
				addSquareListItem(view, inflater, simpleStore.getId(), simpleStore.getName(), 
						simpleStore.getTheme(), simpleStore.getCollect(), simpleStore.getCollected(), 
						simpleStore.getBackgroundBitmap(), simpleStore.getHeadLine(), shown + i);
			}
			
			loadFinished = true;
		}

		@Override
		public void onLoaderReset(Loader<List<SimpleStore>> loader) {
			
		}
	}
	
	/**
	 * Static, so it holds no fragment reference. It reads limitStart and pageCount each time
	 * loadInBackground runs.
	 */
	public static class StoreListLoader extends AsyncTaskLoader<List<SimpleStore>> {
		
		List<SimpleStore> stores;

		public StoreListLoader(Context context) {
			
			super(context);
		}

		@Override
		public List<SimpleStore> loadInBackground() {
			
			Context context = getContext();
			stores = HttpClientHelper.getStoreItemList(context, limitStart, pageCount);
			
			return stores;
		}
		
		/**
		 * Called when there is new data to deliver to the client. The super
		 * class will take care of delivering it; the implementation here just
		 * adds a little more logic.
		 */
		public void deliverResult(List<SimpleStore> stores) {
			
			if (isReset() && stores != null) {
			    // The Loader has been reset; ignore the result and invalidate the data.
			    onReleaseResources(stores);
			}
			
			if (isStarted()) {
				// If the Loader is started,immediately deliver its result
				super.deliverResult(stores);
			}
			    
			if (stores != null) {
			    onReleaseResources(stores);
			}
		}

		/**
		 * Handles a request to start the Loader. Must call forceLoad() to trigger
		 * execution.
		 */
		@Override
		protected void onStartLoading() {
			
			if (stores != null) {
				// Deliver any previously loaded data immediately.
				deliverResult(stores);
			}

			if (takeContentChanged() || stores == null) {
				// When the observer detects a configuration change,content change,
				// or the loader starts for the first time, take the data and
				// deliver it to the attached fragment or activity.
				forceLoad();
			}
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override
		protected void onStopLoading() {
			// cancel the load task if the loader is stopped.
			cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override
		public void onCanceled(List<SimpleStore> stores) {
			super.onCanceled(stores);
			// Release the resources associated with the loader's data as required.
			onReleaseResources(stores);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override
		protected void onReset() {
			super.onReset();
			// stop loading
			onStopLoading();

			// At this point we can release the resources associated with 'stores'
			// if needed.
			if (stores != null) {
				onReleaseResources(stores);
				stores = null;
			}
		}
		
		protected void onReleaseResources(List<SimpleStore> apps) {
		       // For a simple List<> there is nothing to do. For something
		       // like a Cursor, we would close it here.
		}
	}
	
	// sort the SimpleStore lists by the collect numbers
	public static final Comparator<SimpleStore> CollectComparator = 
            new Comparator<SimpleStore>() {
                @Override
                public int compare(SimpleStore s1, SimpleStore s2) {
                	
                	int collect1 = s1.getCollect();
                	int collect2 = s2.getCollect();
                	
            		return collect1 > collect2 ? 1 : (collect1 == collect2 ? 0 : -1);
                }
            };
}
