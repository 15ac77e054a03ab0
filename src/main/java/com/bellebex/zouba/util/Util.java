/*
 * Static hashing helper: hashes the UTF-8 bytes of a string with MD5 and writes each digest byte
 * as two hex digits.
 */
package com.bellebex.zouba.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits.
	 */
	public static String EncoderPwdByMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask turns a negative byte such as -1 into 255, printed as ff instead
				// of a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
