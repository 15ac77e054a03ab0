/*
 * Builds a two-field form, posts it with HttpClientHelper.doPost and turns the reply text into
 * exactly one empty handler message. The caller's Handler decides which thread handles the result;
 * the context is used only to read the URL resource.
 */
package com.bellebex.zouba.util;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the user name and MD5 password to the server's base URL and sends the handler
 * NET_ERROR, LOGIN_FAILED or LOGIN_SUCCESS as the message's what.
 */
class HttpClientLoginRunnable implements Runnable {

	private String userName;
	private String userMDPassword;
	private Handler handler;
	private Context context;

	public HttpClientLoginRunnable(String userName, String userMDPassword, Handler handler, Context context) {
		this.userName = userName;
		this.userMDPassword = userMDPassword;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user", userName));
		params.add(new BasicNameValuePair("password", userMDPassword));
		// The post goes to the base url string resource, with no path appended.
		String result = HttpClientHelper.doPost(context.getResources().getString(com.bellebex.zouba.R.string.url), params);
		// The reply is compared first with the decimal text of NET_ERROR, then with "success",
		// matched exactly and case-sensitively. Any other reply, including an empty one, counts as
		// a failed login.
		if (result.equals(String.valueOf(HttpClientHelper.NET_ERROR))) {
			handler.sendEmptyMessage(HttpClientHelper.NET_ERROR);
		} else if (result.equals("success")) {
			handler.sendEmptyMessage(HttpClientHelper.LOGIN_SUCCESS);
		} else {
			handler.sendEmptyMessage(HttpClientHelper.LOGIN_FAILED);
		}
	}
}
