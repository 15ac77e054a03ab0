/*
 * Shows the user tab, choosing between a logged-out and a logged-in layout by whether a nickname
 * is saved in the "Zouba" preferences. In the logged-out layout the QQ button starts a Tencent
 * login, and BaseUiListener receives the result. It saves an MD5 of the openid as "authentication"
 * and calls third-party registration. On success it fetches the QQ profile, then stores the
 * nickname and avatar URL and sends them to the server. Background threads download the avatar and
 * post to the handler, which updates the views on the thread that created it: what 0 carries the
 * nickname, what 1 the bitmap.
 */
package com.bellebex.zouba;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.bellebex.zouba.util.Authentication;
import com.bellebex.zouba.util.HttpClientHelper;
import com.bellebex.zouba.util.Util;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements OnClickListener,
		TagAliasCallback {
	/**
	 * Written by the download threads and read by the handler when it applies the avatar.
	 */
	private Bitmap bitmap = null;
	private Context context = null;
	private Resources res = null;
	private String registerUrl = null;
	private String authenticationUrl = null;
	private String userIcon = null;
	private String nickName = null;
	/**
	 * Static, so the nickname, openid, Tencent instance and token outlive this fragment and are
	 * shared by every instance.
	 */
	public static String nicknameString = null;
	public static String openidString = null;
	private SharedPreferences share = null;
	private SharedPreferences.Editor editor = null;
	public static Tencent tencent = null;
	public static QQAuth QQAuth = null;
	public static String accessToken = null;
	private View userView = null;
	private ImageView userlogo = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; message codes other than 0
	 * and 1 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				nicknameString = (String) msg.obj;
				nicknameTextView.setText(nicknameString);
			} else if (msg.what == 1) {
				bitmap = (Bitmap) msg.obj;
				userlogo.setImageBitmap(bitmap);
			}
		}
	};
	private ImageView qqenterIv = null;
	private ImageView settingIv = null;
	private ImageView xinlangenterIv = null;
	private TextView nicknameTextView = null;
	private ImageButton getUserCollectionsIb=null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both URLs are the base url resource followed by a path resource, and the login callback
		// later uses them for registration.
		this.context = getActivity();
		this.res = context.getResources();
		this.registerUrl = res.getString(R.string.url)
				+ res.getString(R.string.thirdPartyRegister);
		this.authenticationUrl = res.getString(R.string.url)
				+ res.getString(R.string.authentication);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override// 未登录和已登录是公用一个Fragment，所以在onCreateView中判断是否已经登录
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Also assigned here for BaseUiListener, which edits these preferences after login, so
		// this view must be created before a login completes.
		share = getActivity().getSharedPreferences("Zouba",
				Context.MODE_PRIVATE);
		nickName = share.getString("nickname", "");

		// The empty-string default means a missing "nickname" key is treated as logged out.
		if (nickName.equals(""))// 未登录
		{

			userView = inflater.inflate(R.layout.unlogin, container, false);
			qqenterIv = (ImageView) userView.findViewById(R.id.qqenter);
			qqenterIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginQQ();
				}
			});
			settingIv = (ImageView) userView.findViewById(R.id.setting);
			settingIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SettingActivity.class);
					startActivity(intent);
				}
			});

			xinlangenterIv = (ImageView) userView
					.findViewById(R.id.xinlangenter);
			xinlangenterIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// Both layouts expose userIcon and userName, so the handler can update whichever
			// layout is showing.
			userlogo = (ImageView) userView.findViewById(R.id.userIcon);
			nicknameTextView = (TextView) userView.findViewById(R.id.userName);

		} else// 已登录
		{
			// Set up here so that the static Tencent instance exists whenever the logged-in view
			// is shown.
			tencent = Tencent.createInstance(Authentication.QQ_APP_ID,
					this.getActivity().getApplicationContext());
			userView = inflater.inflate(R.layout.logined, container, false);
			settingIv = (ImageView) userView.findViewById(R.id.setting);
			settingIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SettingActivity.class);
					startActivity(intent);
				}
			});

			userlogo = (ImageView) userView.findViewById(R.id.userIcon);
			nicknameTextView = (TextView) userView.findViewById(R.id.userName);
			nicknameTextView.setText(nickName);
			userIcon = share.getString("usericon", "");
			// The avatar is fetched off the calling thread and handed back as a what 1 message;
			// with no saved URL the default image stays.
			if (!userIcon.equals("")) {
				new Thread() {
					public void run() {
						bitmap = HttpClientHelper.returnBitMap(userIcon);
						Message msg = new Message();
						msg.obj = bitmap;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}.start();
			}
			getUserCollectionsIb = (ImageButton) userView.findViewById(R.id.getUserCollections);
			getUserCollectionsIb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), StoreSearchListActivity.class);
					// The "action" extra carries the string "getUserCollections" to
					// StoreSearchListActivity.
					intent.putExtra("action", "getUserCollections");
					startActivity(intent);
				}
			});

		}

		return userView;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * A new Tencent instance is created on every call, and login starts only when its session is
	 * not valid; otherwise the click does nothing.
	 */
	public void LoginQQ() {
		tencent = Tencent.createInstance(Authentication.QQ_APP_ID,
				this.getActivity().getApplicationContext());
		if (!tencent.isSessionValid()) {
			tencent.login(UserFragment.this, "all", new BaseUiListener(
					getActivity()));
		}
	}

	private class BaseUiListener implements IUiListener {

		private Context context = null;

		public BaseUiListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object value) {
			try {
				// If either key is missing, the JSONException is caught below and registration is
				// skipped.
				openidString = ((JSONObject) value).getString("openid");
				accessToken = ((JSONObject) value).getString("access_token");
				editor = share.edit();
				// The MD5 of the openid is saved before registration and used as the credential
				// for it.
				String authentication = Util.EncoderPwdByMd5(openidString);
				editor.putString("authentication", authentication);
				editor.apply();
				Authentication.thirdPartyRegister(registerUrl,
						authenticationUrl, authentication,
						new Authentication.RegisterCompletedListener() {
							@Override
							public void registerCompleted(String string) {
								// Only the two success strings continue to the profile fetch; any
								// other result leaves the view unchanged.
								if (string.equals("注册成功")
										|| string.equals("登录成功")) {
									QQToken mQQToken = tencent.getQQToken();
									UserInfo info = new UserInfo(
											context.getApplicationContext(),
											mQQToken);
									info.getUserInfo(new IUiListener() {
										JSONObject json = null;

										@Override
										public void onCancel() {

										}

										@Override
										public void onError(UiError arg0) {
										}

										@Override
										public void onComplete(Object arg0) {
											// Created outside the try block so a what 0 message is
											// still posted when parsing fails, carrying whatever
											// nickName held before.
											final Message msg = new Message();
											json = (JSONObject) arg0;
											try {
												nickName = json
														.getString("nickname");
												userIcon = json
														.getString("figureurl_qq_2");
												// Sends the new name and icon to the server on its
												// own thread, while the preferences below are
												// written at once.
												new Thread() {
													public void run() {
														HttpClientHelper.setName(
																nickName,
																context);
														HttpClientHelper.setIcon(
																userIcon,
																context);
													}
												}.start();
												// Once saved, the next onCreateView sees a nickname
												// and inflates the logged-in layout.
												editor = share.edit();
												editor.putString("nickname",
														nickName);
												editor.putString("usericon",
														userIcon);
												editor.apply();
											} catch (JSONException e) {
												e.printStackTrace();
											}
											msg.obj = nickName;
											msg.what = 0;
											handler.sendMessage(msg);

											// Downloads the new avatar independently of the server
											// update; if the figureurl_qq_2 lookup failed, it
											// retries whatever userIcon held before.
											new Thread() {
												public void run() {
													bitmap = HttpClientHelper
															.returnBitMap(userIcon);
													Message msg = new Message();
													msg.obj = bitmap;
													msg.what = 1;
													handler.sendMessage(msg);
												}
											}.start();
										}
									});
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(UiError arg0) {
		}
	}

	/**
	 * Tag and alias results are accepted but not acted upon.
	 */
	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
