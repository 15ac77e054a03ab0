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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.zouba.util.HttpClientHelper;

import java.util.List;

public class ActivityListActivity extends Activity implements LoaderManager.LoaderCallbacks<List<com.bellebex.zouba.entity.Activity>>{
	private ViewGroup activityListView = null;
	private boolean loadFinished = false;
	/**
	 * Static so the static StoreListLoader can read the paging window without a reference to this
	 * activity. The value is shared by all instances. A new list starts at 0, and each next-page
	 * pull advances limitStart by pageCount, giving 0, 20, 40.
	 */
	private static int limitStart = 0;
	private static int pageCount = 20;
	private ImageView collectIv = null;
	private TextView collectCountTv = null;
	List<com.bellebex.zouba.entity.Activity> activities;
	private int selectedActivity = 0;
	private ImageView backIv = null;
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
		setContentView(R.layout.activity_list_layout);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater)getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.back_action_bar, null);
		backIv = (ImageView)v.findViewById(R.id.backIv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		actionBar.setCustomView(v);
		
		activityListView = (ViewGroup)findViewById(R.id.activityListView);
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Pulling at the top reloads the list; pulling at the bottom loads the next page
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			// The counters are per gesture because ACTION_UP resets them. A load therefore needs
			// ten ACTION_MOVE events at one edge within a single drag.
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
					     ScrollView scrollView = (ScrollView)v;
					     View child = scrollView.getChildAt( 0 );
					     int scrollViewMeasuredHeight = child.getMeasuredHeight();
					     // loadFinished gates both pulls, so no second load starts while one is
					     // running. It stays false after an empty or null page, so further pulls
					     // are ignored.
					     if( scrollY == 0 && loadFinished) {
					    	 {
					    		 upScroll++;
					    		 if(upScroll == 10)
							     {
					    			 upScroll = 0;
					    			 limitStart = 0;
					    			 // Clear first so that the reloaded first page replaces the
					    			 // old rows, since onLoadFinished only appends.
					    			 clearList();
							         restartLoader();
							         loadFinished = false;
							     }
					    	 } 
					     }
					     if (scrollY + height == scrollViewMeasuredHeight && loadFinished){
					    	 downScroll++;
					    	 if (downScroll==10){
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
				// Returning false leaves the event to the ScrollView, so normal scrolling still
				// happens.
				return false;
			}
			
		});
		
		limitStart = 0;
		getLoaderManager().initLoader(0, null, this);
		
		super.onCreate(savedInstanceState);
	}
	
	public void clearList(){
		ViewGroup list = (ViewGroup)findViewById(R.id.activityListView);
		list.removeAllViews();
	}
	
	public void restartLoader(){
		// restartLoader discards the current loader and calls onCreateLoader. The new loader has
		// no cached list, so it always fetches with the current limitStart.
		getLoaderManager().restartLoader(0,  null, this);
		
	}
	
	@Override
    public Loader<List<com.bellebex.zouba.entity.Activity>> onCreateLoader(int arg0, Bundle arg1) {
        return new StoreListLoader(this);
    }

	@Override
    public void onLoadFinished(Loader<List<com.bellebex.zouba.entity.Activity>> loader,
            List<com.bellebex.zouba.entity.Activity> data) {
    	// On an empty or null result, keep the existing rows and the cached list.
    	if (data==null || data.size() == 0)
    		return;
    	// A next page goes after the rows already shown, so the row tags stay indexes in activities.
    	int shown = (limitStart == 0 || activities == null) ? 0 : activities.size();
    	if (shown == 0) {
    		activities = data;
    	} else {
    		activities.addAll(data);
    	}
    	LayoutInflater inflater = (LayoutInflater)getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
    	for (int i = 0; i < data.size(); ++i){
    		com.bellebex.zouba.entity.Activity activity = data.get(i);
    		addActivityListItem(inflater, activity.getId(), activity.getName(), activity.getStoreName(),
    				activity.getAddress(), activity.getStartTime(), activity.getEndTime(), activity.getContent(), activity.getListIconBitmap(), shown + i);
    	}
    	loadFinished=true;
    }

	@Override
    public void onLoaderReset(Loader<List<com.bellebex.zouba.entity.Activity>> arg0) {
	}
	
	private void addActivityListItem(LayoutInflater inflater, int id, String name, String storeName, String address,
			String startTime, String endTime, String content, Bitmap listIcon, int index){
		
		
		// Inflate with the parent to get its layout params, but without attaching. The addView
		// call below attaches the item at the end.
		View activityListItem = inflater.inflate(R.layout.activity_list_item, activityListView, false);
		// The tag is the item's index in activities, which the click handler uses to pick the
		// entity.
		activityListItem.setTag(Integer.valueOf(index));
		
		TextView nameTv = (TextView)activityListItem.findViewById(R.id.activityName);
		nameTv.setText(name);
		TextView storeAddressTv = (TextView)activityListItem.findViewById(R.id.activityStoreAddress);
		storeAddressTv.setText(storeName+" | "+address);
		TextView timeTv = (TextView)activityListItem.findViewById(R.id.activityTime);
		timeTv.setText(startTime+"~"+endTime);
		TextView contentTv = (TextView)activityListItem.findViewById(R.id.activityContent);
		contentTv.setText(content);
		
		ImageView activityListIcon = (ImageView) activityListItem.findViewById(R.id.activityListIcon);
		activityListIcon.setImageBitmap(listIcon);
		
		activityListItem.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityListActivity.this, DetailActivity.class);
				selectedActivity = (Integer)v.getTag();
				intent.putExtra("activity", activities.get(selectedActivity));
				startActivity(intent);
			}
			
		});
		
		activityListView.addView(activityListItem, activityListView.getChildCount());
	}

	public static class StoreListLoader extends AsyncTaskLoader<List<com.bellebex.zouba.entity.Activity>> {
		List<com.bellebex.zouba.entity.Activity> activities;

	    public StoreListLoader(Context context) {
	        super(context);
	    }

	    @Override
	    public List<com.bellebex.zouba.entity.Activity> loadInBackground() {
	    	Context context = getContext();
	    	
			// Runs on a worker thread. It fetches the page at limitStart, then downloads each list
			// icon one by one before returning.
			activities = HttpClientHelper.getActivityItemList(context, limitStart, pageCount);
			for(com.bellebex.zouba.entity.Activity activity : activities){
				activity.setListIconBitmap(HttpClientHelper.returnBitMap(activity.getListIcon()));
			}
			
	    	return activities;
	    }

	    @Override
	    public void deliverResult(List<com.bellebex.zouba.entity.Activity> oldStores) {
	        if (isReset()) {
	            // An async query came in while the loader is reset
	            if (oldStores != null) {
	                onReleaseResources(oldStores);
	            }
	        }
	    	
	        // Only a started loader delivers. Otherwise the result stays in activities and
	        // onStartLoading delivers it later.
	        if (isStarted()) {
	            super.deliverResult(oldStores);
	        }

	        if (oldStores != null) {
	            onReleaseResources(oldStores);
	        }
	    }

	    /**
	     * Handles a request to start the Loader.
	     */
	    @Override protected void onStartLoading() {
	        if (activities != null) {
	            // If we currently have a result available, deliver it
	            // immediately.
	            deliverResult(activities);
	        }
	        
	        // A new loader has no cached list, so it always loads. A retained one reloads only if
	        // the content changed.
	        if (takeContentChanged() || activities == null) {
	            // If the data has changed since the last time it was loaded
	            // or is not currently available, start a load.
	            forceLoad();
	        }
	    }


	    /**
	     * Handles a request to stop the Loader.
	     */
	    @Override protected void onStopLoading() {
	        // Attempt to cancel the current load task if possible.
	        cancelLoad();
	    }

	    /**
	     * Handles a request to cancel a load.
	     */
	    @Override public void onCanceled(List<com.bellebex.zouba.entity.Activity> stores) {
	        super.onCanceled(stores);

	        // At this point we can release the resources associated with 'stores'
	        // if needed.
	        onReleaseResources(stores);
	    }

	    /**
	     * Handles a request to completely reset the Loader.
	     */
	    @Override protected void onReset() {
	        super.onReset();

	        // Ensure the loader is stopped
	        onStopLoading();

	        // At this point we can release the resources associated with 'activities'
	        // if needed.
	        if (activities != null) {
	            onReleaseResources(activities);
	            activities = null;
	        }
	    }

	    /**
	     * Helper function to take care of releasing resources associated with an
	     * actively loaded data set.
	     */
	    protected void onReleaseResources(List<com.bellebex.zouba.entity.Activity> apps) {
	        // For a simple List<> there is nothing to do.  For something
	        // like a Cursor, we would close it here.
	    }

	}
}
