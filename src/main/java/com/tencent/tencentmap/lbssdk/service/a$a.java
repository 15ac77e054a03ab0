package com.tencent.tencentmap.lbssdk.service;

import android.location.Location;

import com.tencent.tencent.map.lbssdk.g;
import com.tencent.tencent.map.lbssdk.h;
import com.tencent.tencent.map.lbssdk.j;
import com.tencent.tencent.map.lbssdk.k;

import org.json.JSONException;
import org.json.JSONObject;

public class a$a {

	private static a$a a_3 = null;
	private a a_4 = null;
	private double a_5 = 0.0D;
	private double b = 0.0D;
	private double c_3 = 0.0D;
	private double d = 0.0D;
	public String a_8 = "";

	private double e_2 = 0.0D;
	private double f = 0.0D;
	private b a_6 = null;
	private boolean a_7 = false;

	public static boolean a(String src) {
		return (src == null) || (src.trim().length() == 0);
	}

	public static g a(String url, String userAgent,
			byte[] postData) throws h, k, Exception {
		g response = null;
		boolean available = com.tencent.tencent.map.lbssdk.e.a_4() != null;
		if (!available)
			throw new h();
		try {
		    response = j.a(false, url, userAgent, null, postData, false, true);
		} catch (Exception e) {
		    throw e;
		}
		return response;
	}

	public static a$a a() {
		if (a_3 == null)
			a_3 = new a$a();
		return a_3;
	}

	public final void a(double latitude, double longitude,
			a listener) {
		this.a_4 = listener;
		// reuse the last offset while still within 1500 m of the last corrected point
		if ((this.e_2 != 0.0D) && (this.f != 0.0D)) {
			float[] results = new float[10];
			Location.distanceBetween(latitude, longitude,
					this.a_5, this.b, results);
			if (results[0] < 1500.0F) {
				this.a_4
						.a(latitude + this.e_2,
								longitude + this.f);
				return;
			}
		}
		if (!this.a_7) {
			this.a_8 = ("{\"source\":101,\"access_token\":\"YOUR_ACCESS_TOKEN\",\"location\":{\"latitude\":"
					+ latitude
					+ ",\"longitude\":"
					+ longitude
					+ "}	}");
			this.c_3 = latitude;
			this.d = longitude;
			// in flight from here, so a second call before the worker runs starts no other
			this.a_7 = true;
			this.a_6 = new b();
			this.a_6.start();
		}
	}

	public static interface a {

	    void a(double latitude, double longitude);

	}

	// posts the request and reports the corrected point, or 360, 360 on failure
	public final class b extends Thread {

	    private a$a a_3;

        public b() {
            super();
            a_3 = a$a.this;
        }

        public final void run() {

            try {

                byte requestBytes[] = com.tencent.tencent.map.lbssdk.c.a(a_3.a_8.getBytes());
                a_3.a_7 = true;
                g response = a$a.a("http://ls.map.soso.com/deflect?c=1",
                                                     "SOSO MAP LBS SDK", requestBytes);
                a_3.a_7 = false;
                byte  data[] = response.a;
                String charset = response.a_4;
                byte deflectBytes[] = com.tencent.tencent.map.lbssdk.c.b(data);
                StringBuffer buffer = new StringBuffer();

                try {
                    buffer.append(new String(deflectBytes, charset));
                } catch (Exception exception) {
                    if(a_3.a_4 != null) {
                        a_3.a_4.a(360D, 360D);
                    }
                    return;
                }

                try {
                    JSONObject jobject = (new JSONObject(buffer.toString())).getJSONObject("location");
                    double latitude = jobject.getDouble("latitude");
                    double longitude = jobject.getDouble("longitude");
                    a$a.this.e_2 = (latitude - a$a.this.c_3);
                    a$a.this.f = (longitude - a$a.this.d);
                    a$a.this.a_5 = a$a.this.c_3;
                    a$a.this.b = a$a.this.d;
                    if (a$a.this.a_4 != null)
                        a$a.this.a_4.a(latitude, longitude);
                } catch (JSONException jsonexception) {
                    if (a$a.this.a_4 != null)
                        a$a.this.a_4.a(360D, 360D);
                }
            } catch (Exception exception) {

                int i = 1;
                int j = 3;

                while (true) {

                    if (i > j) {
                        a$a.this.a_7 = false;
                        if (a$a.this.a_4 != null) {
                            a$a.this.a_4.a(360D, 360D);
                        }
                        break;
                    }

                    try {
                        Thread.sleep(2000L);
                        byte requestBytes[] = com.tencent.tencent.map.lbssdk.c.a(a_3.a_8.getBytes());
                        g response = a$a.a("http://ls.map.soso.com/deflect?c=1",
                                                             "SOSO MAP LBS SDK", requestBytes);
                        a_3.a_7 = false;
                        byte  data[] = response.a;
                        String charset = response.a_4;
                        byte deflectBytes[] = com.tencent.tencent.map.lbssdk.c.b(data);
                        StringBuffer buffer = new StringBuffer();

                        try {
                            buffer.append(new String(deflectBytes, charset));
                        } catch (Exception exception2) {
                            if(a_3.a_4 != null) {
                                a_3.a_4.a(360D, 360D);
                            }
                            return;
                        }
                        try {
                            JSONObject jobject = (new JSONObject(buffer.toString())).getJSONObject("location");
                            double latitude = jobject.getDouble("latitude");
                            double longitude = jobject.getDouble("longitude");
                            a$a.this.e_2 = (latitude - a$a.this.c_3);
                            a$a.this.f = (longitude - a$a.this.d);
                            a$a.this.a_5 = a$a.this.c_3;
                            a$a.this.b = a$a.this.d;
                            if (a$a.this.a_4 != null) {
                                a$a.this.a_4.a(latitude, longitude);
                            }

                        } catch (JSONException jsonexception2) {
                            if (a$a.this.a_4 != null)
                                a$a.this.a_4.a(360D, 360D);
                        }
                        break;
                    } catch (Exception exception2) {
                        i++;
                    }
                }
            }
        }
	}
}
