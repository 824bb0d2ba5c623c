package com.fenlevan.frame.local;

import com.fenlevan.frame.utra.C;

/**
 * Java front of the native decryption, loaded from the absolute path C.PACKAGE_FILE.
 */
public class JniCrypto {
	static {
		// Runs on first use; an unset frame.package.file makes this throw.
		System.load(C.PACKAGE_FILE);
	}

	public static native byte[] deEncryptJni(byte[] data);
}
