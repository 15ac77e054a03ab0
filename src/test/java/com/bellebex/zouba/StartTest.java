package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTest {

	static void swipeLeft(MyViewPager pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void launcherWithoutServerOrTokenOpensMainScreenWithThreeTabs() {
		server.stop();
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage("com.bellebex.zouba");
		StartActivity start = (StartActivity) launch(StartActivity.class, launcher);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		MainFragmentActivity main = (MainFragmentActivity) follow(start);

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		assertNotNull(tabHost.getTabWidget().getChildAt(2));
		MyViewPager pager = (MyViewPager) main.findViewById(R.id.pager);

		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		swipeLeft(pager);
		assertEquals(0, pager.getCurrentItem());

		tabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, tabHost.getCurrentTab());
	}
}
