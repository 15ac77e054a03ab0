package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK entry point: no QQ app or server is reached. Sign-in completes with
 * the account that the run or a test has put here with putAccount, and is cancelled when none
 * was put. Qzone shares are kept, not sent.
 */
public class Tencent {

	private static QQToken account = null;
	private static Bundle lastShare = null;

	private QQToken token = null;

	public static void putAccount(String openId, String accessToken, String nickname, String figureUrl) {
		account = new QQToken(openId, accessToken, nickname, figureUrl);
	}

	public static Bundle getLastShare() {
		return lastShare;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token != null;
	}

	public void login(Fragment fragment, String scope, IUiListener listener) {
		if (account == null) {
			listener.onCancel();
			return;
		}
		token = account;
		try {
			JSONObject reply = new JSONObject();
			reply.put("openid", token.getOpenId());
			reply.put("access_token", token.getAccessToken());
			listener.onComplete(reply);
		} catch (JSONException e) {
			listener.onError(new UiError(e.getMessage()));
		}
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = new Bundle(params);
		listener.onComplete(new JSONObject());
	}
}
