/*
 * Stores the deals-store list in the Brand table of the database that DbManager supplies, and
 * reads it back as DealsStore objects. Callers clear the table with delete and then fill it with
 * saveBrandList. Each saved row is stamped with the current time from DateUtil, and
 * getDealsStoreList returns the rows ordered by that stamp. Every method catches its exceptions,
 * logs them through LogUtil and reports failure through its return value instead of throwing.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.DealsStore;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;

/**
 * テーブル名：Brand
 */
public class BrandDao {

	public static final String TABLE_NAME = "Brand";

	private static final String COLUMN_DISPLAY_ORDER = "DisplayOrder";
	private static final String COLUMN_CLOSE_DATE = "CloseDate";
	private static final String COLUMN_BRAND_IMG = "BrandImg";
	private static final String COLUMN_BRAND_NAME = "BrandName";
	private static final String COLUMN_BRAND_TEXT = "BrandText";
	private static final String COLUMN_BRAND_OUT_URL = "BrandOutUrl";
	private static final String COLUMN_CLO_MESSAGE = "CloMessage";
	private static final String COLUMN_SHOP_STAMP_FLG = "ShopStampFlg";
	private static final String COLUMN_SMARTPASS_AMENITY_FLG = "SmartpassAmenityFlg";
	private static final String COLUMN_UPDATE_DATE = "UpdateDate";


	/**
	 * Query projection read by position. Index 7 is the amenity flag and index 8 the shop stamp
	 * flag, so reordering this array shifts every getInt/getString index in getDealsStoreList.
	 */
	private static final String[] COLUMNS = {
			COLUMN_DISPLAY_ORDER,
			COLUMN_CLOSE_DATE,
			COLUMN_BRAND_IMG,
			COLUMN_BRAND_NAME,
			COLUMN_BRAND_TEXT,
			COLUMN_BRAND_OUT_URL,
			COLUMN_CLO_MESSAGE,
			COLUMN_SMARTPASS_AMENITY_FLG,
			COLUMN_SHOP_STAMP_FLG,
			COLUMN_UPDATE_DATE
	};
	// DBマネージャー
	private DbManager mDbManager;

	// コンストラクト
	public BrandDao(DbManager dbManager) {
		super();
		mDbManager = dbManager;
	}
	
	/**
	 * お得なお店リスト取得
	 * @return お得なお店リスト（エラー時はnull）
	 */
	public List<DealsStore> getDealsStoreList() {
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			List<DealsStore> dealsStoreList = new ArrayList<>();
			db = mDbManager.getReadableDatabase();

			// With no selection this returns every row, sorted ascending by UpdateDate, the time
			// stamp written by saveBrandList.
			c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_UPDATE_DATE);

			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					DealsStore dealsStore = DealsStore.newInstance();
					
					//DBのカラムの値を取り出す
					dealsStore.setDisplayOrder(c.getInt(0));
					dealsStore.setBrandImg(c.getString(2));
					dealsStore.setBrandName(c.getString(3));
					dealsStore.setBrandText(c.getString(4));
					dealsStore.setBrandOutUrl(c.getString(5));
					dealsStore.setCloMessage(c.getString(6));
					dealsStore.setBrandSpAmenityFlg(c.getInt(7));
					dealsStore.setBrandShopStampFlg(c.getInt(8));
					dealsStoreList.add(dealsStore);
				}
			}

			return dealsStoreList;
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		} finally {
			if(c != null) c.close();
		}
	}
	
	
	/**
	 * 「お得な店」のデータをDBに登録する
	 * @param list 登録するお店リスト
	 * @return 最後に登録した行のID（失敗時は-1）
	 */
	public long saveBrandList(List<DealsStore> list){
		SQLiteDatabase db = null;
		long ret = -1;
		
		try {
			db = mDbManager.getWritableDatabase();
			db.beginTransaction();
			// Set when SQLite rejects an insert. The transaction is then left unmarked, so
			// endTransaction in finally rolls back every row inserted before it.
			boolean fail = false;
			
			// A null list inserts nothing and returns -1 without marking the transaction
			// successful.
			if(list != null){
				long rowId = -1;
				for(DealsStore dealsStore : list){
					ContentValues values = new ContentValues();
					values.put(COLUMN_DISPLAY_ORDER, dealsStore.getDisplayOrder());
					values.put(COLUMN_BRAND_IMG, dealsStore.getBrandImg());
					values.put(COLUMN_BRAND_NAME, dealsStore.getBrandName());
					values.put(COLUMN_BRAND_TEXT, dealsStore.getBrandText());
					values.put(COLUMN_BRAND_OUT_URL, dealsStore.getBrandOutUrl());
					values.put(COLUMN_CLO_MESSAGE, dealsStore.getCloMessage());
					values.put(COLUMN_SMARTPASS_AMENITY_FLG, dealsStore.getBrandSpAmenityFlg());
					values.put(COLUMN_SHOP_STAMP_FLG, dealsStore.getBrandShopStampFlg());
					values.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond());

					rowId = db.insert(TABLE_NAME, null, values);
					if (rowId == -1) {
						fail = true;
						break;
					}
				}
				
				if(!fail){
					db.setTransactionSuccessful();
				}
				// This is the row id of the last insert. It is -1 after a rejected insert, and
				// also -1 for an empty list, even though that empty transaction is committed.
				ret = rowId;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// Runs after an exception too, so whenever the database was obtained the transaction
			// is ended. Without setTransactionSuccessful it is rolled back.
			if (db != null)
				db.endTransaction();
		}
		return ret;
	}
	
	/**
	 * 「お得な店」のデータをDBから削除する
	 * @return 削除件数（失敗時は-1）
	 */
	public int delete() {
		SQLiteDatabase db = null;
		// Stays -1 if obtaining the database or the delete throws. Otherwise it holds the number
		// of rows removed, which SQLite reports for a null where clause.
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
