package com.lanretix.android.klop;

import android.content.Context;

/**
 * POIインポート完了通知を受けるインターフェース
 *
 */
interface PoiListener {
	/**
	 * インポート完了時の動作
	 */
	void onImportFinished(Context context);
}
