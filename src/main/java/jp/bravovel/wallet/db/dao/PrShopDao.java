/*
 * Keeps the shop search list in the PrShop table. savePrShopList inserts a batch of PrShop models
 * in one transaction and stamps each row with the current time. getPrShopList reads the rows back
 * ordered by that timestamp, and delete empties the table. The DbManager passed to the constructor
 * supplies every database handle. Failures are logged rather than thrown: the read returns null on
 * an exception, while the save and delete report -1.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.PrShop;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;

/**
 * スマパス お店検索情報テーブル　Ｄａｏクラス
 */
public class PrShopDao {

    public static final String TABLE_NAME = "PrShop";

    private static final String COLUMN_DISPLAY_ORDER                = "DisplayOrder";                    // 表示順
    private static final String COLUMN_PR_SHOP_IMAGE_URL            = "PrShopImageUrl";                  // お店画像URL
    private static final String COLUMN_PR_SHOP_TITLE                = "PrShopTitle";                     // お店タイトル
    private static final String COLUMN_PR_SHOP_CONTENTS             = "PrShopContents";                  // お店内容
    private static final String COLUMN_PR_SHOP_PAGE_URL             = "PrShopPageUrl";                   // リンク先URL
    private static final String COLUMN_PR_SHOP_ENTRY_MSG            = "PrShopEntryMsg";                  // エントリーメッセージ
    private static final String COLUMN_PR_SHOP_SMARTPASS_AMENITY_FLG= "PrShopSmartpassAmenityFlg";      // 「スマパスの特典」フラグ
    private static final String COLUMN_SUBMIT_ID                    = "SubmitId";                        // お店ID
    private static final String COLUMN_TARGETING_FLG                = "TargetingFlg";                    // ターゲティングフラグ
    private static final String COLUMN_PR_SHOP_STAMP_FLG            = "PrShopStampFlg";                  // スタンプフラグ
    private static final String COLUMN_UPDATE_DATE                  = "UpdateDate";                      // 更新日時

    /**
     * The order here fixes the cursor indexes used in getPrShopList: 0 is DisplayOrder, 7 is
     * SubmitId and 10 is UpdateDate.
     */
    private static final String[] COLUMNS = {                                                            // 取得カラム名
            COLUMN_DISPLAY_ORDER,
            COLUMN_PR_SHOP_IMAGE_URL,
            COLUMN_PR_SHOP_TITLE,
            COLUMN_PR_SHOP_CONTENTS,
            COLUMN_PR_SHOP_PAGE_URL,
            COLUMN_PR_SHOP_ENTRY_MSG,
            COLUMN_PR_SHOP_SMARTPASS_AMENITY_FLG,
            COLUMN_SUBMIT_ID,
            COLUMN_TARGETING_FLG,
            COLUMN_PR_SHOP_STAMP_FLG,
            COLUMN_UPDATE_DATE
    };

    /**
     * DBアクセス
     */
    private DbManager mDbManager;

    /**
     * コンストラクタ
     */
    public PrShopDao(DbManager dbManager) {
        mDbManager = dbManager;
    }

    /**
     * お店検索情報リストを取得
     *
     * @return　お店検索情報リスト
     */
    public List<PrShop> getPrShopList() {
        SQLiteDatabase db = null;
        Cursor cur = null;
        List<PrShop> result = new ArrayList<>();

        try {
            db = mDbManager.getReadableDatabase();

            // Fetches all rows sorted ascending by UpdateDate, the time savePrShopList wrote.
            // DisplayOrder is read into each model but plays no part in the sort here.
            cur = db.query(
                    TABLE_NAME, COLUMNS,
                    null, null, null, null,
                    COLUMN_UPDATE_DATE);

            // No rows leaves the empty list. This is distinct from the null returned on an
            // exception, so a caller can tell "nothing saved" from "read failed".
            if (cur != null && cur.getCount() > 0) {
                /* 更新日時の順番に並べて取得 */
                while(cur.moveToNext()) {
                    PrShop model = PrShop.newInstance();
                    // The display order and the three flags are read as integers; the other fields
                    // are read as strings.
                    model.setDisplayOrder(cur.getInt(0));                   // 表示順
                    model.setPrShopImageUrl(cur.getString(1));              // お店画像URL
                    model.setPrShopTitle(cur.getString(2));                 // お店タイトル
                    model.setPrShopContents(cur.getString(3));              // お店内容
                    model.setPrShopPageUrl(cur.getString(4));               // リンク先URL
                    model.setPrShopEntryMsg(cur.getString(5));              // エントリーメッセージ
                    model.setPrShopSmartpassAmenityFlg(cur.getInt(6));      // 「スマパスの特典」フラグ
                    model.setSubmitId(cur.getString(7));                    // お店ID
                    model.setTargetingFlg(cur.getInt(8));                   // ターゲティングフラグ
                    model.setPrShopStampFlg(cur.getInt(9));                 // スタンプフラグ

                    result.add(model);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            // Returning from catch still runs the finally block, so the cursor is closed before
            // null reaches the caller.
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * お店検索情報を保存
     * @param prShopList :　お店検索情報リスト
     * @return : long　INSERT結果
     */
    public long savePrShopList(List<PrShop> prShopList) {
        SQLiteDatabase db = null;
        long ret = -1;

        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();

            // An empty but non-null list reaches the commit with nothing inserted and returns -1.
            // A null list skips the commit and also returns -1.
            if (prShopList != null) {
                boolean isExceptionInsert = false;
                for (PrShop prShop : prShopList){

                    ContentValues values = new ContentValues();
                    values.put(COLUMN_DISPLAY_ORDER, prShop.getDisplayOrder());
                    values.put(COLUMN_PR_SHOP_IMAGE_URL, prShop.getPrShopImageUrl());
                    values.put(COLUMN_PR_SHOP_TITLE, prShop.getPrShopTitle());
                    values.put(COLUMN_PR_SHOP_CONTENTS, prShop.getPrShopContents());
                    values.put(COLUMN_PR_SHOP_PAGE_URL, prShop.getPrShopPageUrl());
                    values.put(COLUMN_PR_SHOP_ENTRY_MSG, prShop.getPrShopEntryMsg());
                    values.put(COLUMN_PR_SHOP_SMARTPASS_AMENITY_FLG, prShop.getPrShopSmartpassAmenityFlg());
                    values.put(COLUMN_SUBMIT_ID, prShop.getSubmitId());
                    values.put(COLUMN_TARGETING_FLG, prShop.getTargetingFlg());
                    values.put(COLUMN_PR_SHOP_STAMP_FLG, prShop.getPrShopStampFlg());
                    // UpdateDate is not taken from the model. Each row gets
                    // DateUtil.getNowSecond() at the moment it is inserted, and this is the key
                    // getPrShopList sorts on.
                    values.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond());

                    // Gives the new row ID or -1. On -1 the loop stops, and without
                    // setTransactionSuccessful, endTransaction rolls back the rows already
                    // inserted in this call. For example, two shops where the second insert fails
                    // leave the table as it was before the call, and -1 is returned.
                    ret = db.insert(TABLE_NAME, null, values);
                    if (ret == -1) {
                        isExceptionInsert = true;
                        break;
                    }
                }
                if (!isExceptionInsert) {
                    db.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            // An exception also leaves the transaction unmarked, so the whole batch is rolled
            // back.
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * お店検索情報を全て削除
     * @return : int　DELETE結果
     */
    public int delete() {
        SQLiteDatabase db = null;
        int nRet = -1;

        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // A null where clause removes all rows and returns how many were removed. The result
            // is -1 only if an exception occurred.
            nRet = db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();

        } catch(Exception e) {
            LogUtil.e(e);
        } finally {
            if(db != null) {
                db.endTransaction();
            }
        }

        return nRet;
    }
}
