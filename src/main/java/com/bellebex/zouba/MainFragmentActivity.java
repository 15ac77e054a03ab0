/*
 * Hosts the app's three main pages (square, find, me) in a TabHost kept in step with a swipeable
 * pager through TabsAdapter. On the pages at positions 0 and 1 the action bar shows a search field
 * whose search button opens StoreSearchListActivity with the typed name; on the page at position 2
 * it shows a different layout. Page changes drive the tab selection, the pager's enabled state and
 * the action bar swap. The current tab tag is saved across recreation, and the push library is
 * told about each pause and resume.
 */
package com.bellebex.zouba;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;

public class MainFragmentActivity extends FragmentActivity {

	private TabHost tabHost;
	private ViewPager viewPager;
	/**
	 * Static, so it holds the adapter of the most recently created instance of this activity.
	 */
	public static TabsAdapter tabsAdapter = null;
	private LayoutInflater inflater;
	private Resources res;
	private ImageButton deleteSearchIb = null;
	private ImageButton searchIb = null;
	private EditText searchEt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);

		inflater = getLayoutInflater();
		res = getResources();

		// The custom bar holds a search field with a clear button and a search button;
		// onPageSelected builds the same bar again for positions 0 and 1.
		android.app.ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.action_bar, null);
			searchEt = (EditText) v.findViewById(R.id.searchEt);
			deleteSearchIb = (ImageButton) v.findViewById(R.id.delete);
			deleteSearchIb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchEt.setText("");
				}
			});
			searchIb = (ImageButton) v.findViewById(R.id.search);
			searchIb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = searchEt.getText().toString();
					// Empty text starts nothing; any other text opens the store search with action
					// searchStoreByName and the typed name as extras.
					if (name != null && !name.equals("")) {
						Intent intent = new Intent(MainFragmentActivity.this,
								StoreSearchListActivity.class);
						intent.putExtra("action", "searchStoreByName");
						intent.putExtra("name", name);
						startActivity(intent);
					}
				}
			});
			android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(
					android.app.ActionBar.LayoutParams.MATCH_PARENT,
					android.app.ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		// The pager view in the layout must be a MyViewPager, or this cast throws.
		viewPager = (MyViewPager) findViewById(R.id.pager);
	
		// A limit of 3 covers more than the two neighbours any of the three pages has, so every
		// tab's fragment stays alive while swiping.
		viewPager.setOffscreenPageLimit(3);
		// The pager opens on page 0, which onPageSelected does not report, so it starts disabled.
		viewPager.setEnabled(false);
		tabsAdapter = new TabsAdapter(this, tabHost, viewPager);

		// The order of addTab sets the positions: square is 0, find is 1 and me is 2. The
		// getChildAt backgrounds below and the position checks in onPageSelected rely on this
		// order.
		tabsAdapter.addTab(tabHost.newTabSpec("square").setIndicator(""),
				SquareActivity.SquareFragment.class, null);
		tabsAdapter.addTab(tabHost.newTabSpec("find").setIndicator(""),
				FindFragment.class, null);
		tabsAdapter.addTab(tabHost.newTabSpec("me").setIndicator(""),
				UserFragment.class, null);
		tabHost.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.drawable.square);
		tabHost.getTabWidget().getChildAt(1)
				.setBackgroundResource(R.drawable.find);
		tabHost.getTabWidget().getChildAt(2)
				.setBackgroundResource(R.drawable.me);
		tabHost.getTabWidget().setDividerDrawable(R.drawable.action_bar_background);
		// Only onPageSelected does work; the scroll callbacks are left empty.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keep the tab widget from taking focus while the tab follows the pager
				TabWidget widget = tabHost.getTabWidget();
				int oldFocusability = widget.getDescendantFocusability();
				widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				tabHost.setCurrentTab(position);
				widget.setDescendantFocusability(oldFocusability);
				// Page 0 disables the pager (as it is at the start) and the other pages enable it
				// again. What disabled means is up to MyViewPager.
				if (position == 0) {
					viewPager.setEnabled(false);
				} else {
					viewPager.setEnabled(true);
				}
				// Positions 0 and 1 inflate a fresh search bar and reassign searchEt and the
				// buttons, so any text typed before the swipe is dropped. Position 2 swaps in the
				// user bar, and the fields keep pointing at the detached search views.
				if ((position == 0) || (position == 1)) {
					android.app.ActionBar actionBar = getActionBar();
					if (actionBar != null) {
						actionBar.setDisplayShowHomeEnabled(false);
						actionBar.setDisplayShowCustomEnabled(true);
						LayoutInflater inflator = (LayoutInflater) MainFragmentActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v = inflator.inflate(R.layout.action_bar, null);
						searchEt = (EditText) v.findViewById(R.id.searchEt);
						deleteSearchIb = (ImageButton) v
								.findViewById(R.id.delete);
						deleteSearchIb.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								searchEt.setText("");
							}
						});
						searchIb = (ImageButton) v.findViewById(R.id.search);
						searchIb.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String name = searchEt.getText().toString();
								if (name != null && !name.equals("")) {
									Intent intent = new Intent(
											MainFragmentActivity.this,
											StoreSearchListActivity.class);
									intent.putExtra("action", "searchStoreByName");
									intent.putExtra("name", name);
									startActivity(intent);
								}
							}
						});
						android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(
								android.app.ActionBar.LayoutParams.MATCH_PARENT,
								android.app.ActionBar.LayoutParams.MATCH_PARENT);
						actionBar.setCustomView(v, layout);
					}
				} else if (getActionBar() != null) {
					getActionBar().setCustomView(R.layout.user_action_bar);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		// Restores the tab saved below under the "tab" key; on a first launch there is no bundle
		// and the tab host keeps its first tab.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag stored here is one of "square", "find" or "me", the tags given to addTab.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}

	// Clears the permanent menu key flag so the overflow menu is shown
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			// If the field does not exist, getDeclaredField throws, and the catch prints the trace
			// and leaves the menu setting as it was.
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Each JPush call is paired with the matching lifecycle callback, after the superclass
        // call.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
