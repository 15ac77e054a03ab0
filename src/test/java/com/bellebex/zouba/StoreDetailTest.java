/*
 * Covers DetailStoreActivity and the pages it opens: the header, the collector strip and tabs, the
 * information card, the collect and share buttons, and the recommendation and story cards with
 * their web pages. openStore launches store 1 with the extras the list screens pass and waits
 * until the address arrives from the server, so callers can read loaded fields at once. Several
 * tests open a second store page on top before clicking the first one's buttons. Collector paging
 * is tested by registering extra users through Authentication.thirdPartyRegister and having each
 * one collect store 1.
 */
package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TabHost;

import com.bellebex.zouba.util.Authentication;
import com.bellebex.zouba.util.HttpClientHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StoreDetailTest extends AppTest {

	static DetailStoreActivity openStore(String collected) {
		// Only storeId selects what is fetched; theme, storeName and collected are shown as
		// passed, e.g. "collected" draws a red collect button.
		Intent intent = new Intent(context(), DetailStoreActivity.class).putExtra("storeId", 1)
				.putExtra("theme", "浪漫").putExtra("storeName", "中央大街小馆1号").putExtra("collected", collected);
		DetailStoreActivity store = launch(DetailStoreActivity.class, intent);
		// The address text is filled from the server's reply, so this wait marks the detail
		// request as finished.
		waitFor(() -> SquareTest.text(store.getWindow().getDecorView(), R.id.address).equals("中央大街3号"));
		return store;
	}

	/** A second store page opened on top of the first. */
	static void openStoreTwo() {
		launch(DetailStoreActivity.class, new Intent(context(), DetailStoreActivity.class).putExtra("storeId", 2)
				.putExtra("theme", "咖啡").putExtra("storeName", "教化咖啡屋2号").putExtra("collected", "uncollected"));
	}

	/** New QQ users who each collect store 1. */
	static void addCollectorsOfStoreOne(int count) {
		String url = context().getString(R.string.url);
		for (int i = 0; i < count; i++) {
			AtomicReference<String> result = new AtomicReference<String>();
			// Each pass registers a new user with a distinct token, "token" plus i, and waits for
			// the callback before collecting store 1 as that user; 21 passes plus the two existing
			// collectors make 23.
			Authentication.thirdPartyRegister(url + "thirdPartyRegister", url + "authentication", "token" + i, result::set);
			waitFor(() -> result.get() != null);
			HttpClientHelper.collectStore(context(), 1);
		}
	}

	static View card(Activity store, int abstractId) {
		// The card is the parent of the given text view, so the whole card can be searched or
		// clicked.
		return (View) store.findViewById(abstractId).getParent();
	}

	static PopupWindow popup() {
		// Returns the newest PopupWindow Robolectric recorded for the application, so a call right
		// after a click sees the popup that click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void storeShowsHeaderCollectorsAndTabsAndCollectorsOpenTheirList() {
		DetailStoreActivity store = openStore("uncollected");
		View root = store.getWindow().getDecorView();
		assertEquals("浪漫", SquareTest.text(root, R.id.theme));
		assertTrue(SquareTest.hasBitmap(root, R.id.shopDetailIcon));
		ViewGroup strip = (ViewGroup) store.findViewById(R.id.collector_simple_list);
		// Store 1 starts with two collectors, bob first.
		assertEquals(2, strip.getChildCount());
		assertEquals("bob", SquareTest.text(strip.getChildAt(0), R.id.collector_name));
		assertTrue(SquareTest.hasBitmap(strip.getChildAt(1), R.id.collector_icon));
		TabHost tabs = (TabHost) store.findViewById(R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("story", tabs.getCurrentTabTag());

		openStoreTwo();
		// Clicking the collector strip opens the collector list for store 1, whose id travels in
		// the intent.
		strip.performClick();
		Activity collectors = follow(store);
		assertEquals(1, collectors.getIntent().getIntExtra("storeId", 0));
		ViewGroup list = (ViewGroup) collectors.findViewById(R.id.collectorListView);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("carol", SquareTest.text(list.getChildAt(1), R.id.collector_name));
		assertTrue(SquareTest.hasBitmap(list.getChildAt(1), R.id.collector_icon));

		// with 23 collectors, a reload shows the first 20 and a pull at the bottom the other 3
		addCollectorsOfStoreOne(21);
		ScrollView scroll = (ScrollView) collectors.findViewById(R.id.scrollView);
		// The list opened while only two collectors existed, so it keeps showing two until this
		// top-edge pull reloads it.
		SquareTest.pull(scroll, false);
		waitFor(() -> list.getChildCount() == 20);
		SquareTest.pull(scroll, true);
		waitFor(() -> list.getChildCount() == 23);
		// a list opened again starts at the first page
		strip.performClick();
		ViewGroup again = (ViewGroup) follow(store).findViewById(R.id.collectorListView);
		waitFor(() -> again.getChildCount() == 20);
	}

	@Test
	public void informationTabShowsTheLoadedStore() {
		View info = card(openStore("uncollected"), R.id.shop_detail_addr);
		assertEquals("中央大街3号", SquareTest.text(info, R.id.shop_detail_addr));
		assertEquals("10:00-22:00", SquareTest.text(info, R.id.shop_detail_time));
		assertEquals("人均25元", SquareTest.text(info, R.id.shop_detail_price));
		// The contact row shows two numbers separated by a space.
		assertEquals("0451-86000001 13900000001", SquareTest.text(info, R.id.shop_detail_contact));
		assertEquals("会员9折", SquareTest.text(info, R.id.shop_detail_discount));
	}

	@Test
	public void collectTellsCollectedAndAlreadyCollectedStoreIgnoresTheTap() {
		// After signIn the collect request runs as a signed-in user, so store 1's collector count
		// rises from 2 to 3.
		signIn();
		DetailStoreActivity store = openStore("uncollected");
		openStoreTwo();
		store.findViewById(R.id.collectBtn).performClick();
		// The toast text is compared exactly, and the wait is needed because the collect reply
		// arrives after the click returns.
		waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, HttpClientHelper.getDetailStore(context(), 1).getCollectors().size());

		DetailStoreActivity collected = openStore("collected");
		assertEquals(SquareTest.RED, SquareTest.colour(collected.getWindow().getDecorView(), R.id.collectBtn));
		// performClick returns false when no click listener is attached, so a store opened as
		// collected has no collect handler at all.
		assertFalse(collected.findViewById(R.id.collectBtn).performClick());
	}

	@Test
	public void shareSendsToQzoneAndFriendsCircleAndCancelCloses() {
		// the me tab of a signed-in user creates the QQ instance the share uses
		context().getSharedPreferences("Zouba", 0).edit().putString("nickname", "Alice").commit();
		launch(MainFragmentActivity.class, new Intent(context(), MainFragmentActivity.class));
		DetailStoreActivity store = openStore("uncollected");
		openStoreTwo();

		// Each shareBtn click opens a fresh popup, which popup() then returns.
		store.findViewById(R.id.shareBtn).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.QzoneIb).performClick();
		// Choosing Qzone closes the popup and hands a Bundle to the Tencent share, which
		// getLastShare reads back.
		assertFalse(popup().isShowing());
		Bundle share = Tencent.getLastShare();
		assertEquals("中央大街小馆1号", share.getString("title"));
		assertEquals("我觉得这家店不错，有机会一起去呀！", share.getString("summary"));
		assertEquals("http://127.0.0.1:8090/downloadApk", share.getString("targetUrl"));
		// The image list holds the store's detail image, which is only known after openStore's
		// wait for the loaded store.
		assertEquals(Arrays.asList("http://127.0.0.1:8090/img/detail.png"), share.getStringArrayList("imageUrl"));

		store.findViewById(R.id.shareBtn).performClick();
		popup().getContentView().findViewById(R.id.friendsCircleIb).performClick();
		SendMessageToWX.Req req = WXAPIFactory.getLastReq();
		// The friends-circle button targets the WeChat timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("中央大街小馆1号", req.message.title);

		store.findViewById(R.id.shareBtn).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(popup().isShowing());
	}

	@Test
	public void storeThatDidNotLoadSharesWithoutIconAndTellsACollectFailed() {
		context().getSharedPreferences("Zouba", 0).edit().putString("nickname", "Alice").commit();
		launch(MainFragmentActivity.class, new Intent(context(), MainFragmentActivity.class));
		DetailStoreActivity store = launch(DetailStoreActivity.class, new Intent(context(), DetailStoreActivity.class)
				.putExtra("storeId", 99).putExtra("storeName", "已关的店"));
		store.findViewById(R.id.shareBtn).performClick();
		popup().getContentView().findViewById(R.id.QzoneIb).performClick();
		assertEquals("已关的店", Tencent.getLastShare().getString("title"));
		// With no icon URL loaded, the image list still holds one entry, a null.
		assertEquals(Arrays.asList((String) null), Tencent.getLastShare().getStringArrayList("imageUrl"));

		store.findViewById(R.id.collectBtn).performClick();
		// On this store the collect attempt ends with a different toast from the one a successful
		// collect shows.
		waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recommendationAndStoryCardsOpenTheirPages() throws Exception {
		DetailStoreActivity store = openStore("uncollected");
		View recommendation = card(store, R.id.recommendationAbstract);
		waitFor(() -> SquareTest.text(recommendation, R.id.title).equals("店铺1的推荐"));
		assertEquals("推荐第一行：这家店的推荐。", SquareTest.text(recommendation, R.id.recommendationAbstract));
		// The recommendation card's pv text carries a suffix, while the story card shows the bare
		// number.
		assertEquals("10阅读量", SquareTest.text(recommendation, R.id.pv));
		for (int id : new int[] { R.id.abstractIcon1, R.id.abstractIcon2, R.id.abstractIcon3 }) {
			assertTrue(SquareTest.hasBitmap(recommendation, id));
		}
		recommendation.performClick();
		// The recommendation page loads by its own id, 101, while the story page uses the store
		// id, 1.
		checkPage(follow(store), R.id.recommendationContent, "getRecommendationContent?id=101", "店铺1的推荐");

		View story = card(store, R.id.storyAbstract);
		waitFor(() -> SquareTest.text(story, R.id.title).equals("店铺1的故事"));
		assertEquals("故事第一行：这家店的故事。", SquareTest.text(story, R.id.storyAbstract));
		assertEquals("7", SquareTest.text(story, R.id.pv));
		assertTrue(SquareTest.hasBitmap(story, R.id.abstractIcon3));
		story.performClick();
		checkPage(follow(store), R.id.storyContent, "getStoryContent?id=1", "店铺1的故事");
	}

	static void checkPage(Activity page, int webViewId, String path, String title) throws Exception {
		// Reads the URL the WebView last loaded, fetches that same URL with doGet to confirm the
		// server page holds the title, then checks the native title view and waits for the header
		// icon bitmap.
		String url = shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8090/" + path, url);
		assertTrue(HttpClientHelper.doGet(url, new HashMap<String, String>()).contains(title));
		assertEquals(title, SquareTest.text(page.getWindow().getDecorView(), R.id.title));
		waitFor(() -> SquareTest.hasBitmap(page.getWindow().getDecorView(), R.id.shopDetailIcon));
	}
}
