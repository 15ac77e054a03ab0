package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bellebex.zouba.util.Authentication;
import com.bellebex.zouba.util.Util;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zoubaserver.ZoubaServer;

/** Helpers: the stub server for each test, waiting on the main looper, signing in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The QQ account of the data file whose token is MD5(openid). */
	static final String ALICE_OPENID = "openid-alice";

	protected ZoubaServer server;

	@Before
	public void startServer() throws Exception {
		server = new ZoubaServer(8090, new File("stubs/server/zoubaserver")).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, while worker threads run. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	/** Starts a server session for the data file's QQ account, as StartActivity does with a stored token. */
	protected static void signIn() {
		final AtomicReference<String> result = new AtomicReference<String>();
		Authentication.authentication(context().getString(R.string.url) + context().getString(R.string.authentication),
				Util.EncoderPwdByMd5(ALICE_OPENID), new Authentication.RegisterCompletedListener() {
					@Override
					public void registerCompleted(String message) {
						result.set(message);
					}
				});
		waitFor(() -> result.get() != null);
		assertEquals("登录成功", result.get());
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The activity the given one started last, launched as Android would. */
	static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail("no activity started");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return launch(type, next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
