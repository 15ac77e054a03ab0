/*
 * Shows a store's detail fields inside DetailStoreActivity. When the view is built, it inflates
 * store_info, looks up its text views and registers a callback with the hosting activity. When the
 * store has loaded, the activity passes the DetailStore to that callback, which fills in the
 * address, opening time, price, contact and discount.
 */
package com.bellebex.zouba;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.zouba.entity.DetailStore;

public class StoreInfoFragment extends Fragment {
	
	private View view;
	private TextView addrsssTv = null;
	private TextView shopTimeTv = null;
	private TextView priceTv = null;
	private TextView contactTv = null;
	private TextView classTv = null;
	private TextView activityTv = null;
	private TextView discountTv = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		
		// The view is inflated with attachToRoot false because the fragment manager adds the
		// returned view to the container itself.
		view = inflater.inflate(R.layout.store_info, container, false);
		
		addrsssTv = (TextView) view.findViewById(R.id.shop_detail_addr);
		shopTimeTv = (TextView) view.findViewById(R.id.shop_detail_time);
		priceTv = (TextView) view.findViewById(R.id.shop_detail_price);
		contactTv = (TextView) view.findViewById(R.id.shop_detail_contact);
		classTv = (TextView) view.findViewById(R.id.shop_detail_class);
		activityTv = (TextView) view.findViewById(R.id.shop_detail_activity);
		discountTv = (TextView) view.findViewById(R.id.shop_detail_discount);
		
		
		// The host must be a DetailStoreActivity, or this cast throws ClassCastException.
		DetailStoreActivity detailStoreActivity = (DetailStoreActivity) getActivity();
		// Registration happens on every onCreateView, so a recreated view registers a new callback
		// bound to its own text views.
		detailStoreActivity.setOnLoadFinished(new OnStoreInfoLoadFinished() {
			@Override
			public void onStoreInfoLoadFinished(DetailStore detailStore) {
				if (detailStore != null) {
					addrsssTv.setText(detailStore.getAddress());
					shopTimeTv.setText(detailStore.getShopTime());
					priceTv.setText(detailStore.getPrice());
					// Phone and mobile phone are shown in one view, joined by a single space.
					contactTv.setText(detailStore.getPhone() + " " + detailStore.getMobilePhone());
					discountTv.setText(detailStore.getDiscount());
				} else {
					// A null store only prints a stack trace and leaves the views with their
					// layout text.
					Exception ex = new Exception("detailStore null");
					ex.printStackTrace();
				}
			}
		});
		
		return view;
	}
	
	
	/**
	 * Callback that the hosting activity calls with the loaded store, or with null.
	 */
	interface OnStoreInfoLoadFinished {
		void onStoreInfoLoadFinished(DetailStore detailStore);
	}
}
