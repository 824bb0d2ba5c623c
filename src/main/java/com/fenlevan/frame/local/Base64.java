/*
 * Decodes standard Base64 text into raw bytes with Android's DEFAULT flags.
 */
package com.fenlevan.frame.local;

/**
 * 标准 Base64.
 */
public class Base64 {
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
