package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the QQ SDK's user info call: answers the token's nickname and figure URL. */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token == null) {
			listener.onError(new UiError("not signed in"));
			return;
		}
		try {
			JSONObject info = new JSONObject();
			info.put("nickname", token.getNickname());
			info.put("figureurl_qq_2", token.getFigureUrl());
			listener.onComplete(info);
		} catch (JSONException e) {
			listener.onError(new UiError(e.getMessage()));
		}
	}
}
