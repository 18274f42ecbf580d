/*
 * Stores the point service list in the PointService table and reads it back as PointServiceInfo
 * models. Saving inserts a whole batch inside one transaction and carries each item's last confirm
 * time over from the previous list when the item IDs match. Update then changes that confirm time
 * for a single item, and delete empties the table. Each method gets its database from the shared
 * DbManager, logs exceptions instead of throwing them, and reports failure through a -1 result or
 * the list built so far.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.PointServiceInfo;
import jp.bravovel.wallet.util.LogUtil;

/**
 *ポイントサービス情報テーブル　Ｄａｏクラス
 */
public class PointServiceInfoDao {

    public static final String TABLE_NAME = "PointService";

    private static final String COLUMN_ITEM_ID             = "itemId";             // サービス情報ID
    private static final String COLUMN_DISPLAY_ORDER       = "DisplayOrder";       // 表示順の項目名
    private static final String COLUMN_TITLE_TEXT          = "titleText";          // タイトル文字列の項目名
    private static final String COLUMN_DETAIL_TEXT         = "detailText";         // 詳細文字列の項目名
    private static final String COLUMN_OUT_URL             = "outUrl";             // 外部リンクURL項目名
    private static final String COLUMN_LAST_CONFIRM_TIME   = "lastConfirmTime";    // 最終確認時刻の項目名
    private static final String COLUMN_LAST_UPDATE_TIME    = "lastUpdateTime";     // 最終更新時刻の項目名
    private static final String COLUMN_DISP_IMG            = "dispImg";            // 情報表示用画像URLの項目名

    /**
     * getPointServiceList reads the cursor by position, so index 0 is itemId and index 7 is
     * dispImg. Reordering this array shifts every getter there.
     */
    private static final String[] COLUMNS = {                                       // 取得カラム名
            COLUMN_ITEM_ID,
            COLUMN_DISPLAY_ORDER,
            COLUMN_TITLE_TEXT,
            COLUMN_DETAIL_TEXT,
            COLUMN_OUT_URL,
            COLUMN_LAST_CONFIRM_TIME,
            COLUMN_LAST_UPDATE_TIME,
            COLUMN_DISP_IMG
    };

    /**
     * DBアクセス
     */
    private DbManager mDbManager;

    /**
     * コンストラクタ
     */
    public PointServiceInfoDao(DbManager dbManager) {
        mDbManager = dbManager;
    }

    /**
     * ポイント対象サービスリストを取得
     *
     * @return　ポイント対象サービス情報のエンティティクラスのリスト
     */
    public List<PointServiceInfo> getPointServiceList() {
        SQLiteDatabase db = null;
        Cursor cur = null;
        List<PointServiceInfo> result = new ArrayList<>();

        try {
            db = mDbManager.getReadableDatabase();
            // Selects every row with no selection, grouping or having, sorted ascending by
            // DisplayOrder, so the list comes back in display order.
            cur = db.query(
                    TABLE_NAME, COLUMNS,
                    null, null, null, null,
                    COLUMN_DISPLAY_ORDER);

            // A null or empty cursor leaves result as the empty list created above, so no rows
            // gives an empty list rather than null.
            if (cur != null && cur.getCount() > 0) {
                /* サービス情報の順番に並べて取得 */
                while(cur.moveToNext()) {
                    PointServiceInfo model = PointServiceInfo.newInstance();
                    model.setItemId(cur.getString(0));              // サービス情報ID
                    model.setTitleText(cur.getString(2));           // タイトル文字列
                    model.setDetailText(cur.getString(3));          // 詳細文字列
                    model.setOutUrl(cur.getString(4));              // 外部リンクURL
                    model.setLastConfirmTime(cur.getString(5));     // 最終確認時間
                    model.setLastUpdateTime(cur.getString(6));      // 最終更新時間
                    model.setDispImg(cur.getString(7));             // 情報表示用の画像URL

                    result.add(model);
                }
            }
        } catch (Exception e) {
            // On an exception the rows read so far stay in result and that partial list is
            // returned; the error is only logged.
            LogUtil.e(e);
        } finally {
            // Only the cursor is closed here, and this runs whether or not the query failed.
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * ポイント対象サービスリストを保存
     * @param infoList : 保存するポイント対象サービスリストのエンティティクラスリスト
     * @param oldInfoList : 更新前のポイント対象サービスリスト
     * @return : long　INSERT結果
     */
    public long insertPointServiceInfo(List<PointServiceInfo> infoList, List<PointServiceInfo> oldInfoList) {
        SQLiteDatabase db = null;
        // Stays -1 when infoList is null or empty. Otherwise it holds the value from the last
        // insert attempted.
        long ret = -1;

        try {
            db = mDbManager.getWritableDatabase();
            // All inserts share one transaction. Unless setTransactionSuccessful is reached,
            // endTransaction in finally rolls back every row inserted in this call.
            db.beginTransaction();

            // A null or empty list begins and ends the transaction without committing anything and
            // returns -1.
            if (infoList != null && infoList.size() > 0) {
                boolean isExceptionInsert = false;
                for (PointServiceInfo info : infoList) {

                    /*
                    更新前のデータに同じIDがある場合は最終確認日を維持させる
                     */
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ITEM_ID, info.getItemId());
                    values.put(COLUMN_DISPLAY_ORDER, info.getDisplayOrder());
                    values.put(COLUMN_TITLE_TEXT, info.getTitleText());
                    values.put(COLUMN_DETAIL_TEXT, info.getDetailText());
                    values.put(COLUMN_OUT_URL, info.getOutUrl());
                    // The confirm time starts as the new item's value. The loop below overwrites
                    // it with the old value when an entry in oldInfoList has the same item ID, so
                    // refreshing the list keeps when each item was last confirmed. Only the first
                    // matching old entry is used.
                    values.put(COLUMN_LAST_CONFIRM_TIME, info.getLastConfirmTime());
                    for (PointServiceInfo oldInfo : oldInfoList) {
                        if (info.getItemId().equals(oldInfo.getItemId())) {
                            values.put(COLUMN_LAST_CONFIRM_TIME, oldInfo.getLastConfirmTime());
                            break;
                        }
                    }

                    values.put(COLUMN_LAST_UPDATE_TIME, info.getLastUpdateTime());
                    values.put(COLUMN_DISP_IMG, info.getDispImg());

                    // insert returns the new row ID, or -1 when SQLite rejects the row.
                    ret = db.insert(TABLE_NAME, null, values);
                    // Worked case: with three items where the second insert returns -1, the loop
                    // stops and the transaction is not marked successful. The first row is rolled
                    // back and -1 is returned.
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
            // An exception also skips setTransactionSuccessful, so the batch is rolled back. ret
            // keeps whatever value it had when the exception occurred.
            LogUtil.e(e);
        } finally {
            // db is non-null only once getWritableDatabase has succeeded.
            if (db != null) {
                db.endTransaction();
            }
        }

        return ret;
    }

    /** 個別の最終確認時刻を更新
     * @param itemId String : ポイントサービス情報のID
     * @param confirmTime String : 最終確認時刻
     * @return int 更新結果
     */
    public int update(String itemId, String confirmTime) {
        SQLiteDatabase db = null;
        // Ends as the number of rows whose itemId matched (0 when none did), or stays -1 if the
        // update threw.
        int nRet = -1;
        ContentValues values = new ContentValues();
        values.put(COLUMN_LAST_CONFIRM_TIME, confirmTime);
        String where = COLUMN_ITEM_ID + "=?";
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // String.valueOf turns a null itemId into the text "null", so the bind argument itself
            // is never null.
            nRet = db.update(TABLE_NAME, values, where, new String[]{String.valueOf(itemId)});
            // Marked successful right after the update, so a match count of 0 still commits; in
            // that case nothing changed.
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

    /* 全部削除 */
    public int delete() {
        SQLiteDatabase db = null;
        int nRet = -1;

        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // A null where clause deletes every row, and the return value is the number of rows
            // removed.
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
