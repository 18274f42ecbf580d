/*
 * Keeps the business-category master, pairs of category id and category name, in the
 * BusinessCategory table and answers lookups from it. Data received from the web is written by
 * clearing the table with delete and then inserting the new list with
 * saveBusinessCategoryListFromWeb in one transaction. getBusinessCategoryList returns every pair,
 * and getBizCategoryCd maps a name back to its id. Both read methods turn errors into an empty
 * result rather than throwing.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.BusinessCategory;
import jp.bravovel.wallet.util.LogUtil;

public class BusinessCategoryDao{
	// テーブル名
	public static final String TABLE_NAME = "BusinessCategory";

	// カラム名
	private static final String COLUMN_BUSINESS_CATEGORY_ID = "businessCategoryId";
	private static final String COLUMN_BUSINESS_CATEGORY_NAME = "businessCategoryName";


	// カラム名配列
	private static final String[] COLUMNS = {
			COLUMN_BUSINESS_CATEGORY_ID,
			COLUMN_BUSINESS_CATEGORY_NAME
	};

	// DBマネージャー
	private DbManager mDbManager;

	// コンストラクト
	public BusinessCategoryDao(DbManager dbManager) {
		super();
		mDbManager = dbManager;
	}

	/**
	 * 業種カテゴリ情報リストの取得
	 *
	 * @return 業種カテゴリ情報リスト
	 */
	public List<BusinessCategory> getBusinessCategoryList() {
		SQLiteDatabase db = null;
		Cursor c = null;

		// Created before the try so the catch can return it. On an error the caller gets the rows
		// read so far, possibly none, but never null.
		List<BusinessCategory> businessCategoryList = new ArrayList<>();

		try {
			db = mDbManager.getReadableDatabase();

			c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

			if(c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
					BusinessCategory businessCategory = BusinessCategory.newInstance();
					businessCategory.setBusinessCategoryId(c.getString(0));
					businessCategory.setBusinessCategoryName(c.getString(1));
					businessCategoryList.add(businessCategory);
				}
			}
			return businessCategoryList;
		} catch (Exception e) {
			LogUtil.e(e);
			return businessCategoryList;
		}finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 指定の業種カテゴリ名称に対応する業種カテゴリ情報
	 *
	 * @param categoryName 業種カテゴリ名称
	 * @return 業種カテゴリID
	 */
	public String getBizCategoryCd(String categoryName) {
		SQLiteDatabase db = null;
		Cursor c = null;

		String retVal = "";
		String[] whereValues = {categoryName};

		try {
			db = mDbManager.getReadableDatabase();

			// The name is bound as a selection argument, not concatenated, so a name containing
			// quotes is matched literally.
			c = db.query(TABLE_NAME, COLUMNS, COLUMN_BUSINESS_CATEGORY_NAME + "=?",
					whereValues, null, null, null);

			// When several rows share the name, the first row of the cursor wins, and no order is
			// requested. With no match, or on an exception, the method returns an empty string, so
			// callers cannot tell a missing name from an error.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();

				// 業種CD
				retVal = c.getString(0);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (c != null)
				c.close();
		}

		return retVal;
	}

    /**
     * Webから取得した業種カテゴリ情報をDBに保存
     *
     * @param businessCategoryList Webから取得した業種カテゴリ情報
     * @return 最後に登録した行のID（失敗時は-1）
     */
	public long saveBusinessCategoryListFromWeb(List<BusinessCategory> businessCategoryList){
		SQLiteDatabase db = null;
		long ret = -1;
		
		try {
			db = mDbManager.getWritableDatabase();
			db.beginTransaction();
			boolean fail = false;
			
			if(businessCategoryList != null){
				long rowId = -1;
				for(BusinessCategory businessCategory : businessCategoryList){
					ContentValues values = new ContentValues();
					values.put(COLUMN_BUSINESS_CATEGORY_ID, businessCategory.getBusinessCategoryId());
					values.put(COLUMN_BUSINESS_CATEGORY_NAME, businessCategory.getBusinessCategoryName());
					
					rowId = db.insert(TABLE_NAME, null, values);
					if (rowId == -1) {
						// 一つでも失敗したらロールバックする
						fail = true;
						break;
					}
				}
				
				if(!fail){
					db.setTransactionSuccessful();
				}
				// This is the last inserted row id. It is -1 when an insert failed, when the list
				// was empty, or when the list was null; the last two cases insert nothing.
				ret = rowId;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (db != null)
				db.endTransaction();
		}
		return ret;
	}

    /**
     * 業種カテゴリ情報の削除
     */
	public int delete() {
		SQLiteDatabase db = null;
		// Remains -1 only if an exception occurs; otherwise it holds the number of rows removed.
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
