/*
 * Holds the settings for positioning, server sending, retries, the POI database and token renewal,
 * starting from built-in defaults, and persists the whole object under one preference key.
 * Received values go through set, which accepts them only when their version string sorts above
 * the current one and then copies each field that passes its own range check. save(Context,
 * Parameter) persists only after such an accepted update. Static helpers keep separate preference
 * entries for a no-sending deadline and a token expiry, both in epoch milliseconds, and for a
 * renewal day count.
 */
package com.lanretix.android.klop;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

class Parameter implements Serializable {

	private static final String TAG = "Parameter";

	private static final long serialVersionUID = 58320010L;

	// セーブキー
	static final String PREFKEY_PARAMETER = "param";

	/**
	 * 次回測位まで放置する時間(秒)のデフォルト値
	 */
	static final int TIME_INTERVAL_NORMAL_DEFAULT = (15 * 60);

	/**
	 * クイック測位を含む全測位の位置情報通知間隔時間のデフォルト値
	 */
	static final int TIME_INTERVAL_POSITIONING_GPS_DEFAULT = (60 * 60);
	/**
	 * １度の位置情報サーバー送信で送信可能な最大測位数
	 */
	static final int LOCATIONS_MAX_NUM = 96;
	/**
	 * 移動判定距離のデフォルト値
	 */
	static final int DISTANCE_MOVE_CHECK = 500;
	/**
	 * サーバー送信間隔時間のデフォルト値
	 */
	static final int TIME_INTERVAL_SERVER_SEND_DEFAULT = (15 * 60);
	/**
	 * 測位サーバー呼び出し（アップロード、ダウンロードを含む）のリトライ回数のデフォルト値
	 */
	static final int COUNT_RETRY = 1;
	/**
	 * 測位サーバー呼び出し（アップロード、ダウンロードを含む）のリトライ時間(秒)のデフォルト値
	 */
	static final int TIME_INTERVAL_RETRY = 0;
	/**
	 * ネットワークアクセス無応答時にタイムアウト終了させる時間(秒)
	 */
	static final int TIME_HTTP_TIMEOUT = 60;

	/**
	 * 初回測位を開始するまでの時間
	 */
	static final int TIME_DELAY_START = 300;

	/**
	 * パッシブ測位を行う間隔時間（ミリ秒）のデフォルト値
	 */
	static final int PASSIVE_INTERVAL = 600000;

	/**
	 * GPSのassisted-gps設定値
	 */
	static final String GPS_METHOD = "SET-ASSISTED";

	/**
	 * 認証トークン期限(日)
	 */
	static final int TOKEN_TERM_OF_VALIDITY = 34;
	/**
	 * 新・認証トークン期限(日)
	 */
	static final int TOKEN_TERM_OF_VALIDITY_V2 = 60;
	/**
	 * 認証トークン期限日
	 */
	static final String PREFERENCE_KEY_TOKEN_EXPIRE_DATE = "tokenExpiredDate";
	/**
	 * 次のトークン更新日
	 */
	static final String PREFERENCE_KEY_REFRESH_TOKEN_DATE = "refreshtokendDate";

	/**
	 * 位置情報サーバー送信禁止期間終了時刻
	 */
	static final String PREFKEY_TIME_NOSERVERSENDING = "timeNoServerSending";

	/**
	 * パラメータのバージョン 各パラメータよりも高い値のパラメータファイルが送られてきたときのみパラメータを反映する
	 */
	String mParamVer = "2014030301";

	/**
	 * サーバー指定値
	 */
	int mServerEnv;

	/**
	 * 測位間隔
	 */
	int mInterval = TIME_INTERVAL_NORMAL_DEFAULT;

	/**
	 * GPSクイック測位を含む全測位の位置情報を送る最大間隔時間
	 */
	int mIntervalPositioningGps = TIME_INTERVAL_POSITIONING_GPS_DEFAULT;

	/**
	 * 次のIntent送信判定に必要な移動距離(メートル)
	 */
	int mDistanceMoveCheck = DISTANCE_MOVE_CHECK;

	/**
	 * パッシブ測位間隔時間(ミリ秒)
	 */
	int mPassiveInterval = PASSIVE_INTERVAL;

	/**
	 * サーバー送信間隔時間
	 */
	int mIntervalServerSend = TIME_INTERVAL_SERVER_SEND_DEFAULT;

	/**
	 * 測位サーバー通信リトライ最大回数
	 */
	int mRetryCount = COUNT_RETRY;

	/**
	 * 測位サーバー通信リトライ時間（秒）
	 */
	int mIntervalRetry = TIME_INTERVAL_RETRY;

	/**
	 * 測位データベースのバージョン
	 */
	String mPoiDbVer;

	/**
	 * 測位データベースのURL
	 */
	String mPoiDbUrl;

	/**
	 * 測位開始遅延時間(秒)
	 */
	int mTimeDelayStart = TIME_DELAY_START;

	/**
	 * 1回の測位送信の最大測位数
	 */
	int mLocationsMax = LOCATIONS_MAX_NUM;
	
	/**
	 * アプリ側にトークンが残ってる場合に、残り日数がこの値以内の場合は、アプリ側からトークン更新を行う
	 */
	int mAuidTokenTerm = 20;

	Parameter() {
	}

	/**
	 * 位置情報のサーバー送信可不可を判定
	 */
	boolean isOverServerSendInterval(long lastSendTime, boolean plural) {
		// イベント通知間隔が測位間隔以下
		if (plural && mInterval >= mIntervalServerSend) {
			// With plural set, and positioning no more frequent than sending, elapsed time is not
			// checked; for example, a 900 s interval against a 900 s send interval returns true.
			Log.d(TAG, "isOverServerSendInterval() 位置情報通知間隔が測位間隔以下なので超えている扱いとする");
			return true;
		}
		long now = System.currentTimeMillis();
		long timePast = now - lastSendTime;
		// The send interval is in seconds and is scaled to milliseconds here: with 900 s, 899,999
		// ms elapsed gives false and 900,000 ms gives true.
		boolean overInterval = timePast >= (mIntervalServerSend * 1000);
		Log.v(TAG, "isOverServerSendInterval() return=" + overInterval + " timePast=" + (timePast / 1000));
		return overInterval;
	}

	/**
	 * 現在保持しているパラメータを保存先から読み出す
	 */
	void load(Context context) {
		Log.v(TAG, "load()");
		// 保存情報が存在しないとき
		Parameter tmp;
		// With no saved copy, this instance keeps its current values.
		if (Preference.getSharedPreference(context).contains(PREFKEY_PARAMETER) == false) {
			Log.d(TAG, "パラメータが保存されていない");
			return;
		}
		try {
			tmp = (Parameter) Preference.getObject(context, PREFKEY_PARAMETER);
		} catch (Exception e) {
			Log.d(TAG, "パラメータ読み込みエラー");
			// パラメータ破損
			Preference.remove(context, PREFKEY_PARAMETER);
			return;
		}
		// A read that throws or yields null deletes the entry, so the next load returns early. A
		// readable copy still goes through set and takes effect only if its version sorts above
		// this instance's.
		if (tmp == null) {
			Log.d(TAG, "パラメータ読み込みエラー: tmp == null");
			// パラメータ破損
			Preference.remove(context, PREFKEY_PARAMETER);
			return;
		}
		set(tmp);
	}

	/**
	 * パラメータを適用
	 * @return boolean 更新有無
	 */
	boolean set(Parameter recv) {
		// Versions are compared as strings, which follows numeric order only for digit strings of
		// equal length: "2014030302" beats "2014030301", while an equal or lower version returns
		// false with nothing changed.
		Log.v(TAG, "set()");

		// パラメータバージョンが存在しないとき変更なしとみなす
		if (recv.mParamVer == null) {
			Log.d(TAG, "パラメータのバージョンがnullなので反映しない");
			return false;
		}
		// 現在のパラメータバージョンとの比較
		if (this.mParamVer != null && this.mParamVer.compareTo(recv.mParamVer) >= 0) {
			Log.d(TAG, "パラメータのバージョンが既存値以下なので反映しない");
			return false;
		}

		// バージョン更新
		this.mParamVer = recv.mParamVer;

		// サーバー環境の変更
		if (recv.mServerEnv > 0) {
			// In this field and each one below, a value failing its range check keeps the old
			// value and is only logged.
			this.mServerEnv = recv.mServerEnv;
		} else {
			Log.d(TAG, "パラメータエラー: mServerEnv=" + recv.mServerEnv);
		}

		// 測位間隔の変更
		if (recv.mInterval > 0) {
			// The start delay is derived here rather than read from recv: 900 s gives 300 s, and
			// 1000 s gives 333 s by integer division.
			this.mInterval = recv.mInterval;
			// 初回起動時の測位実行ディレイは測位間隔の1/3
			this.mTimeDelayStart = this.mInterval / 3;
		} else {
			Log.d(TAG, "パラメータエラー: mInterval=" + recv.mInterval);
		}

		// クイック測位を含む全測位の位置情報を送る最大間隔
		if (recv.mIntervalPositioningGps > 0) {
			this.mIntervalPositioningGps = recv.mIntervalPositioningGps;
		} else {
			Log.d(TAG, "パラメータエラー: mIntervalPositioningGps="
					+ recv.mIntervalPositioningGps);
		}

		// 移動判定距離
		if (recv.mDistanceMoveCheck >= 0) {
			this.mDistanceMoveCheck = recv.mDistanceMoveCheck;
		} else {
			Log.d(TAG, "パラメータエラー: mDistanceMoveCheck="
					+ recv.mDistanceMoveCheck);
		}
		// パッシブ測位間隔[ミリ秒] 移動判定距離の一の位を分として算出
		int interval = (this.mDistanceMoveCheck % 10);
		if (interval > 0) {
			this.mPassiveInterval = (interval) * 60 * 1000;
			Log.d(TAG, "mPassiveInterval=" + this.mPassiveInterval);
		} else {
			Log.d(TAG, "パラメータエラー: interval=" + interval);
		}

		// サーバー通知間隔時間の変更
		if (recv.mIntervalServerSend >= 0) {
			// Zero is accepted; isOverServerSendInterval then returns true for any elapsed time of
			// zero or more.
			this.mIntervalServerSend = recv.mIntervalServerSend;
		} else {
			Log.d(TAG, "パラメータエラー: mIntervalServerSend="
					+ recv.mIntervalServerSend);
		}

		// リトライ回数
		if (recv.mRetryCount >= 0) {
			this.mRetryCount = recv.mRetryCount;
		} else {
			Log.d(TAG, "パラメータエラー: mRetryCount=" + recv.mRetryCount);
		}

		// リトライ時間(秒)
		if (recv.mIntervalRetry >= 0) {
			this.mIntervalRetry = recv.mIntervalRetry;
		} else {
			Log.d(TAG, "パラメータエラー: mIntervalRetry=" + recv.mIntervalRetry);
		}

		// 測位データベースのバージョン
		if (recv.mPoiDbVer != null) {
			// Only null is rejected for the two database strings.
			this.mPoiDbVer = recv.mPoiDbVer;
		} else {
			Log.d(TAG, "パラメータエラー: mPoiDbVer=" + recv.mPoiDbVer);
		}

		// 測位データベースのURL
		if (recv.mPoiDbUrl != null) {
			this.mPoiDbUrl = recv.mPoiDbUrl;
		} else {
			Log.d(TAG, "パラメータエラー: mPoiDbUrl=" + recv.mPoiDbUrl);
		}

		// 認証トークン期限日切れ_リトライ日数
		if (recv.mAuidTokenTerm >= 0) {
			this.mAuidTokenTerm = recv.mAuidTokenTerm;
		} else {
			Log.d(TAG, "パラメータエラー: mAuidTokenTerm=" + recv.mAuidTokenTerm);
		}

		Log.v(TAG, "updateParam() mInterval=" + mInterval
				+ " mIntervalPositioningGps="
				+ mIntervalPositioningGps + " mDistanceMoveCheck="
				+ mDistanceMoveCheck);
		// Returns true once the version is accepted, even if every other field was rejected.
		return true;
	}

	void save(Context context) {
		Log.v(TAG, "save()");

		try {
			// A failure here is only logged, so callers cannot tell it happened.
			Preference.putObject(context, PREFKEY_PARAMETER, this);
		} catch (Exception e) {
			Log.d(TAG, "パラメータ保存エラー");
		}
	}

	/**
	 * 引数のパラメータを自身の持つ値に適用し、保存する。
	 */
	void save(Context context, Parameter recv) {
		Log.v(TAG, "save()");
		
		// A rejected update, such as one with the same or an older version, writes nothing.
		boolean ret = set(recv);
		if (ret == false) {
			Log.d(TAG, "パラメータの更新が無いので保存しない");
			return;
		}

		// パラメータ保存
		this.save(context);
	}

	static boolean setTimeNoServerSending(Context context,
			long resultProcessWaitingTimeMin) {
		Log.v(TAG, "setTimeNoServerSending() resultProcessWaitingTimeMin="
				+ resultProcessWaitingTimeMin);

		long resultProcessWaitingTime = 0;
		// Minutes become an absolute deadline: 30 gives now plus 1,800,000 ms. Zero or a negative
		// count stores 0, which canSendServer treats as already passed.
		if (resultProcessWaitingTimeMin > 0) {
			resultProcessWaitingTime = System.currentTimeMillis() + (60 * 1000)
					* resultProcessWaitingTimeMin;
		}

		try {
			Preference.putLong(context, PREFKEY_TIME_NOSERVERSENDING,
					resultProcessWaitingTime);
			Log.v(TAG, "setTimeNoServerSending() "
					+ Util.fDate.format(new Date(resultProcessWaitingTime)) + "まで");
		} catch (RuntimeException e) {
			Log.d(TAG, "setTimeNoServerSending() " + "パラメータ保存エラー");
			return false;
		}
		return true;
	}

	static boolean canSendServer(Context context) {
		Log.v(TAG, "canSendServer()");

		// 保存情報が存在しないとき
		long cannotSendServerTimeLimit;
		// A missing entry or a failed read permits sending; only a stored deadline still in the
		// future blocks it.
		if (Preference.getSharedPreference(context).contains(PREFKEY_TIME_NOSERVERSENDING) == false) {
			Log.d(TAG, "パラメータが保存されていないので送信可 key=" + PREFKEY_TIME_NOSERVERSENDING);
			return true;
		}
		try {
			cannotSendServerTimeLimit = Preference.getLong(context,
					PREFKEY_TIME_NOSERVERSENDING);
		} catch (RuntimeException e) {
			Log.d(TAG, "パラメータ読み込みエラーだけど送信可とする key=" + PREFKEY_TIME_NOSERVERSENDING);
			return true;
		}

		long now = System.currentTimeMillis();
		if (now < cannotSendServerTimeLimit) {
			Log.d(TAG, "現在時刻が規制解除よりも小さいので送信不可 now=" + now
					+ " timeNoServerSending=" + cannotSendServerTimeLimit);
			return false;
		}

		Log.d(TAG, "canSendServer() return=true");
		return true;
	}

	/**
	 * 認証トークンの有効期限日を設定
	 * @return boolean 保存結果
	 */
	static boolean updateTokenExpireDate(Context context) {

		long validity_day;

		// A result of 0 selects the 60-day term, and any other result selects 34 days. The 24L
		// keeps the arithmetic in long, since 60 days is 5,184,000,000 ms, beyond int range.
		if (Util.isNewKlopAgreement(context) == 0) {
			// 認証トークンの有効期限(60日)
			validity_day = System.currentTimeMillis() + (TOKEN_TERM_OF_VALIDITY_V2 * 24L * 60 * 60 * 1000);
		} else {
			// 認証トークンの有効期限(34日)
			validity_day = System.currentTimeMillis() + (TOKEN_TERM_OF_VALIDITY * 24L * 60 * 60 * 1000);
		}

		// 認証トークン有効期限切れの日時を保存
		try {
			Preference.putLong(context, PREFERENCE_KEY_TOKEN_EXPIRE_DATE, validity_day);
			Log.v(TAG, "setTokenExpiredDate() " + Util.fDate.format(new Date(validity_day)) + "まで");
		} catch (RuntimeException e) {
			Log.d(TAG, "setTokenExpiredDate() " + "パラメータ保存エラー");
			return false;
		}
		return true;
	}

	static boolean isTokenEnabled(Context context) {

		Log.v(TAG, "isTokenEnabled()");

		// 保存情報が存在しないとき
		if (Preference.getSharedPreference(context).contains(PREFERENCE_KEY_TOKEN_EXPIRE_DATE) == false) {
			Log.d(TAG, "トークンの有効期限が保存されていないので未取得扱い");
			return false;
		}

		long mTokenExpiredDate;
		try {
			mTokenExpiredDate = Preference.getLong(context, PREFERENCE_KEY_TOKEN_EXPIRE_DATE);
		} catch (RuntimeException e) {
			Log.d(TAG, "パラメータ読み込みエラー key=" + PREFERENCE_KEY_TOKEN_EXPIRE_DATE);
			return false;
		}

		// A stored 0 counts as no token. Otherwise the token stays valid until the stored instant
		// is passed, so an expiry equal to now still returns true.
		long mNowDate = System.currentTimeMillis();

		// 未取得の場合
		if (mTokenExpiredDate == 0) {
			Log.d(TAG, "トークン未取得");
			return false;
		} else {
			// 期限切れの場合
			if (mTokenExpiredDate < mNowDate) {
				Log.d(TAG, "トークン有効期限切れ mTokenExpiredDate=" + Util.fDate.format(mTokenExpiredDate) + " now=" + Util.fDate.format(mNowDate));
				return false;
			}
		}

		Log.v(TAG, "isTokenEnabled() return=true");
		return true;
	}

	static boolean refreshTokenDate(Context context, Parameter param) {
		Log.d(TAG, "refreshTokenDate()");
		try {
			// Stores the day count from param as is, not a computed date.
			Preference.putInt(context, PREFERENCE_KEY_REFRESH_TOKEN_DATE, param.mAuidTokenTerm);
			Log.v(TAG, "次のトークン更新日： " + param.mAuidTokenTerm + " 日後");
		} catch (RuntimeException e) {
			Log.d(TAG, "refreshTokenDate() " + "パラメータ保存エラー");
			return false;
		}
		return true;
	}
}
