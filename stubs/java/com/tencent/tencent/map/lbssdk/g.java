package com.tencent.tencent.map.lbssdk;

/** Stand-in for the location SDK's HTTP reply: body bytes and charset. */
public class g {
	public byte[] a;
	public String a_4;

	public g(byte[] body, String charset) {
		a = body;
		a_4 = charset;
	}
}
