package com.bellebex.zouba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.zouba.entity.AbstractRecommendation;
import com.bellebex.zouba.util.HttpClientHelper;

/**
 * Shows one store's recommendation card. A tap opens the detail screen only after a non-null
 * result has arrived.
 */
public class RecommendationFragment extends Fragment implements 
LoaderManager.LoaderCallbacks<AbstractRecommendation> {

	private View view;
	
	// storeId是静态的，供静态的装载器读取
	private static int storeId = 0;
	private static String collected = "";
	private Context context;
	
	private TextView titleTv = null;
	private TextView abstractTv = null;
	private TextView pvTv = null;
	
	private ImageView abstractIcon1Iv = null;
	private ImageView abstractIcon2Iv = null;
	private ImageView abstractIcon3Iv = null;
	
	private AbstractRecommendation abstractRecommendation = null;
	
	private boolean loadFinished = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// Loader id 0 is reused when the fragment is recreated, so a result kept by
		// RecommendationLoader is delivered again without a new request.
		getLoaderManager().initLoader(0, null, this);
		context = getActivity();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.recommendation, container, false);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Taps before a result arrives do nothing, because abstractRecommendation is still
				// null until then.
				if (loadFinished) {
					
					Intent intent = new Intent(context, DetailRecommendationActivity.class);
					
					intent.putExtra("abstract_recommendation", abstractRecommendation);
					// The host activity must be a DetailStoreActivity. Any other host throws
					// ClassCastException here.
					intent.putExtra("detail_icon_bitmap", ((DetailStoreActivity)context).getDetailIconBitmap());
					
					startActivity(intent);
				}
			}
		});
		
		titleTv = (TextView)view.findViewById(R.id.title);
		abstractTv = (TextView)view.findViewById(R.id.recommendationAbstract);
		pvTv = (TextView)view.findViewById(R.id.pv);
		
		abstractIcon1Iv = (ImageView)view.findViewById(R.id.abstractIcon1);
		abstractIcon2Iv = (ImageView)view.findViewById(R.id.abstractIcon2);
		abstractIcon3Iv = (ImageView)view.findViewById(R.id.abstractIcon3);
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Bundle bundle = getArguments();
		
		if (bundle != null) {
			
			// storeId is static, so every instance shares it. The most recent onCreate with
			// arguments decides which store any pending load fetches.
			storeId = bundle.getInt("storeId");
			// getString yields null when the key is absent, so collected may become null.
			collected = bundle.getString("collected");
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onLoadFinished(Loader<AbstractRecommendation> arg0,
			AbstractRecommendation abstractRecommendation) {
		
		// A null result leaves the views empty and loadFinished false, so the card stays
		// unclickable.
		if (abstractRecommendation != null) {
			
			this.abstractRecommendation = abstractRecommendation;
			
			titleTv.setText(abstractRecommendation.getTitle());
			// Only the text before the first newline is shown. Text without a newline is shown
			// whole.
			abstractTv.setText(abstractRecommendation.getRecommendationAbstract().split("\n")[0]);
			// For example, a pv of 120 shows "120阅读量".
			pvTv.setText(abstractRecommendation.getPv()+"阅读量");
			
			abstractIcon1Iv.setImageBitmap(abstractRecommendation.getAbstractIcon1Bitmap());
			abstractIcon2Iv.setImageBitmap(abstractRecommendation.getAbstractIcon2Bitmap());
			abstractIcon3Iv.setImageBitmap(abstractRecommendation.getAbstractIcon3Bitmap());
			
			loadFinished = true;
		}
	}

	@Override
	public void onLoaderReset(Loader<AbstractRecommendation> arg0) {
	}

	@Override
	public Loader<AbstractRecommendation> onCreateLoader(int arg0, Bundle arg1) {
		return new RecommendationLoader(getActivity());
	}
	
	/**
	 * Static, so it keeps no reference to the fragment. It reads the shared storeId at load time
	 * and caches the last result for redelivery in onStartLoading.
	 */
	public static class RecommendationLoader extends AsyncTaskLoader<AbstractRecommendation> {
		
		AbstractRecommendation abstractRecommendation = null;

		public RecommendationLoader(Context context) {
			super(context);
		}

		@Override
		public AbstractRecommendation loadInBackground() {
			
			Context context = getContext();
			abstractRecommendation = HttpClientHelper.getAbstractRecommendation(context, storeId);
			
			return abstractRecommendation;
		}

		public void deliverResult(AbstractRecommendation abstractRecommendation) {

			if (isReset() && abstractRecommendation != null) {
				// The Loader has been reset; ignore the result and invalidate the data.
				onReleaseResources(abstractRecommendation);
			}

			if (isStarted()) {
				// If the Loader is started,immediately deliver its result
				super.deliverResult(abstractRecommendation);
			}

			if (abstractRecommendation != null) {
				onReleaseResources(abstractRecommendation);
			}
		}

		/**
		 * Handles a request to start the Loader. Must call forceLoad() to trigger
		 * execution.
		 */
		@Override
		protected void onStartLoading() {

			if (abstractRecommendation != null) {
				// Deliver any previously loaded data immediately.
				deliverResult(abstractRecommendation);
			}

			if (takeContentChanged() || abstractRecommendation == null) {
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
		public void onCanceled(AbstractRecommendation abstractRecommendation) {
			super.onCanceled(abstractRecommendation);
			// Release the resources associated with the loader's data as required.
			onReleaseResources(abstractRecommendation);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override
		protected void onReset() {
			super.onReset();
			// stop loading
			onStopLoading();

			// At this point we can release the resources associated with the
			// loaded data if needed.
			if (abstractRecommendation != null) {
				onReleaseResources(abstractRecommendation);
				abstractRecommendation = null;
			}
		}

		/**
		 * Empty, so every release call in this loader has no effect.
		 */
		protected void onReleaseResources(AbstractRecommendation abstractRecommendation) {
			
		}
	}
}
