/*
 * Checks StoreSearchListActivity, which lists stores for the action and id passed as extras: by
 * theme, by business area, or the signed-in user's collections. names() waits until the list holds
 * exactly the expected number of rows and returns their names in order. A wrong count therefore
 * shows up as a wait that never succeeds, not as a list mismatch.
 */
package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.zouba.util.HttpClientHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StoreListTest extends AppTest {

	static Intent list(String action, int id) {
		// The id selects the theme or business area for its action; for getUserCollections it is
		// passed as 0.
		return new Intent(context(), StoreSearchListActivity.class).putExtra("action", action).putExtra("id", id);
	}

	static List<String> names(Activity list, int count) {
		ViewGroup stores = (ViewGroup) list.findViewById(R.id.storeListView);
		waitFor(() -> stores.getChildCount() == count);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			names.add(SquareTest.text(stores.getChildAt(i), R.id.name));
		}
		return names;
	}

	@Test
	public void eachActionListsTheServersMatchingStores() {
		signIn();
		assertEquals(Arrays.asList("教化咖啡屋2号", "靖宇咖啡屋10号", "秋林咖啡屋18号"),
				names(launch(StoreSearchListActivity.class, list("getStoreByTheme", 2)), 3));
		assertEquals(Arrays.asList("服装城书店3号", "服装城小馆9号", "服装城甜品站15号", "服装城琴房21号"),
				names(launch(StoreSearchListActivity.class, list("getStoreByBusinessArea", 3)), 4));
		Activity collections = launch(StoreSearchListActivity.class, list("getUserCollections", 0));
		assertEquals(Arrays.asList("会展琴房5号"), names(collections, 1));

		// the tapped store's name and collected state reach the store page
		collections.findViewById(R.id.shopImage).performClick();
		Activity store = follow(collections);
		assertEquals("会展琴房5号", store.getIntent().getStringExtra("storeName"));
		// The store page's collect button is red because the tapped row was a collected store, and
		// that state travels in the intent.
		assertEquals(SquareTest.RED, SquareTest.colour(store.getWindow().getDecorView(), R.id.collectBtn));
	}

	@Test
	public void imageOpensTheStoreAndCollectRaisesItsCount() {
		signIn();
		Activity list = launch(StoreSearchListActivity.class, list("getStoreByTheme", 3));
		names(list, 3);
		View item = ((ViewGroup) list.findViewById(R.id.storeListView)).getChildAt(0);
		// Store 3 has one collector before the tap, and its grey button shows the signed-in user
		// has not collected it.
		assertEquals("1", SquareTest.text(item, R.id.collectCount));
		assertEquals(SquareTest.GREY, SquareTest.colour(item, R.id.collect));

		item.findViewById(R.id.collect).performClick();
		waitFor(() -> SquareTest.text(item, R.id.collectCount).equals("2"));
		assertEquals(SquareTest.RED, SquareTest.colour(item, R.id.collect));
		// The server's collector count confirms the tap was sent, not just drawn.
		assertEquals(2, HttpClientHelper.getDetailStore(context(), 3).getCollectors().size());

		item.findViewById(R.id.shopImage).performClick();
		Activity store = follow(list);
		assertTrue(store instanceof DetailStoreActivity);
		assertEquals(3, store.getIntent().getIntExtra("storeId", 0));
		// The theme extra carries the row's theme through to the store page.
		assertEquals("咖啡", store.getIntent().getStringExtra("theme"));
	}
}
