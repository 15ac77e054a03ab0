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

import com.bellebex.zouba.entity.AbstractStory;
import com.bellebex.zouba.util.HttpClientHelper;

/**
 * Story card for a store. Tapping it opens DetailStoryActivity with the loaded abstract and the
 * host's detail icon.
 */
public class StoryFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<AbstractStory> {
	private Context context;
	/**
	 * Static so the static StoryLoader can read storeId. The value set by the most recently
	 * created fragment wins.
	 */
	private static int storeId = 0;
	private static String collected = "";
	private View view;
	private TextView titleTv = null;
	private TextView abstractTv = null;
	private TextView pvTv = null;
	private ImageView abstractIcon1Iv = null;
	private ImageView abstractIcon2Iv = null;
	private ImageView abstractIcon3Iv = null;
	private AbstractStory abstractStory = null;
	private boolean loadFinished = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getLoaderManager().initLoader(0, null, this);
		context = getActivity();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.story, container, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until a non-null story has arrived. The context must be a
				// DetailStoreActivity because of the cast used to fetch the icon bitmap.
				if (loadFinished) {
					Intent intent = new Intent(context,
							DetailStoryActivity.class);
					intent.putExtra("abstract_story", abstractStory);
					intent.putExtra("detail_icon_bitmap",
							((DetailStoreActivity) context)
									.getDetailIconBitmap());
					startActivity(intent);
				}
			}
		});
		titleTv = (TextView) view.findViewById(R.id.title);
		abstractTv = (TextView) view.findViewById(R.id.storyAbstract);
		pvTv = (TextView) view.findViewById(R.id.pv);
		abstractIcon1Iv = (ImageView) view.findViewById(R.id.abstractIcon1);
		abstractIcon2Iv = (ImageView) view.findViewById(R.id.abstractIcon2);
		abstractIcon3Iv = (ImageView) view.findViewById(R.id.abstractIcon3);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		// Without arguments, storeId and collected keep the values left by an earlier fragment.
		if (b != null) {
			storeId = b.getInt("storeId");
			collected = b.getString("collected");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader<AbstractStory> onCreateLoader(int arg0, Bundle arg1) {
		return new StoryLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<AbstractStory> arg0,
			AbstractStory abstractStory) {
		// A null result leaves the views unchanged and keeps taps disabled.
		if (abstractStory != null) {
			this.abstractStory = abstractStory;
			titleTv.setText(abstractStory.getTitle());
			// Only the text before the first newline is shown; an abstract without a newline is
			// shown in full.
			abstractTv.setText(abstractStory.getStoryAbstract().split("\n")[0]);
			pvTv.setText(abstractStory.getPv() + "");
			abstractIcon1Iv.setImageBitmap(abstractStory
					.getAbstractIcon1Bitmap());
			abstractIcon2Iv.setImageBitmap(abstractStory
					.getAbstractIcon2Bitmap());
			abstractIcon3Iv.setImageBitmap(abstractStory
					.getAbstractIcon3Bitmap());
			loadFinished = true;
		}
	}

	@Override
	public void onLoaderReset(Loader<AbstractStory> arg0) {
	}

	public static class StoryLoader extends AsyncTaskLoader<AbstractStory> {
		AbstractStory abstractStory = null;

		public StoryLoader(Context context) {
			super(context);
		}

		@Override
		public AbstractStory loadInBackground() {
			Context context = this.getContext();
			abstractStory = HttpClientHelper.getAbstractStory(context, storeId);
			return abstractStory;
		}

		@Override
		public void deliverResult(AbstractStory abstractStory) {
			if (isReset()) {
				// An async query came in while the loader is reset. We
				// don't need the result.
				if (abstractStory != null) {
					onReleaseResources(abstractStory);
				}
			}

			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(abstractStory);
			}

			// At this point we can release the resources associated with
			// 'abstractStory' if needed.
			if (abstractStory != null) {
				onReleaseResources(abstractStory);
			}
		}

		@Override
		protected void onStartLoading() {
			// A cached story is delivered again at once. A new load starts only when the content
			// has changed or nothing is cached yet.
			if (abstractStory != null) {
				deliverResult(abstractStory);
			}
			if (takeContentChanged() || abstractStory == null) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		@Override
		public void onCanceled(AbstractStory abstractStory) {
			super.onCanceled(abstractStory);

			// At this point we can release the resources associated with
			// 'abstractStory' if needed.
			onReleaseResources(abstractStory);
		}

		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// At this point we can release the resources associated with
			// 'abstractStory' if needed.
			if (abstractStory != null) {
				onReleaseResources(abstractStory);
				// Clearing the cache here makes the next onStartLoading fetch from the network
				// again.
				abstractStory = null;
			}
		}

		/**
		 * Helper function to take care of releasing resources associated with
		 * an actively loaded data set.
		 */
		protected void onReleaseResources(AbstractStory abstractStory) {
			// A plain AbstractStory holds nothing that needs closing.
		}
	}
}
