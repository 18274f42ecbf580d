package com.lanretix.android.kpplib;

/**
 * KPPライブラリのステータス変更リスナ。
 */
public interface DebugLibStateChangeListener {

	/**
	 * ステータス変更が発生したときに呼び出されるイベントリスナー
	 * 
	 * @param oldState 変更元のKPPライブラリ状態
	 * @param newState 変更先のKPPライブラリ状態
	 */
	public void onStatusChanged(KppLibState oldState, KppLibState newState);
}
