package com.tencent.connect.auth;

/** Stand-in for the QQ SDK's token: the signed-in account of the Tencent stand-in. */
public class QQToken {
	private final String openId;
	private final String accessToken;
	private final String nickname;
	private final String figureUrl;

	public QQToken(String openId, String accessToken, String nickname, String figureUrl) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.nickname = nickname;
		this.figureUrl = figureUrl;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFigureUrl() {
		return figureUrl;
	}
}
