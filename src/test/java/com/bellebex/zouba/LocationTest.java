/*
 * Checks location services against Robolectric's LocationManager and TelephonyManager, with
 * LegacyGpsStatus supplying satellite status, and checks coordinate correction against the server
 * AppTest starts. Before each test, device grants the permissions, enables the GPS provider and
 * sends plain HTTP through port 8090. After each test, noProxy clears those properties so later
 * tests connect directly. Fixes are fed with simulateLocation and satellites with
 * simulateGnssStatus. Expected corrected points come from ZoubaServer.toGcj02.
 */
package com.bellebex.zouba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tencent.tencent.map.lbssdk.e;
import com.tencent.tencentmap.lbssdk.TencentMapLBSApi;
import com.tencent.tencentmap.lbssdk.TencentMapLBSApiResult;
import com.tencent.tencentmap.lbssdk.service.a;
import com.tencent.tencentmap.lbssdk.service.a$a;
import com.tencent.tencentmap.lbssdk.service.c;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;

import zoubaserver.ZoubaServer;

public class LocationTest extends AppTest {

	LocationManager locations;

	@Before
	public void device() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the deflect service's fixed host is reached through the stub server
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8090");
	}

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Both timestamps are set so the fix carries the current wall and elapsed times, as a
		// device fix would.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void simpleListenerTakesTheFirstCorrectedFixOnly() {
		List<TencentMapLBSApiResult> results = new ArrayList<TencentMapLBSApiResult>();
		// Subclassed only to record each result before the normal handling runs.
		SimpleLocationListener listener = new SimpleLocationListener(1, 0, 0, "zouba") {
			@Override
			public void onLocationUpdate(TencentMapLBSApiResult result) {
				results.add(result);
				super.onLocationUpdate(result);
			}
		};
		assertTrue(TencentMapLBSApi.getInstance().requestLocationUpdate(context(), listener));
		shadowOf(locations).simulateLocation(fix(39.9, 116.4));
		// The first result must carry the fix corrected by the server's own conversion, to within
		// 1e-9.
		waitFor(() -> results.size() == 1);
		double[] expected = ZoubaServer.toGcj02(39.9, 116.4);
		assertEquals(expected[0], results.get(0).Latitude, 1e-9);
		assertEquals(expected[1], results.get(0).Longitude, 1e-9);

		// A second fix, even after idling, must add no result, so the list stays at one.
		shadowOf(locations).simulateLocation(fix(39.9001, 116.4001));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
	}

	/** A fix from the device, a second after the last: the service asked for one a second. */
	void simulate(Location location) {
		// Advancing 1100 ms instead of 1000 keeps consecutive fixes clearly more than one second
		// apart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		shadowOf(locations).simulateLocation(location);
	}

	/** The device sees the given satellites, the first ones used in the fix. */
	void satellites(int seen, int used) {
		GnssStatus.Builder builder = new GnssStatus.Builder();
		for (int i = 1; i <= seen; i++) {
			// Satellites 1 through used are marked as used in the fix. For example, satellites(5,
			// 4) gives five satellites seen, numbered 1 to 4 used.
			builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 45f, 90f, true, true, i <= used, false, 0f, false, 0f);
		}
		shadowOf(locations).simulateGnssStatus(builder.build());
	}

	@Test
	public void gpsServiceReportsValidFixesAndProviderChangesUntilStopped() {
		List<a.c> fixes = new ArrayList<a.c>();
		List<Integer> statuses = new ArrayList<Integer>();
		a gps = new a();
		assertTrue(gps.a(new a.d() {
			@Override
			public void a(a.c fix) {
				fixes.add(fix);
			}

			@Override
			public void a(int status) {
				statuses.add(status);
			}
		}, context()));

		satellites(5, 4);
		// Of these five fixes, the test expects only 45.75 and 45.8 to arrive. Latitude 0,
		// latitude 95 and longitude 190 must produce nothing, and 45.8 comes after the drop to two
		// used satellites.
		simulate(fix(45.75, 126.63));
		simulate(fix(0, 126.63));
		simulate(fix(95, 126.63));
		simulate(fix(45.75, 190));
		satellites(5, 2);
		simulate(fix(45.8, 126.7));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, fixes.size());
		assertEquals(45.75, fixes.get(0).a().getLatitude(), 0);
		assertTrue(fixes.get(0).a_4());
		// a fix from one or two satellites is not valid
		assertFalse(fixes.get(1).a_4());

		// Turning the provider off and then on must report 0 and then 4 to the status callback, in
		// that order.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(0, 4), statuses);

		// After the no-argument a() call, a further fix must leave the count at two.
		gps.a();
		simulate(fix(45.76, 126.64));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, fixes.size());
	}

	@Test
	public void cellServiceReportsGsmCellSignalAndNeighboursUntilStopped() {
		TelephonyManager phone = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		// The phone is GSM with operator 46001, serving cell LAC 4321 and CID 98765, plus one
		// unregistered cell, CID 11111, in the same area.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(phone).setNetworkOperator("46001");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4321, 98765);
		shadowOf(phone).setCellLocation(cell);
		List<CellInfo> cells = new ArrayList<CellInfo>();
		cells.add(CellInfoGsmBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(4321).setCid(98765).build()).build());
		cells.add(CellInfoGsmBuilder.newBuilder().setRegistered(false)
				.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(4321).setCid(11111).build()).build());
		shadowOf(phone).setAllCellInfo(cells);

		List<c.b> reports = new ArrayList<c.b>();
		c cellService = new c();
		assertTrue(cellService.a(context(), new c.c_2() {
			@Override
			public void a(c.b info) {
				reports.add(info);
			}
		}));
		// The first report must already exist when registration returns, before any waiting. In
		// the expected list, 460 and 1 are the country and network codes of 46001, followed by the
		// serving LAC and CID.
		c.b first = reports.get(0);
		assertEquals(Arrays.asList(1, 460, 1, 4321, 98765, -88),
				Arrays.asList(first.a, first.b, first.c, first.d, first.e, first.f));
		// The neighbour list fills later, so the test waits until it holds one entry, the
		// unregistered cell.
		waitFor(() -> cellService.a().size() == 1);
		NeighboringCellInfo neighbour = cellService.a().get(0);
		assertEquals(11111, neighbour.getCid());

		PhoneStateListener listener = shadowOf(phone).getListener();
		int before = reports.size();
		// Each signal strength change must add exactly one report; for strength 20 its f field is
		// expected to be -73.
		listener.onSignalStrengthChanged(20);
		assertEquals(before + 1, reports.size());
		assertEquals(-73, reports.get(before).f);

		// Registering again on the same instance after a_4 must still return true.
		cellService.a_4();
		assertTrue(cellService.a(context(), info -> reports.add(info)));
	}

	@Test
	public void deflectionCorrectsReusesOffsetNearbyAndFailsWith360() {
		e.a(context());
		List<double[]> points = new ArrayList<double[]>();
		a$a.a callback = (latitude, longitude) -> points.add(new double[] { latitude, longitude });

		// The first correction needs the server, so the test waits for it; the result must match
		// toGcj02 for 45.75, 126.63.
		a$a.a().a(45.75, 126.63, callback);
		waitFor(() -> points.size() == 1);
		double[] expected = ZoubaServer.toGcj02(45.75, 126.63);
		assertEquals(expected[0], points.get(0)[0], 1e-9);
		assertEquals(expected[1], points.get(0)[1], 1e-9);

		// With the server stopped, a point 0.001 away must still get a result at once, without
		// waiting. That result is the first offset applied to the new point, for example latitude
		// 45.751 + (expected[0] - 45.75).
		server.stop();
		a$a.a().a(45.751, 126.631, callback);
		assertEquals(2, points.size());
		assertEquals(45.751 + expected[0] - 45.75, points.get(1)[0], 1e-9);
		assertEquals(126.631 + expected[1] - 126.63, points.get(1)[1], 1e-9);

		// A distant point with the server down must come back as 360 for both coordinates.
		a$a.a().a(31.2, 121.5, callback);
		waitFor(() -> points.size() == 3);
		assertEquals(360, points.get(2)[0], 0);
		assertEquals(360, points.get(2)[1], 0);
	}
}
