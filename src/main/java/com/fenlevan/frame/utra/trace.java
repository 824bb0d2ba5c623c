/*
 * One shared instance writes error and debug lines to the Android log under the tag "frame".
 */
package com.fenlevan.frame.utra;

import android.util.Log;

/**
 * 日志, 转给 android.util.Log.
 */
public class trace {
	private static final String TAG = "frame";
	private static final trace log = new trace();

	public static trace log() {
		return log;
	}

	public void e(String msg) {
		Log.e(TAG, msg);
	}

	public void d(String msg) {
		Log.d(TAG, msg);
	}
}
