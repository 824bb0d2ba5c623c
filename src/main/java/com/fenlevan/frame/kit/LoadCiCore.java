/*
 * Loads a native library from the file path in `C.PACKAGE_FILE` when the class initializes and
 * exposes its functions through a lazily created shared instance. Each public `encr*` method
 * passes its arguments straight to the private native method of matching name and returns that
 * result unchanged. `st`, `urlMTK`, `mt` and `dt` are native and public, so callers reach them
 * directly.
 */
package com.fenlevan.frame.kit;

import android.content.Context;

import com.fenlevan.frame.utra.C;

public class LoadCiCore {
	/**
	 * load native lib
	 */
	static {
		// `System.load` needs an absolute file path. If loading fails, an `UnsatisfiedLinkError`
		// is thrown during class initialization, so `getCon` and every native call fail.
		System.load(C.PACKAGE_FILE);
	}
	private static LoadCiCore control = null;

	public static LoadCiCore getCon() {
		// Creation is unsynchronized; the native library is loaded once per class load, not once
		// per instance.
		if (control == null) {
			control = new LoadCiCore();
		}
		return control;
	}

	/**
	 * Native method called directly by users; its result, if any, comes from the loaded library.
	 */
	public native void st(Context con, String url, String sign);

	public native String urlMTK(String string, String url);

	public native byte[] mt(String string);

	public native byte[] dt(String string, String url);

	public String encrc() {
		return encrStringc();
	}

	public String encrd(String key2) {

		return encrStringd(key2);
	}

	public String encrf(String uid, byte[] b) {

		return encrStringf(uid, b);
	}

	public String encrh(String key2) {

		return encrStringh(key2);
	}

	public String encrj(String key2) {

		return encrStringj(key2);
	}

	public String encrk(String key2) {

		return encrStringk(key2);
	}

	public String encrl() {

		return encrStringl();
	}

	public String encrm() {

		return encrStringm();
	}

	public String encrlh() {

		return encrStringlh();
	}

	public String encrmh() {

		return encrStringmh();
	}

	public String encrly() {

		return encrStringly();
	}

	public String encrmy() {

		return encrStringmy();
	}

	public String encrlm() {

		return encrStringlm();
	}

	public String encrmm() {

		return encrStringmm();
	}

	public String encrlb() {

		return encrStringlb();
	}

	public String encrmb() {

		return encrStringmb();
	}

	public String encrlmnew() {

		return encrStringlmnew();
	}

	public String encrmmnew() {

		return encrStringmmnew();
	}
	
	/**
	 * Forwards to `encrlld`, whose name differs from the `encrString*` pattern the other wrappers
	 * use.
	 */
	public String encrlldss(String being) {

		return encrlld(being);
	}


	/**
	 * These private natives are reachable only through the public wrappers above; each must be
	 * bound in the loaded library, or its first call throws `UnsatisfiedLinkError`.
	 */
	private native String encrStringc();

	private native String encrStringd(String key2);

	private native String encrStringf(String uid, byte[] b);

	private native String encrStringh(String key2);

	private native String encrStringj(String key2);

	private native String encrStringk(String key2);

	private native String encrStringl();

	private native String encrStringm();

	private native String encrStringlh();

	private native String encrStringmh();

	private native String encrStringly();

	private native String encrStringmy();

	private native String encrStringlm();

	private native String encrStringmm();

	private native String encrStringlb();

	private native String encrStringmb();

	private native String encrStringlmnew();

	private native String encrStringmmnew();
	
	private native String encrlld(String being);
}
