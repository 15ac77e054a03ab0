package com.tencent.tencent.map.lbssdk;

/** Stand-in for the location SDK's "not started" error. */
public class h extends Exception {
	private static final long serialVersionUID = 1L;
}
