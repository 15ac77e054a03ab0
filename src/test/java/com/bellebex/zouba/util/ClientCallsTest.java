/*
 * Calls HttpClientHelper directly against the server, with no activity involved. It covers the
 * login result codes delivered to a main-looper Handler, the listener and blocking forms of
 * sendMessage, doGet's query string, and doGet under error replies and concurrent calls. login()
 * collects each message's what value into a list and returns the first one once the list is
 * non-empty.
 */
package com.bellebex.zouba.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellebex.zouba.AppTest;
import com.bellebex.zouba.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ClientCallsTest extends AppTest {

	static int login(String user, String password) {
		final List<Integer> codes = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		HttpClientHelper.login(user, Util.EncoderPwdByMd5(password), handler, context());
		waitFor(() -> !codes.isEmpty());
		// Only the first code is returned; any later messages from the same call are ignored.
		return codes.get(0);
	}

	@Test
	public void loginReportsSuccessFailureAndNetError() {
		assertEquals(HttpClientHelper.LOGIN_SUCCESS, login("alice", "secret"));
		assertEquals(HttpClientHelper.LOGIN_FAILED, login("alice", "wrong"));
		server.stop();
		// With the server stopped, the same credentials that succeeded before now give NET_ERROR.
		assertEquals(HttpClientHelper.NET_ERROR, login("alice", "secret"));
	}

	@Test
	public void sendMessageHandsTheServersReplyToItsListener() {
		final AtomicReference<String> reply = new AtomicReference<String>();
		HttpClientHelper.sendMessage("bob", "你好", context(), new HttpClientHelper.MessageGettedLinstener() {
			@Override
			public void messageGetted(String messageValue) {
				reply.set(messageValue);
			}
		});
		waitFor(() -> reply.get() != null);
		assertEquals("你好", reply.get());
		// The blocking reply holds both messages sent to bob, one per line, so the earlier
		// listener call and this one reach the same conversation.
		assertEquals("你好\nagain", HttpClientHelper.blockSendMessage("bob", "again", context()));
	}

	@Test
	public void doGetJoinsParametersIntoOneQueryString() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", "3");
		params.put("lang", "zh");
		// A value containing a space and an ampersand still yields the normal page for id 3.
		params.put("note", "a b&c");
		String page = HttpClientHelper.doGet(context().getString(R.string.url) + "getStoryContent", params);
		assertEquals("<html><body><h1>店铺3的故事</h1><p>故事正文。</p></body></html>", page);
	}

	@Test
	public void requestsFromSeveralThreadsAndAfterErrorRepliesAllGoThrough() throws Exception {
		final String url = context().getString(R.string.url) + "getStoryContent";
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", "3");
		for (int i = 0; i < 3; i++) {
			// A bad path returns the error text as the result rather than throwing, three times in
			// a row, before the threaded calls start.
			assertEquals("Error Response: HTTP/1.1 404 Not Found", HttpClientHelper.doGet(url + "X", params));
		}
		final List<String> pages = Collections.synchronizedList(new ArrayList<String>());
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 3; t++) {
			// Three threads make ten calls each, 30 in all; the list is synchronized because the
			// threads add to it at the same time.
			threads.add(new Thread(() -> {
				for (int i = 0; i < 10; i++) {
					pages.add(HttpClientHelper.doGet(url, params));
				}
			}));
		}
		for (Thread thread : threads) {
			thread.start();
		}
		for (Thread thread : threads) {
			// join waits at most 20 s per thread; a thread still running after that leaves fewer
			// than 30 pages and fails the size check.
			thread.join(20000);
		}
		assertEquals(30, pages.size());
		// Every concurrent reply must equal the page from one more sequential call.
		assertEquals(Collections.nCopies(30, HttpClientHelper.doGet(url, params)), pages);
	}
}
