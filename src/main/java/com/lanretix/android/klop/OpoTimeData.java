/*
 * Moves a delivery time window between a library record, whose Bundle holds start and end as epoch
 * milliseconds under two keys, and two Calendar fields, rejecting bad windows on the way in;
 * either end may be missing and stays null.
 */
package com.lanretix.android.klop;

import android.os.Bundle;

import java.util.Calendar;

class OpoTimeData {

	static final String KEY_START_DATE = "start_date";
	static final String KEY_END_DATE = "end_date";

	Calendar startDate;
	Calendar endDate;

	OpoTimeData() {
	}

	/**
	 * A null record or a null Bundle yields an object with both ends null.
	 */
	OpoTimeData(KLoPLib.TimeData data) {
		if (data == null) {
			// データが空
			return;
		}

		if (data.data == null) {
			// パラメータが空
			return;
		}

		// 配信開始日時
		if (data.data.containsKey(KEY_START_DATE)) {
			long timeStart = data.data.getLong(KEY_START_DATE);
			startDate = Calendar.getInstance();
			startDate.setTimeInMillis(timeStart);
		}

		// 配信終了日時
		if (data.data.containsKey(KEY_END_DATE)) {
			long timeEnd = data.data.getLong(KEY_END_DATE);
			endDate = Calendar.getInstance();
			endDate.setTimeInMillis(timeEnd);

			Calendar current = Calendar.getInstance();
			// Only the end is checked against now, so a start already in the past is accepted.
			if (current.after(endDate) == true) {
				// 現在時刻が配信終了日時を過ぎている
				throw new IllegalArgumentException("不正日時指定: now[" + current.toString() + "] to[" + endDate.toString() + "]");
			}
		}

		// 配信日時矛盾
		if (startDate != null && endDate != null) {
			// Because after is strict, an equal start and end pass.
			if (startDate.after(endDate) == true) {
				// 配信開始日時が配信終了日時より後になっている
				throw new IllegalArgumentException("不正日時指定: from[" + startDate.toString() + "] to[" + endDate.toString() + "]");
			}
		}

	}

	/**
	 * Writes back only the ends that are non-null, without any date check.
	 */
	static KLoPLib.TimeData convertTimeData(OpoTimeData opotimedata) {
		if (opotimedata == null) {
			// データが空
			return null;
		}

		// 時刻情報作成
		Bundle data = new Bundle();
		if (opotimedata.startDate != null) {
			data.putLong(OpoTimeData.KEY_START_DATE, opotimedata.startDate.getTimeInMillis());
		}
		if (opotimedata.endDate != null) {
			data.putLong(OpoTimeData.KEY_END_DATE, opotimedata.endDate.getTimeInMillis());
		}
		KLoPLib.TimeData result = new KLoPLib.TimeData();
		result.data = data;

		return result;
	}
}
