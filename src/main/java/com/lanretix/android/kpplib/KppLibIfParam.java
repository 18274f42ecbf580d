/*
 * Carries the inputs of one library request through its retries. It holds the login state, device
 * token, callback and the MDN read from the Context at construction, plus a changeable auth token,
 * device key id and retry count. getRetryWaitTime maps the retry count onto a fixed wait table.
 */
package com.lanretix.android.kpplib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class KppLibIfParam {

	/**
	 * Wait by retry count: index 0 waits 5 minutes and index 1 waits 10 minutes.
	 */
	private static final List<Long> sWaitMilliSecTable = new ArrayList<Long>();

	private final KppLibAuidLoginState mAuIdLoginState;
	private final String mDeviceToken;
	private final KppLibCallback mCallback;
	private final String mMdn;
	private String mAuIdToken;
	private String mDeviceKeyId;
	private int mRetryCounter;

	static {
		sWaitMilliSecTable.add(TimeUnit.MINUTES.toMillis(5));
		sWaitMilliSecTable.add(TimeUnit.MINUTES.toMillis(10));
	}

	KppLibIfParam(Context context, KppLibAuidLoginState auIdLoginState, String deviceToken,
			String auIdToken, KppLibCallback callback) {
		mRetryCounter = 0;
		mAuIdLoginState = auIdLoginState;
		mDeviceToken = deviceToken;
		mAuIdToken = auIdToken;
		mCallback = callback;
		mMdn = KppLibUtils.getMdn(context);
	}

	KppLibIfParam(Context context, KppLibAuidLoginState auIdLoginState, String deviceToken) {
		this(context, auIdLoginState, deviceToken, null, null);
	}

	KppLibIfParam(Context context, KppLibAuidLoginState auIdLoginState, String deviceToken,
			KppLibCallback callback) {
		this(context, auIdLoginState, deviceToken, null, callback);
	}

	KppLibAuidLoginState getAuIdLoginState() {
		return mAuIdLoginState;
	}

	String getDeviceToken() {
		return mDeviceToken;
	}

	void setAuIdToken(String auIdToken) {
		mAuIdToken = auIdToken;
	}

	String getAuIdToken() {
		return mAuIdToken;
	}

	KppLibCallback getKppLibCallback() {
		return mCallback;
	}

	int getRetryCounter() {
		return mRetryCounter;
	}

	void incrementRetryCounter() {
		++mRetryCounter;
	}

	void setDeviceKeyId(String deviceKeyId) {
		mDeviceKeyId = deviceKeyId;
	}

	String getDeviceKeyId() {
		return mDeviceKeyId;
	}

	String getMdn() {
		return mMdn;
	}

	/**
	 * The current counter is the index; for example, counter 1 gives 600000 ms. From 2 upward the
	 * lookup is out of range and 0 is returned, which marks the table as used up.
	 */
	long getRetryWaitTime() {
		try{
			return sWaitMilliSecTable.get(mRetryCounter);
		} catch (IndexOutOfBoundsException e) {
			return 0;
		}
	}
}
