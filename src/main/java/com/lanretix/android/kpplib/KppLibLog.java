/*
 * Sends all library logging through android.util.Log under the single tag "KppLib" and moves the
 * caller's tag into the message. Verbose output depends on LOG_VERBOSE; the other levels always
 * log.
 */
package com.lanretix.android.kpplib;

import android.util.Log;

class KppLibLog {

	private static final String TAG = "KppLib";

	private KppLibLog() {

	}

	static void i(String tag, String msg) {
		Log.i(TAG, createMsg(tag, msg));
	}

	static void v(String tag, String msg) {
		if (KppLibConstants.LOG_VERBOSE) {
			Log.v(TAG, createMsg(tag, msg));
		}
	}

	static void d(String tag, String msg) {
		Log.d(TAG, createMsg(tag, msg));
	}

	static void e(String tag, String msg) {
		Log.e(TAG, createMsg(tag, msg));
	}

	static void e(String tag, String msg, Throwable t) {
		Log.e(TAG, createMsg(tag, msg), t);
	}

	static void w(String tag, String msg) {
		Log.w(TAG, createMsg(tag, msg));
	}

	static void w(String tag, String msg, Throwable t) {
		Log.w(TAG, createMsg(tag, msg), t);
	}

	/**
	 * For example, tag "KppLibPushPayload" and msg "x" give "[1.3.0] KppLibPushPayload> x".
	 */
	private static String createMsg(String tag, String msg) {
		StringBuilder builder = new StringBuilder();
		builder.append("[1.3.0] ").append(tag)
				.append("> ").append(msg);
		return builder.toString();
	}

}
