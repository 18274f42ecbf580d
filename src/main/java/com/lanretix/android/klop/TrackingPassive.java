/*
 * Listens to the platform's passive location provider, so fixes that other apps request are picked
 * up without starting positioning here, and filters each one before passing it to the consumer
 * callback. start registers the anonymous listener and stop removes it; the non-null manager field
 * is the running flag that both methods and the listener check. Each fix flows into
 * onLocationChangedPassive, which compares it with the last saved location and with a
 * last-server-send time kept in preferences, then decides whether to record it and whether to mark
 * it for server sending. Stopping deletes that stored time.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Date;

/**
 * Passive測位モニターによる位置取得
 */
public class TrackingPassive extends TrackingBase {
	//----- Private Constants -----
	/** @ignore */
	private static final String TAG = "TrackingPassive";
	/** @ignore */
	private static final String PREFKEY_PASSIVE_SEND_LATEST_TIME = "passiveSendLatestTime";

	//----- Protected Objects -----
	/** @ignore */
	protected LocationManager mLocationManagerPassive = null;				// PASSIVEモニタ設定用

	//----- Protected Methods -----
	/** @ignore */
	protected TrackingPassive(Context context, Parameter param) {
		super(context, param);
		Log.v(TAG, "TrackingPassive()");
	}

	@Override
	void stop(Context context) {
		Log.v(TAG, "stop()");
		// Passiveモニター中でなければreturn
		if ( mLocationManagerPassive == null ) {
			Log.d(TAG, "PASSIVEモニタ中ではない");
			return;
		}
		// 以下Passiveモニタ中の処理
		Log.d(TAG, "PASSIVEモニタ中なので止める");
		// With the stored time gone, the next run re-seeds it from the saved location's time.
		clearPreference();

		// リスナー解除
		mLocationManagerPassive.removeUpdates(mLocationListenerPassive);
		// Nulling the field lets start register again, and makes any listener callback that still
		// arrives return early.
		mLocationManagerPassive = null;	// モニタ中か否かの判定に使用
	}

	@Override
	boolean start(Context context) {
		Log.v(TAG, "start()");

		// Android 2.2未満ではPassiveモニタリングは実装しない
		if( android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			// PASSIVE_PROVIDER is only available above this API level, so nothing is registered
			// and false is returned.
			return false;
		}

		// A second start while running returns false without registering a second listener.
		if(mLocationManagerPassive != null) {
			Log.d(TAG, "既にPASSIVEモニタ中なので無視");
			return false;
		}

		// Android 6以上の時に測位系のPermissionが無い時はモニタ設定しない
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// From API 23 the location permission is granted at runtime, and requesting updates
			// without it is not attempted.
			if(!Util.isLocatPermissionState(context)) {
				Log.d(TAG, "測位系のPermissionがOFFの時にはPassiveモニターは設定しない");
				return false;
			}
		}

		mLocationManagerPassive = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(mLocationManagerPassive == null) {
			Log.d(TAG, "mLocationManagerPassive == null");
			return false;
		}
	    // A minimum time and distance of 0 deliver every fix other providers produce; all
	    // throttling happens in onLocationChangedPassive.
	    mLocationManagerPassive.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mLocationListenerPassive);

		return true;
	}

	@Override
	protected boolean doPassiveMonitor() {
		// Returns false, and startPassiveMonitor does nothing, because this class is itself the
		// passive monitor.
		return false;
	}

	@Override
	protected void startPassiveMonitor() {
		// Passiveモニターなので何もしない
	}

	protected void onLocationChangedPassive(Context context, int gpsType, String type, KlopLocation kloc) {
		Log.v(TAG,"onLocationChangedPassive() type="+type);
		if(kloc == null) {
			Log.d(TAG, "kloc == null");
			return;
		}
		kloc.mCondition = 3;

		// Fixes that arrive while this library's own positioning is running are dropped.
		if( posInstance().isPositioning() ) {
			Log.d(TAG, "自己測位中の通知は無視する");
			return;
		}

		// On the first run there is no saved location, so all time checks are skipped and the fix
		// is judged not for the server.
		KlopLocation backup = KlopLocation.get(mContext);

		// パラメータ取得
		Parameter param = new Parameter();
		param.load(mContext);
		Log.d(TAG,"param.mPassiveInterval="+param.mPassiveInterval);

		// Passive通知の対象が、DBに保存する対象か、サーバー送信対象かを判定する。
		long latestTime = getPassiveSendLatestTime();				// サーバー送信対象とした最後の時刻を取得
		String serverSendStr = " サーバ送信対象外";
		int serverSendFlag = 0;										// 1:サーバー送信対象　とする
		String judgeStr;											// cell以外の時に採用する判定結果
		int judgeFlag;
		if(backup != null) {
			// 0 means the preference key is absent, so the interval is measured from the last
			// saved fix.
			if( latestTime==0 ){
				Log.d(TAG, "Preferenceに前回の判定時間が保存されていない時にはDBに保存されている最新の測位履歴をつかう ");
				latestTime = backup.time;
				setPassiveSendLatestTime(latestTime);
			}
			Log.d(TAG,"前回採用した測位からの経過時間："+((kloc.time - backup.time)/1000)+" 秒");
			// Example: with the saved fix at 0 s, a fix at 45 s is dropped; a fix at 90 s goes on
			// to the interval check.
			if( kloc.time - backup.time < 60000L){
				Log.d(TAG,"前回採用した測位から 60s 未満のPassive通知は履歴に記録しない");
				return;
			}
			// Example: with mPassiveInterval 300000 and a stored time of 0 s, a fix at 90 s gives
			// 90000 < 300000, so it is not for the server; at 310 s it is.
			if (kloc.time - latestTime >= param.mPassiveInterval){
				// Passive通知のインターバルに応じてサーバー送信対象にするかどうかを判定する。
				Log.d(TAG,"前回のサーバ送信対象のPassive判定から "+(param.mPassiveInterval/1000)+"s 以上経過しているのでサーバ送信対象のPassive通知と判定する");
				judgeStr = " サーバ送信対象";
				judgeFlag = 1;
			}
			else {
				if( kloc.time - backup.time >= 60000L ){
					Log.d(TAG,"前回採用した測位から 60s 以上経過しているのでサーバ送信対象外のPassive通知と判定する");
					// mServerSend = 1 marks the fix as stored but not sent to the server.
					kloc.mServerSend = 1;
					judgeStr = " サーバ送信対象外";
				}
				else {
					judgeStr = "";
				}
				judgeFlag = 0;
			}
		}
		else {
			judgeStr = "";
			judgeFlag = 0;
		}

		String msg = null;

		// For cell fixes serverSendFlag stays 0 whatever the interval judgement said, so they
		// never advance the stored send time.
		if ("cell".equals(type)) {
			// PH1ロジックで測位をするかどうか
			if(Preference.getBoolean(context, "is_ph1_positioning")) {
				Log.d(TAG,"PH1ロジックで測位をする機種なのでCell測位は採用する");
			}
			else if(Util.isInstalled(mContext, "com.lanretix.android.klop")) {
				Log.d(TAG,"KLOPアプリがインストールされている時のCell測位は履歴に記録しない");
				return;
			}

			Log.d(TAG,"CELL測位はDBに記録するがサーバーには送らない");
			kloc.mServerSend = 1;
		}
		else {
			serverSendStr = judgeStr;
			serverSendFlag = judgeFlag;
		}

		// 利用可能な測位方式か否か判定
		if( !canLocate(mContext) ) {
			return;
		}

		// 長距離移動をしたかの判定
		if(backup != null && LocationUtil.isLongJump(mContext,backup,kloc,LocationManager.PASSIVE_PROVIDER)) {
			Log.d(TAG,"前回位置から移動が速すぎるので履歴に記録しない");
			return;
		}

		// 日本国外の位置かチェック
		if(LocationUtil.isEffectiveRange(kloc) == false) {
			Log.d(TAG,"日本国外の位置情報は保存しない");
			return;
		}

		if(serverSendFlag != 0) {
			// Only a fix that passes every filter and was judged for the server moves the interval
			// start to its own time.
			setPassiveSendLatestTime(kloc.time);		// サーバー送信対象とする測位を行った時間を保存
		}

		// 追加測位データ
		LocationUtil.getExtraData(mContext, kloc.mExtData);

		msg = LocationUtil.getLocationLog(backup, kloc, getExtraLogMsg(LocationManager.PASSIVE_PROVIDER, kloc.mExtData));
		Log.i(TAG,"GPSVisualizer\t" + msg + serverSendStr);
		// ログ出力
		LogLocation.write(TAG, msg + serverSendStr);

		// バイブレーション
		long[] vibData = { 0, 100, 100, 100 };
		Util.vibrate(mContext, vibData);

		// コンシューマを起動
		callback(mContext, kloc);
	}


	//----- Private Methods -----
	/** 最後にPassive測位通知を受け取ってコンシューマを起動した時間を保存 */
	private void setPassiveSendLatestTime ( long time ){
		Log.v(TAG, "setPassiveSendLatestTime() time=" + Util.fDate.format(new Date(time)));
		Preference.putLong(mContext, PREFKEY_PASSIVE_SEND_LATEST_TIME, time);
	}
	
	/** 最後にPassive測位通知を受け取ってコンシューマを起動した時間を取得 */
	private long getPassiveSendLatestTime(){
		// 設定されていない場合は、0を返す
		if ( Preference.getSharedPreference(mContext).contains(PREFKEY_PASSIVE_SEND_LATEST_TIME)==false ){
			Log.d(TAG,"サーバー送信判定をした時刻が記録されていない");
			// Returning 0 makes the caller fall back to the saved location's time.
			return 0;
		}
		long time = Preference.getLong(mContext, PREFKEY_PASSIVE_SEND_LATEST_TIME);
		Log.v(TAG, "getPassiveSendLatestTime() time=" + Util.fDate.format(new Date(time)));
		return time;
	}
	
	/** モニタ停止時にクリア */
	private void clearPreference(){
		Log.v(TAG, "clearPreference()");
		Preference.remove(mContext, PREFKEY_PASSIVE_SEND_LATEST_TIME);
	}
	
	/**
	 * 測位処理前処理
	 * @param context コンテキスト
	 * @param location 緯度経度情報
	 * @return true:測位処理続行 false:測位処理中断
	 */
	@Override
	boolean positioningPost1(Context context, KlopLocation location) {
		// Every location passes through without being held back.
		return true;
	}

	/**
	 * 測位処理後処理
	 * @param context コンテキスト
	 * @param location 緯度経度情報
	 * @return true:測位コールバック処理続行 false:測位コールバック処理中断
	 */
	@Override
	boolean positioningPost2(Context context, KlopLocation location) {
		return true;
	}

	//----- Private Objects -----
	/** @ignore */
	private LocationListener mLocationListenerPassive = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG,"onStatusChanged() status="+status+" provider="+provider);
		}
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "onProviderEnabled() provider=" + provider);
		}
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "onProviderDisabled() provider=" + provider);
		}

		public void onLocationChanged(Location location) {
			if(location==null){
				//通常はありえない
				Log.d(TAG, "onLocationChanged() PASSIVE location == null");
				return;
			}
			// A callback may still come in after stop; it is ignored.
			if(mLocationManagerPassive == null){
				Log.d(TAG, "既にPASSIVE停止済みなので無視");
				return;
			}
			String type = LocationUtil.getLocType(location);
			// The timestamp is adjusted before conversion, so every time comparison later in the
			// chain uses the adjusted value.
			changeLocationTimestamp(location);			// timeを変更する
			location.dump(new Log(TAG, 5), "onLocationChanged() PASSIVE ");
			Log.d(TAG, Util.dumpBundle(location.getExtras()));
			KlopLocation loc = new KlopLocation(mContext, location);	// KlopLocationに変換
			onLocationChangedPassive(mContext, 0, type, loc);
		}
	};	// LocationListener

}	// class
