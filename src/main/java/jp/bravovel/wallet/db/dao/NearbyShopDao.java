/*
 * Stores and reads the NearbyShop SQLite table of shop entries (banner and link URLs, names,
 * messages and flags) through the DbManager given to the constructor. getNearbyShopList copies
 * every row into a NearbyShop model, saveNearbyShopList appends a batch in one transaction with
 * each row stamped by DateUtil.getNowSecond, and delete clears the table. Saving does not remove
 * old rows, so replacing the contents takes a delete call before saving. Failures are logged via
 * LogUtil and returned as null or -1.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.NearbyShop;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;

public class NearbyShopDao {
	public static final String TABLE_NAME = "NearbyShop";

	private static final String COLUMN_DISPLAY_ORDER = "DisplayOrder";
	private static final String COLUMN_BANNER_URL = "BannerUrl";
	private static final String COLUMN_BRAND_NAME = "BrandName";
	private static final String COLUMN_CONTENTS = "Contents";
	private static final String COLUMN_LINK_URL = "LinkUrl";
	private static final String COLUMN_ENTRY_MSG = "EntryMsg";
	private static final String COLUMN_SMARTPASS_AMENITY_FLG = "SmartpassAmenityFlg";
	private static final String COLUMN_SHOP_NAME = "ShopName";
	private static final String COLUMN_STAMP_FLG = "StampFlg";
	private static final String COLUMN_UPDATE_DATE = "UpdateDate";

	/**
	 * getNearbyShopList copies positions 0 to 8 of this order into the model; UpdateDate at
	 * position 9 is fetched but never set on it.
	 */
	private static final String[] COLUMNS = { COLUMN_DISPLAY_ORDER, COLUMN_BANNER_URL, COLUMN_BRAND_NAME, COLUMN_CONTENTS, COLUMN_LINK_URL, COLUMN_ENTRY_MSG,
			COLUMN_SMARTPASS_AMENITY_FLG, COLUMN_SHOP_NAME, COLUMN_STAMP_FLG, COLUMN_UPDATE_DATE };

	/** DBマネージャ */
	private DbManager mDbManager;

	/**
	 * コンストラクタ
	 * 
	 * @param dbManager
	 */
	public NearbyShopDao(DbManager dbManager) {
		mDbManager = dbManager;
	}

	/**
	 * すべてのレコードの取得
	 * 
	 * @return
	 */
	public List<NearbyShop> getNearbyShopList() {
		Cursor cursor = null;
		List<NearbyShop> nearbyShopList = new ArrayList<NearbyShop>();
		try {
			SQLiteDatabase db = mDbManager.getReadableDatabase();

			// Rows are ordered by UpdateDate ascending, not by DisplayOrder.
			cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_UPDATE_DATE);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						NearbyShop nearbyShop = NearbyShop.newInstance();
						nearbyShop.setDisplayOrder(cursor.getInt(0));
						nearbyShop.setBannerUrl(cursor.getString(1));
						nearbyShop.setBrandName(cursor.getString(2));
						nearbyShop.setContents(cursor.getString(3));
						nearbyShop.setLinkUrl(cursor.getString(4));
						nearbyShop.setEntryMsg(cursor.getString(5));
						nearbyShop.setSmartpassAmenityFlg(cursor.getInt(6));
						nearbyShop.setShopName(cursor.getString(7));
						nearbyShop.setStampFlg(cursor.getInt(8));

						nearbyShopList.add(nearbyShop);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			// Returning null tells a read failure apart from an empty table, which yields an empty
			// list.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return nearbyShopList;
	}

	/**
	 * レコードの保存
	 * 
	 * @param nearbyShopList
	 *            レコード
	 * @return
	 */
	public long saveNearbyShopList(List<NearbyShop> nearbyShopList) {
		SQLiteDatabase db = null;
		// Holds the row id of the last insert and is the return value; it stays -1 for a null or
		// empty list.
		long id = -1;

		try {
			db = mDbManager.getWritableDatabase();
			// トランザクション開始
			db.beginTransaction();

			boolean rollbackFlg = false;
			if (nearbyShopList != null) {
				for (NearbyShop nearbyShop : nearbyShopList) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_DISPLAY_ORDER, nearbyShop.getDisplayOrder());
					values.put(COLUMN_BANNER_URL, nearbyShop.getBannerUrl());
					values.put(COLUMN_BRAND_NAME, nearbyShop.getBrandName());
					values.put(COLUMN_CONTENTS, nearbyShop.getContents());
					values.put(COLUMN_LINK_URL, nearbyShop.getLinkUrl());
					values.put(COLUMN_ENTRY_MSG, nearbyShop.getEntryMsg());
					values.put(COLUMN_SMARTPASS_AMENITY_FLG, nearbyShop.getSmartpassAmenityFlg());
					values.put(COLUMN_SHOP_NAME, nearbyShop.getShopName());
					values.put(COLUMN_STAMP_FLG, nearbyShop.getStampFlg());
					// リプレース時刻を都度変更する
					values.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond());

					// レコード追加
					id = db.insert(TABLE_NAME, null, values);

					// A -1 from insert abandons the batch: setTransactionSuccessful is skipped, so
					// endTransaction rolls back every row of this call, and the -1 is returned so
					// the caller sees the failure.
					if (id == -1) {
						rollbackFlg = true;
						break;
					}
				}

				// An empty list still commits (nothing) and returns -1, while a null list never
				// commits.
				if (rollbackFlg == false) {
					db.setTransactionSuccessful();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			// The return inside catch still runs finally, so the transaction is ended and rolled
			// back before -1 reaches the caller.
			return -1;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

		return id;
	}

	/**
	 * すべてのレコードの削除
	 * 
	 * @return
	 */
	public int delete() {
		SQLiteDatabase db = null;
		// On success this holds the number of deleted rows, for example 0 for an already empty
		// table; it stays -1 only when an exception occurred.
		int delResult = -1;
		try {
			db = mDbManager.getWritableDatabase();
			// トランザクション開始
			db.beginTransaction();

			// レコード削除
			delResult = db.delete(TABLE_NAME, null, null);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}

		return delResult;
	}

}
