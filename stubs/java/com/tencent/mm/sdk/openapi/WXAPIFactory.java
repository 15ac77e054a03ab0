package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's factory. Its API keeps the last request sent instead of handing
 * it to the WeChat app.
 */
public class WXAPIFactory {

	private static SendMessageToWX.Req lastReq = null;

	public static SendMessageToWX.Req getLastReq() {
		return lastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String registeredAppId = null;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (registeredAppId == null) {
					return false;
				}
				lastReq = req;
				return true;
			}
		};
	}
}
