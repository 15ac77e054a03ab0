/*
 * Launches the app through the package's launch intent under Robolectric, lets the splash screen
 * run until it starts its next activity, then prints the main screen's class, its tab count and
 * the store names loaded in the square. A server on port 8090 is started first; if the port is
 * already taken, the BindException is swallowed and the server already running is used. Only a
 * server started here is stopped at the end.
 */
package com.bellebex.zouba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zoubaserver.ZoubaServer;

/**
 * Starts the app as its users do: the manifest's launcher entry under Robolectric, against the
 * stub server (started here unless one already runs), then prints what the main screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		ZoubaServer server = null;
		try {
			server = new ZoubaServer(8090, new File("stubs/server/zoubaserver")).start();
		} catch (BindException alreadyRunning) {
		}
		Intent launcher = AppTest.context().getPackageManager().getLaunchIntentForPackage("com.bellebex.zouba");
		Activity start = AppTest.launch(StartActivity.class, launcher);
		// Each poll advances the main looper's clock by 500 ms so that posted delayed messages
		// come due; without this the splash would never start the next activity.
		AppTest.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		Activity main = AppTest.follow(start);
		ViewGroup square = (ViewGroup) main.findViewById(R.id.squareList);
		AppTest.waitFor(() -> square.getChildCount() > 0);
		System.out.println("Main screen: " + main.getClass().getSimpleName() + ", tabs: "
				+ ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		System.out.println("  square, first: " + ((TextView) main.findViewById(R.id.recommendation).findViewById(R.id.name)).getText());
		for (int i = 0; i < square.getChildCount(); i++) {
			System.out.println("  square: " + ((TextView) square.getChildAt(i).findViewById(R.id.name)).getText());
		}
		if (server != null) {
			server.stop();
		}
	}
}
