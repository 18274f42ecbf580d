/*
 * Keeps a single summary record of card usage in the UsageDetailif table: prepaid, credit, fee,
 * common point and other totals with their last fetch times. refreshCardUsageInfo replaces
 * whatever row is there with the values of a CardUsageInfoEntity. getCardUsageInfo copies the
 * first stored row into a caller-supplied CardUsageInfo and reports whether one existed. Columns
 * are read by position in COLUMNS, so the array order and the indices in getCardUsageInfo must
 * change together. Errors are caught and logged through LogUtil, and delete clears the table.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.entity.CardUsageInfoEntity;
import jp.bravovel.wallet.model.CardUsageInfo;
import jp.bravovel.wallet.util.LogUtil;

/**
 * テーブル名：UsageDetailif
 */
public class CardUsageInfoDao {

	// テーブル名
	public static final String TABLE_NAME = "UsageDetailif";

	// カラム名
	private static final String COLUMN_PRE_AMOUNT = "preSumAmount";
	private static final String COLUMN_PRE_FINAL_GET_DATETIME = "preFinalGetDatetime";
	private static final String COLUMN_CRE_AMOUNT = "creSumAmount";
	private static final String COLUMN_CRE_FINAL_GET_DATETIME = "creFinalGetDatetime";
	private static final String COLUMN_HAND_SUM_AMOUNT = "handSumAmount";
	private static final String COLUMN_CRE_SELF_AMOUNT = "creSelfSumAmount";
	private static final String COLUMN_CMN_AMOUNT = "commonSumAmount";
	private static final String COLUMN_CMN_SELF_AMOUNT = "commonSelfSumAmount";
	private static final String COLUMN_USED_START_YEAR_MONTH = "usedStartYearMonth";
	private static final String COLUMN_CHANGEABLE_PAY_FLG = "changeablePayFlg";
	private static final String COLUMN_REASON_CD = "reasonCd";
	private static final String COLUMN_ESY_SUM_AMOUNT = "esySumAmount";
	private static final String COLUMN_ESY_FINAL_GET_DATETIME = "esyFinalGetDatetime";
	private static final String COLUMN_QR_FINAL_GET_DATETIME = "qrFinalGetDatetime";

	/**
	 * The getLong/getString indices in getCardUsageInfo rely on this order; for example, index 9
	 * is changeablePayFlg and index 13 is qrFinalGetDatetime.
	 */
	private static final String[] COLUMNS = {
			COLUMN_PRE_AMOUNT,
			COLUMN_PRE_FINAL_GET_DATETIME,
			COLUMN_CRE_AMOUNT,
			COLUMN_CRE_FINAL_GET_DATETIME,
			COLUMN_HAND_SUM_AMOUNT,
			COLUMN_CRE_SELF_AMOUNT,
			COLUMN_CMN_AMOUNT,
			COLUMN_CMN_SELF_AMOUNT,
			COLUMN_USED_START_YEAR_MONTH,
			COLUMN_CHANGEABLE_PAY_FLG,
			COLUMN_REASON_CD,
			COLUMN_ESY_SUM_AMOUNT,
			COLUMN_ESY_FINAL_GET_DATETIME,
			COLUMN_QR_FINAL_GET_DATETIME
	};
	
	// DBマネージャー
	private DbManager mDbManager;

	// コンストラクト
	public CardUsageInfoDao(DbManager dbManager) {
		super();
		mDbManager = dbManager;
	}

	/**
	 * カード利用情報の取得
	 *
	 * @param cardUsageInfo カード利用情報
	 * @return true:既有データあり false:既有データなし
	 */
	public boolean getCardUsageInfo(CardUsageInfo cardUsageInfo) {
		// データ有無を返す
		boolean ret = false;

		// The result goes into the argument rather than being returned. With no stored row the
		// argument is left untouched. An exception partway through leaves it partly filled, is
		// logged, and makes the method return false.
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = mDbManager.getReadableDatabase();
			
			// DBからカード利用情報を取得
			c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

			// データの有無を確認
			if(c != null && c.getCount() > 0){
				// Only the first row is read. refreshCardUsageInfo leaves exactly one row after it
				// commits.
				c.moveToFirst();

                // プリペイドマネー累計情報
                cardUsageInfo.setPreSumAmount(c.getLong(0));
                cardUsageInfo.setPreFinalGetDatetime(c.getString(1));

                // クレジット累計情報
                cardUsageInfo.setCreSumAmount(c.getLong(2));
                cardUsageInfo.setCreFinalGetDatetime(c.getString(3));

                // 手数料
                cardUsageInfo.setHandSumAmount(c.getLong(4));

                cardUsageInfo.setCreSelfSumAmount(c.getLong(5));

                // 共通ポイント累計情報
                cardUsageInfo.setCommonSumAmount(c.getLong(6));
                cardUsageInfo.setCommonSelfSumAmount(c.getLong(7));

                // 利用開始年月
                cardUsageInfo.setUsedStartYearMonth(c.getString(8));
				cardUsageInfo.setChangeablePayFlg(c.getString(9));
				cardUsageInfo.setReasonCd(c.getString(10));
				cardUsageInfo.setEsySumAmount(c.getLong(11));
				cardUsageInfo.setEsyFinalGetDatetime(c.getString(12));
				cardUsageInfo.setQrFinalGetDatetime(c.getString(13));

				ret = true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

    /**
     * リフレッシュ
     *
     * @param cardUsageInfo リフレッシュするカード利用情報
     */
	public void refreshCardUsageInfo(CardUsageInfoEntity cardUsageInfo){
		SQLiteDatabase db = null;

		try {

			db = mDbManager.getWritableDatabase();
			// The delete and the insert share one transaction. If the insert fails or throws, the
			// delete is rolled back and the previous summary row survives.
			db.beginTransaction();

			// 前回サマリ分のデータを削除
			db.delete(TABLE_NAME, null, null);

			ContentValues values = new ContentValues();

            // プリペイドマネー累計情報
			values.put(COLUMN_PRE_AMOUNT, cardUsageInfo.getPreSumAmount());
			values.put(COLUMN_PRE_FINAL_GET_DATETIME, cardUsageInfo.getPreFinalGetDatetime());

            // クレジット累計情報
			values.put(COLUMN_CRE_AMOUNT, cardUsageInfo.getCreSumAmount());
			values.put(COLUMN_CRE_FINAL_GET_DATETIME, cardUsageInfo.getCreFinalGetDatetime());

            // 手数料
			values.put(COLUMN_HAND_SUM_AMOUNT, cardUsageInfo.getHandSumAmount());

			values.put(COLUMN_CRE_SELF_AMOUNT, cardUsageInfo.getCreSelfSumAmount());

            // 共通ポイント累計情報
			values.put(COLUMN_CMN_AMOUNT, cardUsageInfo.getCommonSumAmount());
			values.put(COLUMN_CMN_SELF_AMOUNT, cardUsageInfo.getCommonSelfSumAmount());

            // 利用開始年月
			values.put(COLUMN_USED_START_YEAR_MONTH, cardUsageInfo.getUsedStartYearMonth());

			values.put(COLUMN_CHANGEABLE_PAY_FLG, cardUsageInfo.getChangeablePayFlg());
			values.put(COLUMN_REASON_CD, cardUsageInfo.getReasonCd());

			values.put(COLUMN_ESY_SUM_AMOUNT, cardUsageInfo.getEsySumAmount());

			values.put(COLUMN_ESY_FINAL_GET_DATETIME, cardUsageInfo.getEsyFinalGetDatetime());

			values.put(COLUMN_QR_FINAL_GET_DATETIME, cardUsageInfo.getQrFinalGetDatetime());

			// insert returns -1 on failure, and only a row id of 0 or more commits. The caller is
			// not told which happened, because the method returns nothing.
			long ret = db.insert(TABLE_NAME, null, values);
			if (ret > -1) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (db != null)
				db.endTransaction();
		}
	}

    /**
     * カード利用情報の削除
     *
     * @return 削除件数（失敗時は-1）
     */
	public int delete() {
		SQLiteDatabase db = null;
		// Remains -1 only when an exception occurs; otherwise it holds the count of removed rows.
		int retVal = -1;
		try {

			db = mDbManager.getWritableDatabase();
			db.beginTransaction();

			// 前回更新分の削除
			retVal = db.delete(TABLE_NAME, null, null);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (db != null)
				db.endTransaction();
		}
		return retVal;
	}
}
