/*
 * Exercises the launcher path from StartActivity to MainFragmentActivity: the version check
 * against the server, the stored authentication token, and the main screen's tabs and pager.
 * swipeLeft fakes a full drag across MyViewPager, and splashToMain advances the main looper until
 * the splash starts its next activity. Each test sets the server's version or running state before
 * launching, because StartActivity reaches the server during the splash.
 */
package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TabHost;

import com.bellebex.zouba.util.HttpClientHelper;
import com.bellebex.zouba.util.Util;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	static void swipeLeft(MyViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// The drag runs from 10 px inside the right edge to 10 px inside the left edge in ten
		// equal steps; for w = 400, x goes 352, 314, and so on down to 10.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10f, y, 0));
		}
		// The down, move and up events share down time t, so the pager sees one 110 ms gesture.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
	}

	static Intent launcher() {
		return context().getPackageManager().getLaunchIntentForPackage("com.bellebex.zouba");
	}

	/** Runs the splash screen, clicking through its dialog if one shows, to the main screen. */
	static MainFragmentActivity splashToMain(StartActivity start) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		// The cast fails the test if the splash leads to any activity other than
		// MainFragmentActivity.
		return (MainFragmentActivity) follow(start);
	}

	@Test
	public void higherVersionOffersUpdateThatQueuesApkDownloadThenGoesOn() {
		// A server version above the app's makes StartActivity show an update dialog; confirming
		// it queues exactly one DownloadManager request for the APK.
		server.setVersion("2", "2.0");
		StartActivity start = launch(StartActivity.class, launcher());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DownloadManager downloads = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
		waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
		assertEquals("http://127.0.0.1:8090/downloadApk",
				shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertNotNull(splashToMain(start));
	}

	@Test
	public void equalVersionAndStoredTokenAuthenticateBeforeMainScreen() {
		// The token is stored in the MD5 form produced by Util.EncoderPwdByMd5, the same form QQ
		// sign-in stores in UserTest.
		context().getSharedPreferences("Zouba", Context.MODE_PRIVATE).edit()
				.putString("authentication", Util.EncoderPwdByMd5(ALICE_OPENID)).commit();
		StartActivity start = launch(StartActivity.class, launcher());
		splashToMain(start);
		// No dialog means the equal version raised no update offer.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// the server's session is alice's: her collected store comes back
		assertEquals(5, HttpClientHelper.getUserCollections(context(), -1, -1).get(0).getId());
	}

	@Test
	public void launcherWithoutServerOrTokenOpensMainScreenWithThreeTabs() {
		// With the server stopped, neither the version check nor authentication can reach it, yet
		// the splash must still reach the main screen.
		server.stop();
		MainFragmentActivity main = splashToMain(launch(StartActivity.class, launcher()));

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		assertNotNull(tabHost.getTabWidget().getChildAt(2));
		MyViewPager pager = (MyViewPager) main.findViewById(R.id.pager);
		// the square page refuses swipes from the start, and again after a tab change
		swipeLeft(pager);
		assertEquals(0, pager.getCurrentItem());

		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
		// idle() runs the posted tab-change work before the next swipe, so the pager sees the new
		// tab state.
		shadowOf(Looper.getMainLooper()).idle();
		swipeLeft(pager);
		assertEquals(0, pager.getCurrentItem());

		tabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		swipeLeft(pager);
		// From tab 1 a left swipe moves the pager to page 2 and the tab host follows it, so pager
		// and tabs stay in step.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, tabHost.getCurrentTab());
	}
}
