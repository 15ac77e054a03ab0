/*
 * Corrects a raw latitude/longitude by posting it to a remote service, then remembers the
 * difference between the returned and the sent point as an offset. Later calls within 1500 m of
 * the point that produced that offset apply it locally, with no request. One shared instance from
 * a() holds the offset, the latest listener and an inFlight flag that keeps a second request from
 * starting while one is pending. Worker thread b sends the request, retries up to three times
 * after a failure and reports either the corrected point or 360, 360.
 */
package com.tencent.tencentmap.lbssdk.service;

import android.location.Location;

import com.tencent.tencent.map.lbssdk.g;
import com.tencent.tencent.map.lbssdk.h;
import com.tencent.tencent.map.lbssdk.j;
import com.tencent.tencent.map.lbssdk.k;

import org.json.JSONException;
import org.json.JSONObject;

public class a$a {

	/**
	 * Created on the first call to a() and shared by every caller after that.
	 */
	private static a$a instance = null;
	private a listener = null;
	/**
	 * The request point whose reply produced the current offset; distances for reuse are measured
	 * from here.
	 */
	private double baseLatitude = 0.0D;
	private double baseLongitude = 0.0D;
	/**
	 * The point of the pending request, subtracted from the reply to form the offset.
	 */
	private double requestLatitude = 0.0D;
	private double requestLongitude = 0.0D;
	/**
	 * JSON body of the pending request, built in a(double, double, a) and read by the worker,
	 * including on each retry.
	 */
	public String a_8 = "";

	/**
	 * Zero means no offset yet; both must be nonzero for reuse, so an offset of exactly zero on
	 * either axis forces a new request.
	 */
	private double latitudeOffset = 0.0D;
	private double longitudeOffset = 0.0D;
	private b worker = null;
	/**
	 * Set before the worker starts and cleared once any reply arrives or the retries run out;
	 * while set, new requests are not started.
	 */
	private boolean inFlight = false;

	/**
	 * True for null, empty or whitespace-only input, e.g. "  " gives true and " x " gives false.
	 */
	public static boolean a(String src) {
		return (src == null) || (src.trim().length() == 0);
	}

	/**
	 * Fails with h before sending anything when e.a_4() returns null; otherwise it hands url,
	 * userAgent and the body to j.a with the other arguments fixed.
	 */
	public static g a(String url, String userAgent,
			byte[] postData) throws h, k, Exception {
		if (com.tencent.tencent.map.lbssdk.e.a_4() == null)
			throw new h();
		return j.a(false, url, userAgent, null, postData, false, true);
	}

	public static a$a a() {
		if (instance == null)
			instance = new a$a();
		return instance;
	}

	/**
	 * The listener is replaced on every call, so a pending reply goes to the most recent caller.
	 * Example: offset +0.003/-0.004 with base (10.0, 20.0); a call at a point 500 m away reports
	 * (lat+0.003, lon-0.004) at once, on the caller's thread.
	 */
	public final void a(double latitude, double longitude,
			a listener) {
		this.listener = listener;
		// reuse the last offset while still within 1500 m of the last corrected point
		if ((this.latitudeOffset != 0.0D) && (this.longitudeOffset != 0.0D)) {
			// Location.distanceBetween writes the distance in metres to results[0].
			float[] results = new float[10];
			Location.distanceBetween(latitude, longitude,
					this.baseLatitude, this.baseLongitude, results);
			if (results[0] < 1500.0F) {
				this.listener
						.a(latitude + this.latitudeOffset,
								longitude + this.longitudeOffset);
				return;
			}
		}
		// While a request is pending the call only swaps the listener and returns without
		// reporting; that pending reply answers it.
		if (!this.inFlight) {
			this.a_8 = ("{\"source\":101,\"access_token\":\"YOUR_ACCESS_TOKEN\",\"location\":{\"latitude\":"
					+ latitude
					+ ",\"longitude\":"
					+ longitude
					+ "}	}");
			// Kept so that the reply can be turned into an offset relative to exactly this point.
			this.requestLatitude = latitude;
			this.requestLongitude = longitude;
			// in flight from here, so a second call before the worker runs starts no other
			this.inFlight = true;
			this.worker = new b();
			this.worker.start();
		}
	}

	public static interface a {

	    void a(double latitude, double longitude);

	}

	// posts the request and reports the corrected point, or 360, 360 on failure
	public final class b extends Thread {

	    private a$a owner;

        public b() {
            super();
            owner = a$a.this;
        }

        /**
         * JSON or charset problems in the reply are reported as 360, 360 without a retry; only
         * exceptions outside those inner handlers, such as a failed request, lead to the retry
         * loop.
         */
        public final void run() {

            try {

                byte requestBytes[] = com.tencent.tencent.map.lbssdk.c.a(owner.a_8.getBytes());
                owner.inFlight = true;
                g response = a$a.a("http://ls.map.soso.com/deflect?c=1",
                                                     "SOSO MAP LBS SDK", requestBytes);
                // Cleared as soon as any reply arrives, before its body is checked, so even a
                // malformed reply lets the next call start a new request.
                owner.inFlight = false;
                byte  data[] = response.a;
                // The charset name comes from the response; a name that new String cannot use is
                // reported as 360, 360.
                String charset = response.a_4;
                byte deflectBytes[] = com.tencent.tencent.map.lbssdk.c.b(data);
                StringBuffer buffer = new StringBuffer();

                try {
                    buffer.append(new String(deflectBytes, charset));
                } catch (Exception exception) {
                    if(owner.listener != null) {
                        owner.listener.a(360D, 360D);
                    }
                    return;
                }

                try {
                    // Expects {"location":{"latitude":..,"longitude":..}}. Example: sent (10.0,
                    // 20.0) and received (10.003, 19.996) give offsets +0.003 and -0.004 with base
                    // (10.0, 20.0).
                    JSONObject jobject = (new JSONObject(buffer.toString())).getJSONObject("location");
                    double latitude = jobject.getDouble("latitude");
                    double longitude = jobject.getDouble("longitude");
                    a$a.this.latitudeOffset = (latitude - a$a.this.requestLatitude);
                    a$a.this.longitudeOffset = (longitude - a$a.this.requestLongitude);
                    a$a.this.baseLatitude = a$a.this.requestLatitude;
                    a$a.this.baseLongitude = a$a.this.requestLongitude;
                    if (a$a.this.listener != null)
                        a$a.this.listener.a(latitude, longitude);
                } catch (JSONException jsonexception) {
                    // Missing keys also throw JSONException here; the previous offset and base are
                    // then left unchanged.
                    if (a$a.this.listener != null)
                        a$a.this.listener.a(360D, 360D);
                }
            } catch (Exception exception) {

                // Each pass sleeps 2 s and then resends the same a_8 body. Attempts 1 to 3 run, so
                // at most three more requests follow over at least 6 s. When attempt reaches 4,
                // inFlight is cleared and 360, 360 is reported.
                int attempt = 1;

                while (true) {

                    if (attempt > 3) {
                        a$a.this.inFlight = false;
                        if (a$a.this.listener != null) {
                            a$a.this.listener.a(360D, 360D);
                        }
                        break;
                    }

                    try {
                        // An interrupted sleep is caught like any other exception and uses up one
                        // attempt.
                        Thread.sleep(2000L);
                        byte requestBytes[] = com.tencent.tencent.map.lbssdk.c.a(owner.a_8.getBytes());
                        g response = a$a.a("http://ls.map.soso.com/deflect?c=1",
                                                             "SOSO MAP LBS SDK", requestBytes);
                        owner.inFlight = false;
                        byte  data[] = response.a;
                        String charset = response.a_4;
                        byte deflectBytes[] = com.tencent.tencent.map.lbssdk.c.b(data);
                        StringBuffer buffer = new StringBuffer();

                        try {
                            buffer.append(new String(deflectBytes, charset));
                        } catch (Exception exception2) {
                            if(owner.listener != null) {
                                owner.listener.a(360D, 360D);
                            }
                            return;
                        }
                        try {
                            JSONObject jobject = (new JSONObject(buffer.toString())).getJSONObject("location");
                            double latitude = jobject.getDouble("latitude");
                            double longitude = jobject.getDouble("longitude");
                            a$a.this.latitudeOffset = (latitude - a$a.this.requestLatitude);
                            a$a.this.longitudeOffset = (longitude - a$a.this.requestLongitude);
                            a$a.this.baseLatitude = a$a.this.requestLatitude;
                            a$a.this.baseLongitude = a$a.this.requestLongitude;
                            if (a$a.this.listener != null) {
                                a$a.this.listener.a(latitude, longitude);
                            }

                        } catch (JSONException jsonexception2) {
                            if (a$a.this.listener != null)
                                a$a.this.listener.a(360D, 360D);
                        }
                        // Any reply ends the loop, even one that was reported as a failure.
                        break;
                    } catch (Exception exception2) {
                        attempt++;
                    }
                }
            }
        }
	}
}
