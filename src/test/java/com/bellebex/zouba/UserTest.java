/*
 * Covers the me tab and settings: QQ sign-in when signed out, the profile and its links when
 * signed in, the version check row, and the about page. openMeTab launches MainFragmentActivity
 * and switches to tab 2, idling the main looper so the tab's views exist before they are looked
 * up. showsServerIcon tells the server's image from the layout placeholder by bitmap width, and
 * collectorsOf asks the server whether a store's collectors include a user with a given name and
 * icon. Tests read and write the "Zouba" shared preferences, where nickname, usericon and
 * authentication are kept.
 */
package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellebex.zouba.entity.UserEntity;
import com.bellebex.zouba.util.HttpClientHelper;
import com.bellebex.zouba.util.Util;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppTest {

	static final String ICON = "http://127.0.0.1:8090/img/user.png";

	static SharedPreferences prefs() {
		return context().getSharedPreferences("Zouba", Context.MODE_PRIVATE);
	}

	static MainFragmentActivity openMeTab() {
		MainFragmentActivity main = launch(MainFragmentActivity.class, new Intent(context(), MainFragmentActivity.class));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The server's user.png is 32 px wide; the layout's placeholder 64. */
	static boolean showsServerIcon(ImageView view) {
		// A width of 32 means the downloaded image replaced the 64 px placeholder; a drawable that
		// is not a bitmap counts as not shown.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 32;
	}

	static boolean collectorsOf(int storeId, String name, String icon) {
		// Returns true at the first user matching both alias and icon URL, and false if none
		// matches or the list is empty.
		for (UserEntity user : HttpClientHelper.getCollectors(context(), storeId, -1, -1)) {
			if (name.equals(user.getAlias()) && icon.equals(user.getIconUrl())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void signedOutQqSignInRegistersSendsStoresAndShowsProfile() {
		// Clearing the preferences removes any stored token, so the me tab starts signed out.
		prefs().edit().clear().commit();
		// Sets the QQ account the next sign-in returns; the prefs assertions below check its
		// nickname, icon and openid-derived token.
		Tencent.putAccount("openid-newbie", "qq-token", "Newbie", ICON);
		MainFragmentActivity main = openMeTab();
		ImageView icon = (ImageView) main.findViewById(R.id.userIcon);
		assertFalse(showsServerIcon(icon));

		main.findViewById(R.id.qqenter).performClick();

		TextView name = (TextView) main.findViewById(R.id.userName);
		// One wait covers both the name and the server icon, since the icon appears only after its
		// image is downloaded.
		waitFor(() -> name.getText().toString().equals("Newbie") && showsServerIcon(icon));
		assertEquals("Newbie", prefs().getString("nickname", ""));
		assertEquals(ICON, prefs().getString("usericon", ""));
		// The token is the MD5 form of the openid, the same form StartTest seeds for a returning
		// user.
		assertEquals(Util.EncoderPwdByMd5("openid-newbie"), prefs().getString("authentication", ""));
		// the server holds the new user's session, name and icon
		HttpClientHelper.collectStore(context(), 4);
		waitFor(() -> collectorsOf(4, "Newbie", ICON));
	}

	@Test
	public void signedInShowsProfileAndOpensOwnCollectionsAndSettings() {
		signIn();
		// Seeding nickname and usericon lets the tab draw the profile straight from preferences.
		prefs().edit().putString("nickname", "Alice").putString("usericon", ICON).commit();
		MainFragmentActivity main = openMeTab();
		ImageView icon = (ImageView) main.findViewById(R.id.userIcon);
		assertEquals("Alice", ((TextView) main.findViewById(R.id.userName)).getText().toString());
		waitFor(() -> showsServerIcon(icon));

		main.findViewById(R.id.getUserCollections).performClick();
		Activity list = follow(main);
		assertEquals("getUserCollections", list.getIntent().getStringExtra("action"));
		android.view.ViewGroup stores = (android.view.ViewGroup) list.findViewById(R.id.storeListView);
		// The signed-in user has exactly one collection, so the list settles at one row.
		waitFor(() -> stores.getChildCount() == 1);
		assertEquals("会展琴房5号", ((TextView) stores.getChildAt(0).findViewById(R.id.name)).getText().toString());

		main.findViewById(R.id.setting).performClick();
		assertTrue(follow(main) instanceof SettingActivity);
	}

	@Test
	public void settingsVersionRowFollowsTheServersVersion() {
		SettingActivity settings = launch(SettingActivity.class, new Intent(context(), SettingActivity.class));
		// Before any check, the version row shows the app's own version.
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.versionTv)).getText().toString());

		server.setVersion(null, null);
		settings.findViewById(R.id.version).performClick();
		waitFor(() -> "已是最新版".equals(ShadowToast.getTextOfLatestToast()));

		// Both a null version and an equal version give the same toast; reset() clears the earlier
		// toast so this wait can only pass on a new one.
		ShadowToast.reset();
		server.setVersion("1", "1.0");
		settings.findViewById(R.id.version).performClick();
		waitFor(() -> "已是最新版".equals(ShadowToast.getTextOfLatestToast()));
		// An equal version must not open the update dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A higher version opens the dialog, and confirming it queues one APK download, as on the
		// splash screen.
		server.setVersion("3", "3.0");
		settings.findViewById(R.id.version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DownloadManager downloads = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
		waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
		assertEquals("http://127.0.0.1:8090/downloadApk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
	}

	@Test
	public void aboutOpensFromSettingsAndBackBarsFinishBoth() {
		SettingActivity settings = launch(SettingActivity.class, new Intent(context(), SettingActivity.class));
		settings.findViewById(R.id.aboutView).performClick();
		Activity about = follow(settings);
		assertTrue(((TextView) about.findViewById(R.id.aboutUsContent)).getText().length() > 0);

		// Each back bar finishes only its own activity: about closes while settings stays open
		// until its own bar is pressed.
		about.getActionBar().getCustomView().findViewById(R.id.backIv).performClick();
		assertTrue(about.isFinishing());
		assertFalse(settings.isFinishing());
		settings.getActionBar().getCustomView().findViewById(R.id.backIv).performClick();
		assertTrue(settings.isFinishing());
	}
}
