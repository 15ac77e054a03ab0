/*
 * Checks the main screen: TabsAdapter keeping the TabHost and MyViewPager in step, the custom
 * action bar that changes with the page, the search box, and the push interface's record of the
 * resumed activity. Each test launches MainFragmentActivity through AppTest with the server
 * running.
 */
package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTest {

	@Test
	public void tabsAndPagerStayInStepAndMePageHasUserBar() {
		MainFragmentActivity main = launch(MainFragmentActivity.class, new Intent(context(), MainFragmentActivity.class));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		MyViewPager pager = (MyViewPager) main.findViewById(R.id.pager);

		// Tab-to-page sync is checked without idling the looper; page-to-tab sync is checked only
		// after idling.
		tabs.setCurrentTab(1);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, tabs.getCurrentTab());
		View bar = main.getActionBar().getCustomView();
		// The custom action bar view changes with the page: page 2's bar has a title and no search
		// field.
		assertNull(bar.findViewById(R.id.searchEt));
		assertEquals("我的", ((TextView) ((ViewGroup) bar).getChildAt(0)).getText().toString());

		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, tabs.getCurrentTab());
		// Back on page 0 the pager is disabled, so MyViewPager ignores swipes there while tab
		// changes still turn its pages.
		assertEquals(false, pager.isEnabled());
	}

	@Test
	public void searchOpensMatchingStoresAndEmptyFieldOpensNothing() {
		MainFragmentActivity main = launch(MainFragmentActivity.class, new Intent(context(), MainFragmentActivity.class));
		View bar = main.getActionBar().getCustomView();
		EditText field = (EditText) bar.findViewById(R.id.searchEt);

		// Three cases in order: search with an empty field starts nothing, delete clears the text,
		// and a search for 咖啡屋 opens a store list.
		bar.findViewById(R.id.search).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		field.setText("咖啡屋");
		bar.findViewById(R.id.delete).performClick();
		assertEquals("", field.getText().toString());

		field.setText("咖啡屋");
		bar.findViewById(R.id.search).performClick();
		Activity list = follow(main);
		assertEquals("searchStoreByName", list.getIntent().getStringExtra("action"));
		ViewGroup stores = (ViewGroup) list.findViewById(R.id.storeListView);
		// The server's data holds three stores for this query, and each name must contain it.
		waitFor(() -> stores.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			String name = ((TextView) stores.getChildAt(i).findViewById(R.id.name)).getText().toString();
			assertEquals(name, true, name.contains("咖啡屋"));
		}
	}

	@Test
	public void pushFollowsResumeAndPause() {
		ActivityController<MainFragmentActivity> controller =
				Robolectric.buildActivity(MainFragmentActivity.class, new Intent(context(), MainFragmentActivity.class)).setup();
		// After setup the activity must be the one recorded as resumed, and after pause none may
		// be recorded.
		assertSame(controller.get(), JPushInterface.getResumed());
		controller.pause();
		assertNull(JPushInterface.getResumed());
	}
}
