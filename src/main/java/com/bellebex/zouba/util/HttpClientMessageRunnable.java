/*
 * Blocks inside run until blockSendMessage returns, then calls messageGetted with that reply on
 * the same thread. The listener therefore runs on whichever thread runs this Runnable and must
 * handle any move to the main thread itself.
 */
package com.bellebex.zouba.util;

import android.content.Context;

/**
 * Sends one message with blockSendMessage and hands the server's reply to the listener.
 */
class HttpClientMessageRunnable implements Runnable {

	private String user;
	private String content;
	private Context context;
	private HttpClientHelper.MessageGettedLinstener messageGettedLinstener;

	public HttpClientMessageRunnable(String user, String content, Context context,
			HttpClientHelper.MessageGettedLinstener messageGettedLinstener) {
		this.user = user;
		this.content = content;
		this.context = context;
		this.messageGettedLinstener = messageGettedLinstener;
	}

	@Override
	public void run() {
		messageGettedLinstener.messageGetted(HttpClientHelper.blockSendMessage(user, content, context));
	}
}
