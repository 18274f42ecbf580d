/*
 * Reads the monthly usage figures from the local database into a new CardUsageInfo, whose result
 * code becomes 0 when the DAO reports success and 100 otherwise, and closes the database in a
 * finally block before returning it.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.CardUsageInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.CardUsageInfo;
import jp.bravovel.wallet.util.LogUtil;

/**
 * 月間利用額取得ロジック
 */
public class GetCardUsageInfoLogic {
	/**
	 * コンテキスト
	 */
	private Context mContext;

	/**
	 * コンストラクタ
	 * 
	 * @param mContext
	 *            コンテキスト
	 */
	public GetCardUsageInfoLogic(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public BaseParameter execute() {
		// データベースから月間利用額DtoのDaoを生成
		CardUsageInfo cardUsageInfo = CardUsageInfo.newInstance();
		DbManager dbm = new DbManager(mContext);
		LogUtil.d("openDb");
		try {
			CardUsageInfoDao dao = new CardUsageInfoDao(dbm);
			// データベースから取得
			boolean result = dao.getCardUsageInfo(cardUsageInfo);
			LogUtil.d("result :" + result);
			if (result) {
				cardUsageInfo.setResultCode(0);
			} else {
				cardUsageInfo.setResultCode(100);
			}
		} finally {
			// データベースを閉じる.
			dbm.closeDb();
			LogUtil.d("closeDb");
		}

		return cardUsageInfo;
	}
}
