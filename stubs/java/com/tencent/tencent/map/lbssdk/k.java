package com.tencent.tencent.map.lbssdk;

/** Stand-in for the location SDK's HTTP status error. */
public class k extends Exception {
	private static final long serialVersionUID = 1L;

	public k(String message) {
		super(message);
	}
}
