/*
 * Loads the expired-point information list from the local database into a new InvalidPointList,
 * whose result code is 0 when the DAO reports success and 100 otherwise. The database is closed in
 * a finally block, so a DAO exception still releases it before propagating.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.InvalidPointInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.InvalidPointList;
import jp.bravovel.wallet.util.LogUtil;

/**
 * 失効ポイント情報リスト取得ロジック
 */
public class GetInvalidInfoListLogic {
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
	public GetInvalidInfoListLogic(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public BaseParameter execute() {
		// データベースから失効ポイント情報リストのDtoのDaoを生成
		InvalidPointList invalidPointList = InvalidPointList.newInstance();
		DbManager dbm = new DbManager(mContext);
		LogUtil.d("CMLAB_openDb");
		try{
			InvalidPointInfoDao dao = new InvalidPointInfoDao(dbm);
			// データベースから取得
			boolean result = dao.getInvalidPointList(invalidPointList);
			LogUtil.d("result :" + result);
			if (result) {
				invalidPointList.setResultCode(0);
			} else {
				invalidPointList.setResultCode(100);
			}
		}finally {
			// データベースを閉じる.
			dbm.closeDb();
			LogUtil.d("CMLAB_closeDb");
		}

		return invalidPointList;
	}
}
