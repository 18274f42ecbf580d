/*
 * Copies the agreementVersion preference into the ApprovalAgreementVersion system-info row, and
 * reports 0, or 999 with a message when updateSystemInfo returns a negative value.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.SimpleString;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;

public class SetApprovalAgreementVersionLogic {
	private Context mContext;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public SetApprovalAgreementVersionLogic(Context context) {
		this.mContext = context;
	}

	/**
	 * 同意済み利用規約バージョン情報更新処理
	 *
	 * @return  結果パラメータ
	 */
	public BaseParameter execute() {
		SimpleString simpleString = SimpleString.newInstance();
		DbManager dbManager = new DbManager(mContext);

		LogUtil.d("CMLAB_openDb");
		try {
			String agreementVersion = PrefUtil.getSpValStr(mContext, "agreementVersion");

			SystemInfoDao  systemInfoDao = new SystemInfoDao(dbManager);
			long recodeLine = systemInfoDao.updateSystemInfo("ApprovalAgreementVersion", agreementVersion);

			// Any value of -1 or below counts as failure, while zero counts as success even if no
			// row changed.
			if (recodeLine > -1) {
				simpleString.setResultCode(0);
			} else {
				simpleString.setResultCode(999);
				simpleString.setResultMessage("同意済み利用規約バージョン情報 更新失敗");
				LogUtil.e("同意済み利用規約バージョン情報 更新失敗");
			}
		} finally {
			// The database is closed in finally, so it closes even when reading preferences or the
			// update throws.
			dbManager.closeDb();
			LogUtil.d("CMLAB_closeDb");
		}

		return simpleString;
	}
}
