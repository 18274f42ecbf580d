/*
 * Records a push id with the time it arrived, in epoch milliseconds. isValid reports whether that
 * time is no more than 24 hours ago.
 */
package com.lanretix.android.kpplib;

import java.util.concurrent.TimeUnit;

class KppLibPushCache {

	private final long mPushDate;
	private final String mPushId;

	KppLibPushCache(String pushId, long pushDate) {
		mPushDate = pushDate;
		mPushId = pushId;
	}

	String getPushId() {
		return mPushId;
	}

	long getPushDate() {
		return mPushDate;
	}

	/**
	 * The comparison is inclusive, so a push exactly 24 hours old still counts as valid.
	 */
	boolean isValid() {
		long limit = mPushDate + TimeUnit.HOURS.toMillis(24);
		return limit >= System.currentTimeMillis();
	}
}
