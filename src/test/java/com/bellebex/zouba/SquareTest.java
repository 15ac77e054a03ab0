/*
 * Drives the square screen of SquareActivity end to end: it launches the activity, waits for rows
 * to load from the server, then reads row views through small helpers. The helpers return a
 * TextView's text, the pixel at (1,1) of an ImageView's bitmap, or whether a bitmap is set at all.
 * pull fakes finger moves with the scroll view at its top or bottom edge to trigger paging. Other
 * test classes call these static helpers and the RED and GREY constants, so changing their
 * signatures affects those classes too.
 */
package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.zouba.entity.SimpleStore;
import com.bellebex.zouba.util.HttpClientHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SquareTest extends AppTest {

	/**
	 * Exact ARGB pixel values that colour() returns for a collected and an uncollected collect
	 * button, alpha byte included, since assertEquals compares them exactly.
	 */
	static final int RED = 0xFFC62828;
	static final int GREY = 0xFFE0E0E0;

	static String text(View item, int id) {
		// Fails the test with a ClassCastException if the id is not a TextView, or with a
		// NullPointerException if the view has no child with that id.
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/** Background colour of an image: collected_old is red, uncollected_old grey. */
	static int colour(View item, int id) {
		// Samples one pixel rather than reading a colour property, so it only works once the
		// drawable is a BitmapDrawable; a drawable of any other type makes the cast throw.
		return ((BitmapDrawable) ((ImageView) item.findViewById(id)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	static boolean hasBitmap(View item, int id) {
		return ((ImageView) item.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	/** Ten finger moves with the scroll view at its top (or bottom) edge. */
	static void pull(ScrollView scroll, boolean bottom) {
		// For the bottom edge the scroll target is child height minus viewport height, e.g. a 2000
		// px child in an 800 px view scrolls to 1200; for the top edge it is 0.
		scroll.scrollTo(0, bottom ? scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight() : 0);
		long t = SystemClock.uptimeMillis();
		// The moves share down time t, carry event times t to t+9 and all stay at (10,10), so the
		// finger never travels; only the edge the view sits at matters.
		for (int i = 0; i < 10; i++) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 10, 0));
		}
	}

	@Test
	public void squareShowsFirstPageAndPullsNextAndFirstPages() {
		signIn();
		Activity square = launch(SquareActivity.class, new Intent(context(), SquareActivity.class));
		ViewGroup list = (ViewGroup) square.findViewById(R.id.squareList);
		View first = square.findViewById(R.id.recommendation);
		// The recommendation view holds the first store and squareList holds the following ones,
		// so list child 3 is the fifth store.
		waitFor(() -> list.getChildCount() == 9);
		assertEquals("中央大街小馆1号", text(first, R.id.name));
		assertEquals("浪漫", text(first, R.id.theme1));
		assertEquals("2", text(first, R.id.collectCount));
		assertTrue(hasBitmap(first, R.id.shopImage));
		assertEquals(GREY, colour(first, R.id.collect));
		View fifth = list.getChildAt(3);
		assertEquals("会展琴房5号", text(fifth, R.id.name));
		assertEquals(RED, colour(fifth, R.id.collect));

		ScrollView scroll = (ScrollView) square.findViewById(R.id.scrollView);
		pull(scroll, true);
		// The bottom pull appends the second page, growing the list from 9 to 19 rows while the
		// recommendation keeps the first store.
		waitFor(() -> list.getChildCount() == 19);
		assertEquals("中央大街小馆1号", text(first, R.id.name));
		assertEquals("会展书店11号", text(list.getChildAt(9), R.id.name));
		// the tag of an appended item leads to its own store
		list.getChildAt(9).findViewById(R.id.shopImage).performClick();
		// follow(square) gives the activity the click started, whose storeId extra must match the
		// appended row's store, 11.
		assertEquals(11, follow(square).getIntent().getIntExtra("storeId", 0));
		// a new square starts at the first page
		Activity again = launch(SquareActivity.class, new Intent(context(), SquareActivity.class));
		waitFor(() -> ((ViewGroup) again.findViewById(R.id.squareList)).getChildCount() == 9);
		assertEquals("中央大街小馆1号", text(again.findViewById(R.id.recommendation), R.id.name));

		// This pull works on the first square's scroll view: at the top edge it reloads from the
		// first page, cutting that list back to 9 rows.
		pull(scroll, false);
		waitFor(() -> list.getChildCount() == 9);
		assertEquals("中央大街小馆1号", text(first, R.id.name));
	}

	@Test
	public void collectTapRaisesCountAndImageTapOpensTheStore() {
		signIn();
		Activity square = launch(SquareActivity.class, new Intent(context(), SquareActivity.class));
		ViewGroup list = (ViewGroup) square.findViewById(R.id.squareList);
		waitFor(() -> list.getChildCount() == 9);
		View second = list.getChildAt(0);
		View third = list.getChildAt(1);
		// Store 2 starts with one collector, so after the tap its row should read 2.
		assertEquals("1", text(second, R.id.collectCount));

		// two taps before either request answers: each row gets its own store's count
		second.findViewById(R.id.collect).performClick();
		third.findViewById(R.id.collect).performClick();
		// Both rows are checked in one wait after both requests finish, so a reply landing on the
		// wrong row fails the test.
		waitFor(() -> text(second, R.id.collectCount).equals("2") && text(third, R.id.collectCount).equals("2"));
		assertEquals(RED, colour(second, R.id.collect));
		assertEquals(RED, colour(third, R.id.collect));
		// The server side must list two collectors for each store, which shows both taps reached
		// the server and not just the views.
		assertEquals(2, HttpClientHelper.getDetailStore(context(), 2).getCollectors().size());
		assertEquals(2, HttpClientHelper.getDetailStore(context(), 3).getCollectors().size());

		// Child 3 is store 5, which the signed-in user has already collected, so the intent
		// carries "collected".
		list.getChildAt(3).findViewById(R.id.shopImage).performClick();
		Activity store = follow(square);
		assertTrue(store instanceof DetailStoreActivity);
		Intent intent = store.getIntent();
		assertEquals(5, intent.getIntExtra("storeId", 0));
		assertEquals("动漫", intent.getStringExtra("theme"));
		assertEquals("会展琴房5号", intent.getStringExtra("storeName"));
		assertEquals("collected", intent.getStringExtra("collected"));
	}

	@Test
	public void collectComparatorOrdersStoresByCollectCount() {
		List<SimpleStore> stores = new ArrayList<SimpleStore>();
		// The counts include a tie (two 5s) and a zero; the expected order 0, 2, 5, 5, 9 shows the
		// comparator sorts ascending by getCollect().
		for (int count : new int[] { 5, 0, 9, 5, 2 }) {
			stores.add(new SimpleStore(count, "s", "t", null, count, null, 0));
		}
		Collections.sort(stores, SquareActivity.CollectComparator);
		List<Integer> counts = new ArrayList<Integer>();
		for (SimpleStore s : stores) {
			counts.add(s.getCollect());
		}
		assertEquals(Arrays.asList(0, 2, 5, 5, 9), counts);
		assertNotNull(stores);
	}
}
