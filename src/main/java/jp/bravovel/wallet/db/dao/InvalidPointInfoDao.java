/*
 * Reads and rewrites the InvalidPointInfo SQLite table through the DbManager passed to the
 * constructor; each row holds, for one date, the common, AuId, Ponta and total points due to
 * become invalid. Readers open a readable database, copy cursor columns into InvalidPointInfo
 * models and close the cursor in finally. Writers wrap their delete and inserts in one
 * transaction, which commits only when setTransactionSuccessful runs before endTransaction. Every
 * method logs exceptions through LogUtil and returns a fallback value instead of throwing.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.entity.InvalidPointInfoEntity;
import jp.bravovel.wallet.model.InvalidPointInfo;
import jp.bravovel.wallet.model.InvalidPointList;
import jp.bravovel.wallet.util.LogUtil;

/**
 * InvalidPointInfo テーブルに対する DAO です。
 * 
 */
public class InvalidPointInfoDao {
	public static final String TABLE_NAME = "InvalidPointInfo";

	private static final String COLUMN_TO_BE_INVALID_CMN_POINT = "toBeInvalidCmnPoint";
	private static final String COLUMN_TO_BE_INVALID_AUID_POINT = "toBeInvalidAuIdPoint";
	private static final String COLUMN_TO_BE_INVALID_PONTA_POINT = "toBeInvalidPontaPoint";
	private static final String COLUMN_TO_BE_INVALID_POINT_TOTAL = "toBeInvalidPointTotal";
	private static final String COLUMN_TO_BE_INVALID_DATE = "toBeInvalidDate";

	/**
	 * Order matters: getInvalidPointList reads cursor positions 0 to 4 in exactly this order, so
	 * reordering or inserting entries here changes which value reaches which setter.
	 */
	private static final String[] COLUMNS = { COLUMN_TO_BE_INVALID_CMN_POINT, COLUMN_TO_BE_INVALID_AUID_POINT, COLUMN_TO_BE_INVALID_PONTA_POINT,
			COLUMN_TO_BE_INVALID_POINT_TOTAL, COLUMN_TO_BE_INVALID_DATE };

	/** DBマネージャ */
	private DbManager mDbManager;

	/**
	 * コンストラクタ
	 * 
	 * @param dbManager
	 */
	public InvalidPointInfoDao(DbManager dbManager) {
		mDbManager = dbManager;
	}

	/****************************************************************************************************
	 * InvalidPointInfoテーブルの全取得
	 * 
	 * @param invalidPointList
	 * @return
	 ****************************************************************************************************/
	public boolean getInvalidPointList(InvalidPointList invalidPointList) {
		// This list is handed to invalidPointList only when at least one row exists; an empty
		// table leaves the caller's object untouched and the method returns false.
		List<InvalidPointInfo> invalidPointInfos = new ArrayList<InvalidPointInfo>();

		boolean result = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDbManager.getReadableDatabase();

			// No selection, grouping or ordering is given, so every row comes back in SQLite's
			// storage order.
			cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						InvalidPointInfo invalidPointInfo = InvalidPointInfo.newInstance();
						invalidPointInfo.setToBeInvalidCmnPoint(cursor.getInt(0));
						invalidPointInfo.setToBeInvalidAuIdPoint(cursor.getInt(1));
						invalidPointInfo.setToBeInvalidPontaPoint(cursor.getInt(2));
						invalidPointInfo.setToBeInvalidPointTotal(cursor.getInt(3));
						invalidPointInfo.setToBeInvalidDate(cursor.getString(4));
						invalidPointInfos.add(invalidPointInfo);
					}
					invalidPointList.setInvalidPointInfos(invalidPointInfos);
					// result stays false on an empty table, a null cursor or an exception.
					result = true;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/****************************************************************************************************
	 * InvalidPointInfoテーブルからの取得
	 * 
	 * @param toBeInvalidDate
	 * @return
	 ****************************************************************************************************/
	public InvalidPointInfo getInvalidPointInfo(String toBeInvalidDate) {
		// This instance is returned even when nothing matches: if there is no row for the date, or
		// an exception occurs, the caller gets it exactly as newInstance() built it, so absence is
		// not reported separately.
		InvalidPointInfo invalidPointInfo = InvalidPointInfo.newInstance();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDbManager.getReadableDatabase();

			// The select list is in a different order from COLUMNS, which is why the reads below
			// look each column up by name rather than by position; the date itself is not read
			// back.
			String sql = "select " + COLUMN_TO_BE_INVALID_POINT_TOTAL + ", " + COLUMN_TO_BE_INVALID_AUID_POINT + ", " + COLUMN_TO_BE_INVALID_CMN_POINT
					+ ", " + COLUMN_TO_BE_INVALID_PONTA_POINT + " from " + TABLE_NAME + " where " + COLUMN_TO_BE_INVALID_DATE + " = ?;";

			cursor = db.rawQuery(sql, new String[] { toBeInvalidDate });

			if (cursor != null) {
				// If several rows share the same date, only the first one returned is used.
				if (cursor.moveToFirst()) {
					invalidPointInfo.setToBeInvalidPointTotal(cursor.getInt(cursor.getColumnIndex(COLUMN_TO_BE_INVALID_POINT_TOTAL)));
					invalidPointInfo.setToBeInvalidCmnPoint(cursor.getInt(cursor.getColumnIndex(COLUMN_TO_BE_INVALID_CMN_POINT)));
					invalidPointInfo.setToBeInvalidAuIdPoint(cursor.getInt(cursor.getColumnIndex(COLUMN_TO_BE_INVALID_AUID_POINT)));
					invalidPointInfo.setToBeInvalidPontaPoint(cursor.getInt(cursor.getColumnIndex(COLUMN_TO_BE_INVALID_PONTA_POINT)));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return invalidPointInfo;
	}

	/****************************************************************************************************
	 * InvalidPointInfoテーブルからの取得
	 * 
	 * @param toBeInvalidDate
	 * @return InvalidPointInfoがない場合は-1
	 ****************************************************************************************************/
	public int getTotalInvalidPoint(String toBeInvalidDate) {
		// -1 means there is no row for the date or the read failed, which keeps it distinct from a
		// stored total of 0; an unknown date, for example, leaves total at -1.
		int total = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDbManager.getReadableDatabase();
			String sql = "select " + COLUMN_TO_BE_INVALID_POINT_TOTAL + " TOTAL_POINT " + "  from " + TABLE_NAME + " where "
					+ COLUMN_TO_BE_INVALID_DATE + " = ?;";

			cursor = db.rawQuery(sql, new String[] { toBeInvalidDate });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Position 0 is the only selected column, so the TOTAL_POINT alias plays no
					// part in the lookup.
					total = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return total;
	}

	/****************************************************************************************************
	 * InvalidPointInfoテーブルの差替（APIからのリプレース）
	 * 
	 * @param invalidPointInfos
	 ****************************************************************************************************/
	public void refreshInvalidPointInfo(List<InvalidPointInfoEntity> invalidPointInfos) {
		SQLiteDatabase db = null;
		try {
			db = mDbManager.getWritableDatabase();
			// トランザクション開始
			db.beginTransaction();
			// The table is cleared inside the transaction, so if an insert fails or an exception
			// is thrown, the old rows come back on rollback.
			db.delete(TABLE_NAME, null, null);
			boolean rollbackFlg = false;
			// With a null list setTransactionSuccessful is never called, so endTransaction rolls
			// back the delete and the table keeps its previous contents; an empty list, by
			// contrast, commits an empty table.
			if (invalidPointInfos != null) {
				for (InvalidPointInfoEntity invalidPointInfo : invalidPointInfos) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_TO_BE_INVALID_CMN_POINT, invalidPointInfo.getToBeInvalidCmnPoint());
					values.put(COLUMN_TO_BE_INVALID_AUID_POINT, invalidPointInfo.getToBeInvalidAuIdPoint());
					values.put(COLUMN_TO_BE_INVALID_PONTA_POINT, invalidPointInfo.getToBeInvalidPontaPoint());
					values.put(COLUMN_TO_BE_INVALID_POINT_TOTAL, invalidPointInfo.getToBeInvalidPointTotal());
					values.put(COLUMN_TO_BE_INVALID_DATE, invalidPointInfo.getToBeInvalidDate());
					long id = db.insert(TABLE_NAME, null, values);
					// insert reports failure by returning -1 rather than throwing; breaking here
					// without setting the success flag discards every row inserted so far along
					// with the delete.
					if (id == -1) {
						rollbackFlg = true;
						break;
					}
				}
				if (rollbackFlg == false) {
					// 途中で失敗してない時のみ、明示的にsuccessfulをたてる
					db.setTransactionSuccessful();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// db is null only when getWritableDatabase threw, in which case no transaction was
			// begun and there is nothing to end.
			if (db != null) {
				// 失敗してれば内部でrollbackされる
				db.endTransaction();
			}
		}
	}

	/****************************************************************************************************
	 * DBの削除
	 ****************************************************************************************************/
	public void delete() {
		SQLiteDatabase db = null;
		try {
			db = mDbManager.getWritableDatabase();
			// トランザクション開始
			db.beginTransaction();

			// Every row is removed, but the removal is committed only if no exception occurs
			// before setTransactionSuccessful.
			db.delete(TABLE_NAME, null, null);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (db != null) {
				// 失敗してれば内部でrollbackされる
				db.endTransaction();
			}
		}
	}
}
