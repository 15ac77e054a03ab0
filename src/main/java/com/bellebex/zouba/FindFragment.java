/*
 * Shows the find screen: a grid of theme and business-area images that each open a store search,
 * plus a preview of one activity loaded from the network. onCreateView inflates the layout, caches
 * the preview views and wires the clicks. onActivityCreated, which the fragment lifecycle calls
 * after onCreateView, starts a worker thread that fetches the activity and then its list icon. The
 * thread never touches views itself. It hands each result to the handler as a message, and the
 * handler fills the views and stores the activity that the preview's click listener passes on to
 * DetailActivity.
 */
package com.bellebex.zouba;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.zouba.entity.Activity;
import com.bellebex.zouba.util.HttpClientHelper;

public class FindFragment extends Fragment implements OnClickListener {

	private ImageView romanticIv = null;
	private ImageView musicIv = null;
	private ImageView coffeeIv = null;
	private ImageView nostalgicIv = null;
	private ImageView cartoonIv = null;
	private ImageView exciteIv = null;
	private ImageView leisureIv = null;
	private ImageView traditionIv = null;

	private ImageView zhongyangdajieIv = null;
	private ImageView jiaohuaIv = null;
	private ImageView fuzhuangchengIv = null;
	private ImageView jingyuIv = null;
	private ImageView huizhanIv = null;
	private ImageView qiulinIv = null;

	private ImageView moreActivityIv = null;
	private View view;
	private ImageView activityListIcon = null;
	private TextView activityNameTv = null;
	private TextView activityStoreAddressTv = null;
	private TextView activityTimeTv = null;
	private TextView activityContentTv = null;
	private Context context = null;
	/**
	 * Null until the handler receives message 0; the preview's click listener passes whatever
	 * value this holds at the moment of the tap.
	 */
	private Activity activity = null;

	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs the
	 * fragment and runs handleMessage there. A what of 0 carries an Activity for the text views
	 * and a what of 1 carries a Bitmap for the icon; any other code reaches only the superclass
	 * call.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				activity = (Activity) msg.obj;
				activityNameTv.setText(activity.getName());
				// Store and address share one line, so store "A" at address "B" shows as "A | B";
				// the time line below joins start and end with "~".
				activityStoreAddressTv.setText(activity.getStoreName() + " | "
						+ activity.getAddress());
				activityTimeTv.setText(activity.getStartTime() + "~"
						+ activity.getEndTime());
				activityContentTv.setText(activity.getContent());
			} else if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
				activityListIcon.setImageBitmap(bitmap);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		context = getActivity();
		// The network calls run off the main thread; context is set just above, before the thread
		// starts, so run sees it.
		new Thread() {
			public void run() {
				Activity firstActivity = HttpClientHelper
						.getFirstActivityItem(context);
				// A null result posts no message, so the views keep their layout values and
				// activity stays null.
				if (firstActivity != null) {
					Message msg = new Message();
					msg.obj = firstActivity;
					msg.what = 0;
					// The text message is sent before the icon is downloaded, so name, time and
					// content can appear while the bitmap still loads; both messages go to the
					// same queue and arrive in this order.
					handler.sendMessage(msg);
					Bitmap activityListIcon = HttpClientHelper
							.returnBitMap(firstActivity.getListIcon());
					msg = new Message();
					msg.obj = activityListIcon;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.find, container, false);

		romanticIv = (ImageView) view.findViewById(R.id.romantic);
		musicIv = (ImageView) view.findViewById(R.id.music);
		coffeeIv = (ImageView) view.findViewById(R.id.coffee);
		nostalgicIv = (ImageView) view.findViewById(R.id.nostalgic);
		cartoonIv = (ImageView) view.findViewById(R.id.cartoon);
		exciteIv = (ImageView) view.findViewById(R.id.excite);
		leisureIv = (ImageView) view.findViewById(R.id.leisure);
		traditionIv = (ImageView) view.findViewById(R.id.tradition);

		zhongyangdajieIv = (ImageView) view.findViewById(R.id.zhongyangdajie);
		jiaohuaIv = (ImageView) view.findViewById(R.id.jiaohua);
		fuzhuangchengIv = (ImageView) view.findViewById(R.id.fuzhuangcheng);
		jingyuIv = (ImageView) view.findViewById(R.id.jingyu);
		huizhanIv = (ImageView) view.findViewById(R.id.huizhan);
		qiulinIv = (ImageView) view.findViewById(R.id.qiulin);

		romanticIv.setOnClickListener(this);
		musicIv.setOnClickListener(this);
		coffeeIv.setOnClickListener(this);
		nostalgicIv.setOnClickListener(this);
		cartoonIv.setOnClickListener(this);
		exciteIv.setOnClickListener(this);
		leisureIv.setOnClickListener(this);
		traditionIv.setOnClickListener(this);

		zhongyangdajieIv.setOnClickListener(this);
		jiaohuaIv.setOnClickListener(this);
		fuzhuangchengIv.setOnClickListener(this);
		jingyuIv.setOnClickListener(this);
		huizhanIv.setOnClickListener(this);
		qiulinIv.setOnClickListener(this);

		moreActivityIv = (ImageView) view.findViewById(R.id.moreActivityIv);
		moreActivityIv.setOnClickListener(this);

		activityListIcon = (ImageView) view
				.findViewById(R.id.activityListIcon);
		activityNameTv = (TextView) view.findViewById(R.id.activityName);
		activityStoreAddressTv = (TextView) view
				.findViewById(R.id.activityStoreAddress);
		activityTimeTv = (TextView) view.findViewById(R.id.activityTime);
		activityContentTv = (TextView) view.findViewById(R.id.activityContent);

		// The whole preview item is clickable, not just its icon.
		View activityListItem = view.findViewById(R.id.firstActivity);
		activityListItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("activity", activity);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), StoreSearchListActivity.class);
		String action = null;
		int id = 0;
		// Each theme or area view picks an action name and a numeric id that travel as extras;
		// tapping the coffee image, for example, sends action getStoreByTheme with id 3. The ids
		// do not follow field order here: leisure sends 8 and tradition sends 7.
		switch (v.getId()) {
		case R.id.romantic:
			action = "getStoreByTheme";
			id = 1;
			break;
		case R.id.music:
			action = "getStoreByTheme";
			id = 2;
			break;
		case R.id.coffee:
			action = "getStoreByTheme";
			id = 3;
			break;
		case R.id.nostalgic:
			action = "getStoreByTheme";
			id = 4;
			break;
		case R.id.cartoon:
			action = "getStoreByTheme";
			id = 5;
			break;
		case R.id.excite:
			action = "getStoreByTheme";
			id = 6;
			break;
		case R.id.leisure:
			action = "getStoreByTheme";
			id = 8;
			break;
		case R.id.tradition:
			action = "getStoreByTheme";
			id = 7;
			break;
		case R.id.zhongyangdajie:
			action = "getStoreByBusinessArea";
			id = 1;
			break;
		case R.id.jiaohua:
			action = "getStoreByBusinessArea";
			id = 2;
			break;
		case R.id.fuzhuangcheng:
			action = "getStoreByBusinessArea";
			id = 3;
			break;
		case R.id.jingyu:
			action = "getStoreByBusinessArea";
			id = 4;
			break;
		case R.id.huizhan:
			action = "getStoreByBusinessArea";
			id = 5;
			break;
		case R.id.qiulin:
			action = "getStoreByBusinessArea";
			id = 6;
			break;
		// This button opens a different screen with no extras, so it returns early instead of
		// reaching the shared putExtra calls below.
		case R.id.moreActivityIv:
			intent = new Intent(getActivity(), ActivityListActivity.class);
			startActivity(intent);
			return;
		}
		// A view id outside the cases reaches this point with action null and id 0.
		intent.putExtra("action", action);
		intent.putExtra("id", id);
		startActivity(intent);
	}
}
