package com.tencent.tencent.map.lbssdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the location SDK's HTTP client: a plain POST through HttpURLConnection, so the
 * JVM's http.proxyHost / http.proxyPort settings apply. The flags and the fourth argument are
 * not used by this stand-in.
 */
public class j {
	public static g a(boolean flag1, String url, String userAgent, Object unused, byte[] body,
			boolean flag2, boolean flag3) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", userAgent);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != 200) {
				throw new k("HTTP " + conn.getResponseCode());
			}
			String charset = "UTF-8";
			String type = conn.getContentType();
			if (type != null && type.contains("charset=")) {
				charset = type.substring(type.indexOf("charset=") + 8).trim();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new g(bytes.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}
}
