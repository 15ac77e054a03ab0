/*
 * Drives the Find tab, the activity list and the activity detail screen against the server that
 * AppTest starts for each test. Screens are opened with launch, and the next screen is reached
 * with follow on the intent an activity started. Each test uses waitFor to idle the main looper
 * until background loads reach the views. Helpers from SquareTest, StoreListTest and
 * StoreDetailTest read texts, check bitmaps, pull scroll views and reach the share popup.
 */
package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TabHost;

import com.bellebex.zouba.util.HttpClientHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindTest extends AppTest {

	/**
	 * The order matters: the button at index i must send id i + 1, so reordering this array or
	 * AREAS changes the expected ids.
	 */
	static final int[] THEMES = { R.id.romantic, R.id.music, R.id.coffee, R.id.nostalgic, R.id.cartoon, R.id.excite,
			R.id.tradition, R.id.leisure };
	static final int[] AREAS = { R.id.zhongyangdajie, R.id.jiaohua, R.id.fuzhuangcheng, R.id.jingyu, R.id.huizhan,
			R.id.qiulin };

	/**
	 * Selects tab 1 on the TabHost, and TabsAdapter turns the pager to match. Idling the main
	 * looper then lets the tab's fragment build its views before the tests look them up.
	 */
	static MainFragmentActivity openFindTab() {
		MainFragmentActivity main = launch(MainFragmentActivity.class, new Intent(context(), MainFragmentActivity.class));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Reads the first activity straight from the server, so its fields match those the preview
	 * test asserts.
	 */
	static com.bellebex.zouba.entity.Activity firstActivity() {
		return HttpClientHelper.getFirstActivityItem(context());
	}

	@Test
	public void themeAndAreaButtonsOpenTheirStoreLists() {
		MainFragmentActivity main = openFindTab();
		for (int i = 0; i < THEMES.length; i++) {
			main.findViewById(THEMES[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals("getStoreByTheme", next.getStringExtra("action"));
			// For example, romantic at i = 0 must send id 1, and leisure at i = 7 must send id 8.
			assertEquals(i + 1, next.getIntExtra("id", 0));
		}
		for (int i = 0; i < AREAS.length; i++) {
			main.findViewById(AREAS[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals("getStoreByBusinessArea", next.getStringExtra("action"));
			assertEquals(i + 1, next.getIntExtra("id", 0));
		}
		// Leisure, id 8, is followed into the real store list, whose first three names come from
		// the server's data.
		main.findViewById(R.id.leisure).performClick();
		assertEquals(Arrays.asList("教化酒吧8号", "靖宇酒吧16号", "秋林酒吧24号"), StoreListTest.names(follow(main), 3));
	}

	@Test
	public void firstActivityIsPreviewedAndOpensAndMoreOpensTheList() {
		MainFragmentActivity main = openFindTab();
		View preview = main.findViewById(R.id.firstActivity);
		// Waiting for the icon bitmap also waits out the background load that fills the preview's
		// texts.
		waitFor(() -> SquareTest.hasBitmap(preview, R.id.activityListIcon));
		assertEquals("活动1", SquareTest.text(preview, R.id.activityName));
		assertEquals("服装城书店3号 | 活动地点1", SquareTest.text(preview, R.id.activityStoreAddress));
		assertEquals("2026-12-02~2027-01-02", SquareTest.text(preview, R.id.activityTime));
		assertEquals("第1个活动的简介。", SquareTest.text(preview, R.id.activityContent));

		preview.performClick();
		Activity detail = follow(main);
		assertEquals("活动1", SquareTest.text(detail.getWindow().getDecorView(), R.id.activityName));

		main.findViewById(R.id.moreActivityIv).performClick();
		assertEquals(ActivityListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void activityListPagesByTwentyAndOpensTheTappedActivity() {
		Activity list = launch(ActivityListActivity.class, new Intent(context(), ActivityListActivity.class));
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.activityListView);
		// The first page holds twenty rows. Pulling up fetches the next page, which has five more
		// rows, so the count reaches 25 and row 20 is 活动21.
		waitFor(() -> rows.getChildCount() == 20);
		assertTrue(SquareTest.hasBitmap(rows.getChildAt(19), R.id.activityListIcon));

		ScrollView scroll = (ScrollView) list.findViewById(R.id.scrollView);
		SquareTest.pull(scroll, true);
		waitFor(() -> rows.getChildCount() == 25);
		assertEquals("活动21", SquareTest.text(rows.getChildAt(20), R.id.activityName));
		// Child 2 is the third row, so the detail shows 活动3.
		rows.getChildAt(2).performClick();
		Activity detail = follow(list);
		assertEquals("活动3", SquareTest.text(detail.getWindow().getDecorView(), R.id.activityName));

		// opened again, the list starts at the first page
		Activity again = launch(ActivityListActivity.class, new Intent(context(), ActivityListActivity.class));
		ViewGroup againRows = (ViewGroup) again.findViewById(R.id.activityListView);
		waitFor(() -> againRows.getChildCount() == 20);
		assertEquals("活动1", SquareTest.text(againRows.getChildAt(0), R.id.activityName));

		// This pulls the first list's scroll view, not the new one, checking that a pull down on
		// the earlier list reloads it from page one, back to twenty rows.
		SquareTest.pull(scroll, false);
		waitFor(() -> rows.getChildCount() == 20);
		assertEquals("活动1", SquareTest.text(rows.getChildAt(0), R.id.activityName));
	}

	@Test
	public void activityDetailShowsFieldsSharesAndCollectsItsStore() {
		// Signs in first so that the collect request later in this test runs under a server
		// session.
		signIn();
		com.bellebex.zouba.entity.Activity activity = firstActivity();
		Activity detail = launch(DetailActivity.class, new Intent(context(), DetailActivity.class).putExtra("activity", activity));
		View root = detail.getWindow().getDecorView();
		assertEquals("商户名称：服装城书店3号", SquareTest.text(root, R.id.storeName));
		assertEquals("活动类型：优惠", SquareTest.text(root, R.id.activityType));
		assertEquals("活动简介：第1个活动的简介。", SquareTest.text(root, R.id.activityContent));
		assertEquals("活动时间：2026-12-02~2027-01-02", SquareTest.text(root, R.id.activityTime));
		assertEquals("活动地点：活动地点1", SquareTest.text(root, R.id.activityAddress));
		assertEquals("参与方式：到店报名", SquareTest.text(root, R.id.activityParticipation));
		assertEquals("备注：名额有限", SquareTest.text(root, R.id.activityNote));
		// Each of the five images loads on its own, so the test waits for each id in turn.
		for (int id : new int[] { R.id.activityThemeIcon, R.id.activityIcon1, R.id.activityIcon2, R.id.activityIcon3,
				R.id.activityIcon4 }) {
			waitFor(() -> SquareTest.hasBitmap(root, id));
		}

		detail.findViewById(R.id.shareBtn).performClick();
		assertTrue(StoreDetailTest.popup().isShowing());
		StoreDetailTest.popup().getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(StoreDetailTest.popup().isShowing());

		detail.findViewById(R.id.collectBtn).performClick();
		waitFor(() -> "店铺已收藏".equals(ShadowToast.getTextOfLatestToast()));
		// After the toast confirms the collect, store 3 is read back from the server and must list
		// two collectors.
		assertEquals(2, HttpClientHelper.getDetailStore(context(), 3).getCollectors().size());
	}

	@Test
	public void activityDetailWithoutExtraKeepsLayoutDefaults() {
		// Without the activity extra, the screen keeps the layout's placeholder texts and leaves
		// the icons without drawables.
		Activity detail = launch(DetailActivity.class, new Intent(context(), DetailActivity.class));
		View root = detail.getWindow().getDecorView();
		assertEquals("活动名称", SquareTest.text(root, R.id.activityName));
		assertEquals("商户名称：", SquareTest.text(root, R.id.storeName));
		assertNull(((android.widget.ImageView) root.findViewById(R.id.activityIcon1)).getDrawable());
	}
}
