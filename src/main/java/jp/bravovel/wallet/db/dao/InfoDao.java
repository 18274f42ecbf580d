/*
 * Reads and writes notification rows in the SQLite Info table through the database handles that
 * DbManager supplies. Read methods map cursor columns by their position in COLUMNS or run raw
 * count and max queries, while write methods wrap each change in a transaction that is committed
 * only when the step succeeds. UpdateDate separates the two kinds of row: 0 marks rows saved as
 * push data, and a positive value marks rows saved by saveInfoList with the current time.
 * deletePush and deleteNotPush remove exactly one kind each. NewFlg 1 marks a notification as new,
 * and several methods count, look up or clear it. Failures are logged and turned into fixed
 * results such as -1, false, "" or "0" rather than being thrown.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.model.NotificationList;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.StrUtil;

/**
 * Holds no state besides the DbManager, so every call opens its database handle afresh and
 * instances can be shared between callers.
 */
public class InfoDao {
    public static final String TABLE_NAME = "Info";
    private static final String COLUMN_INFO_ID = "InfoID";
    private static final String COLUMN_DISPLAY_ORDER = "DisplayOrder";
    private static final String COLUMN_OPEN_DATE = "OpenDate";
    private static final String COLUMN_CLOSE_DATE = "CloseDate";
    private static final String COLUMN_INFO_TEXT1 = "InfoText1";
    private static final String COLUMN_INFO_TEXT2 = "InfoText2";
    private static final String COLUMN_INFO_OUT_URL = "InfoOutUrl";
    private static final String COLUMN_INFO_POPUP = "InfoPopup";
    private static final String COLUMN_TARGETING_FLG = "TargetingFlg";
    private static final String COLUMN_NEW_FLG = "NewFlg";
    private static final String COLUMN_UPDATE_DATE = "UpdateDate";

    /**
     * Projection used by both getNotification methods, which read the cursor by index: 1 is
     * InfoID, 2 OpenDate, 4 and 5 the texts, 6 the URL, 7 InfoPopup, 8 TargetingFlg and 9 NewFlg.
     * Reordering this array silently shifts every field those methods read; DisplayOrder,
     * CloseDate and UpdateDate are fetched but not read.
     */
    private static final String[] COLUMNS = new String[] {
        COLUMN_DISPLAY_ORDER,
        COLUMN_INFO_ID,
        COLUMN_OPEN_DATE,
        COLUMN_CLOSE_DATE,
        COLUMN_INFO_TEXT1,
        COLUMN_INFO_TEXT2,
        COLUMN_INFO_OUT_URL,
        COLUMN_INFO_POPUP,
        COLUMN_TARGETING_FLG,
        COLUMN_NEW_FLG,
        COLUMN_UPDATE_DATE
    };

    // DbManager ディスクプリタ
    private DbManager mDbManager;

    /**
     * インフォテーブルデータアクセスオブジェクトコンストラクタ
     * @param dbManager
     */
    public InfoDao(DbManager dbManager) {
        // Only the manager is kept; the readable or writable database is requested from it inside
        // each method.
        mDbManager = dbManager;
    }

    /**
     * 指定したお知らせIDのお知らせを取得する
     * @param notification
     *            お知らせ
     * @param values
     *            可変引数
     * @return 実行結果
     */
    public boolean getNotification(Notification notification, String[] values) {
        Cursor cursor = null;
        boolean result = false;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // SQLite matches column names without regard to case, so "infoid" refers to InfoID;
            // the first element of values binds the single placeholder.
            String selection = "infoid=?";
            // Newest OpenDate first, so if several rows share the id, moveToFirst picks the one
            // opened last.
            String orderBy = COLUMN_OPEN_DATE + " desc";
            cursor = db.query(TABLE_NAME, COLUMNS, selection, values, null, null, orderBy);
            // データ有の場合
            if (cursor != null && cursor.getCount() > 0) {
                // カーソルを一行目へ移動する
                cursor.moveToFirst();
                notification.setInfoID(cursor.getString(1));
                // The stored date text is converted by StrUtil.getDotDate before it reaches the
                // model, so the model does not hold the raw column value.
                notification.setOpenDate(StrUtil.getDotDate(cursor.getString(2)));
                notification.setInfoText1(cursor.getString(4));
                notification.setInfoText2(cursor.getString(5));
                notification.setInfoOutUrl(cursor.getString(6));
                notification.setInfoPopup(cursor.getInt(7));
                notification.setTargetingFlg(cursor.getInt(8));
                // Only a stored 1 counts as new; 0, NULL (read as 0) or any other number gives
                // false.
                notification.setNewFlg(cursor.getInt(9) == 1 ? true : false);
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // ResultCodeの設定
        if (result) {
            notification.setResultCode(0);
            result = true;
        } else {
            notification.setResultCode(100);
            result = false;
        }
        return result;
    }

    /**
     * お知らせを取得する
     * @param notificationList
     *            お知らせリスト
     * @return 実行結果
     */
    public boolean getNotificationList(NotificationList notificationList) {
        // The list is handed to notificationList only when at least one row exists, so on an empty
        // table or on error the caller's existing list is left untouched and false is returned.
        List<Notification> notifications = new ArrayList<Notification>();
        Cursor cursor = null;
        boolean result = false;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            String selection = null;
            String orderBy = COLUMN_OPEN_DATE + " desc";
            cursor = db.query(TABLE_NAME, COLUMNS, selection, null, null, null, orderBy);
            // データ有の場合
            if (cursor != null && cursor.getCount() > 0) {
                // A fresh cursor sits before the first row, so the first moveToNext lands on row
                // one and the loop visits every row once, in OpenDate descending order.
                while (cursor.moveToNext() == true) {
                    // Each row gets its own Notification, filled by the same index mapping as
                    // getNotification.
                    Notification notification = Notification.newInstance();
                    notification.setInfoID(cursor.getString(1));
                    notification.setOpenDate(StrUtil.getDotDate(cursor.getString(2)));
                    notification.setInfoText1(cursor.getString(4));
                    notification.setInfoText2(cursor.getString(5));
                    notification.setInfoOutUrl(cursor.getString(6));
                    notification.setInfoPopup(cursor.getInt(7));
                    notification.setTargetingFlg(cursor.getInt(8));
                    notification.setNewFlg(cursor.getInt(9) == 1 ? true : false);
                    notifications.add(notification);
                }
                notificationList.setNotifications(notifications);
                result = true;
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

    /**
     * 新着フラグが1になっているレコード数を取得する。
     * @return 新着フラグが1になっているレコード数
     */
    public int getNewInfoCount() {
        Cursor cursor = null;
        // -1 is kept only if the query throws; a table with no new rows yields 0, because count(*)
        // always returns exactly one row.
        int result = -1;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select count(*) CNT ");
            sql.append("  from Info ");
            // The value 1 is bound as a parameter, so the same statement text is reused for every
            // call.
            sql.append(" where NewFlg = ?;");
            cursor = db.rawQuery(
                    sql.toString(),
                    new String[] { String.valueOf(1) });
            // データ有の場合
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // カーソルから件数を取得する
                result = cursor.getInt(0);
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

    /**
     * 新着フラグ0の場合のお知らせIDを取得する。
     * @return 新着フラグが0の場合、MAX（お知らせID）を取得する。
     */
    public String getMaxInfoIdWithNotNewFlg() {
        Cursor cursor = null;
        // "" is returned only on an exception; when no row has NewFlg 0, max() still returns one
        // row holding NULL, and getString then gives null.
        String result = "";
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select max(InfoID) MAX_INFO_ID ");
            sql.append("  from Info ");
            // Rows already marked read are the only candidates, so the result is the largest
            // InfoID among read notifications.
            sql.append(" where NewFlg = 0;");
            cursor = db.rawQuery(
                    sql.toString(),
                    null);
            // データ有の場合
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // カーソルから最大お知らせIDを取得する
                result = cursor.getString(0);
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

    /**
     * お知らせにてMax（お知らせID）を取得する。
     * @param infoId
     *            お知らせID
     * @return お知らせIDの最大値
     */
    public String getMaxInfoIdWithNewFlg(String infoId) {
        Cursor cursor = null;
        // "0" survives only when the query throws; with no matching row, max() yields a single
        // NULL row and null is returned.
        String result = "0";
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select max(InfoID) MAX_INFO_ID ");
            sql.append("  from Info ");
            // Drops the first two characters of InfoID and compares the rest as an integer, e.g.
            // InfoID "XX105" with infoId "100" gives 105 > 100 and matches, while the max() above
            // is still taken over the full InfoID values.
            sql.append(" where cast(substr(InfoID, 3) as integer) > ? ");
            sql.append("   and NewFlg = 1 ");
            // Only rows that are both new and flagged for a popup qualify, matching the filter in
            // findInfoByIdWithNewFlg.
            sql.append("   and InfoPopup = 1;");
            cursor = db.rawQuery(
                    sql.toString(),
                    new String[] { infoId });

            // データ有の場合
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // カーソルから最大お知らせIDを取得する
                result = cursor.getString(0);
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

    /**
     * DBに最新インフォIDより大きく、新着フラグが1、ポップアップフラグが1のレコードがあるかのチェックを行います。
     * @param infoId
     *            最新インフォID
     * @return 最新インフォIDより大きく、新着フラグが1、ポップアップフラグが1のレコードがあるかのチェック結果
     */
    public boolean findInfoByIdWithNewFlg(String infoId) {
        // Same filter as getMaxInfoIdWithNewFlg, but returns whether any row qualifies instead of
        // which one; false also covers a failed query.
        Cursor cursor = null;
        boolean result = false;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select count(*) CNT ");
            sql.append("  from Info ");
            sql.append(" where cast(substr(InfoID, 3) as integer) > ? ");
            sql.append("   and NewFlg = 1 ");
            sql.append("   and InfoPopup = 1;");
            cursor = db.rawQuery(
                    sql.toString(),
                    new String[] { infoId });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // count(*) always yields one row, so the getCount check only guards a null cursor;
                // any count above zero gives true.
                long count = cursor.getLong(0);
                if (count > 0) {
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

    /**
     * プッシュ通知による新着ありの場合に、お知らせをインフォテーブルに登録します。
     * @param notification
     *            プッシュ通知のお知らせ
     * @return インフォテーブルに登録した「RowID」。エラーの場合"-1"。
     */
    public long saveInfoFromOpoPush(Notification notification) {
        // The insert has no conflict clause, so an existing InfoID or any other constraint failure
        // makes insert return -1, the transaction is left unmarked and endTransaction rolls it
        // back.
        long rowId = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(COLUMN_INFO_ID, notification.getInfoID());
            values.put(COLUMN_OPEN_DATE, notification.getOpenDate());
            values.put(COLUMN_INFO_TEXT1, notification.getInfoText1());
            values.put(COLUMN_INFO_TEXT2, notification.getInfoText2());
            values.put(COLUMN_INFO_OUT_URL, notification.getInfoOutUrl());
            values.put(COLUMN_INFO_POPUP, notification.getInfoPopup());
            values.put(COLUMN_TARGETING_FLG, notification.getTargetingFlg());
            // Booleans are stored as 1 or 0 so the == 1 test used when reading restores the same
            // value.
            values.put(COLUMN_NEW_FLG, notification.getNewFlg() == true ? 1 : 0);

            // UpdateDate 0 tags the row as push data so deletePush removes it later; DisplayOrder
            // and CloseDate are not supplied and take whatever the table defines.
            values.put(COLUMN_UPDATE_DATE, 0);
            rowId = db.insert(
                    TABLE_NAME,
                    null,
                    values);
            if (rowId > -1) { // 登録したお知らせデータが正常の場合
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            rowId = -1;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowId;
    }

    /**
     * 複数のお知らせをインフォテーブルに登録します。
     * @param notificationList
     *            お知らせリスト
     * @param isPushDate
     *            trueの場合はUPDATE_DATEに0（プッシュ通知分）、falseの場合は現在日時（秒）を登録する
     * @return インフォテーブルに登録した「RowID」。エラーの場合"-1"。
     */
    public long saveInfoList(NotificationList notificationList, boolean isPushDate) {
        // Returns the row id of the last row written; an empty list commits an empty transaction
        // and still returns -1, a null list returns -1 without committing, and a null inner list
        // throws inside the try and yields -1.
        SQLiteDatabase db = null;
        long rowId = -1;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            if (notificationList != null) {
                boolean isEndLoop = false;
                List<Notification> notifications = notificationList.getNotifications();
                for (Notification notification : notifications) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_INFO_ID, notification.getInfoID());
                    values.put(COLUMN_OPEN_DATE, notification.getOpenDate());
                    values.put(COLUMN_INFO_TEXT1, notification.getInfoText1());
                    values.put(COLUMN_INFO_TEXT2, notification.getInfoText2());
                    values.put(COLUMN_INFO_OUT_URL, notification.getInfoOutUrl());
                    values.put(COLUMN_INFO_POPUP, notification.getInfoPopup());
                    values.put(COLUMN_TARGETING_FLG, notification.getTargetingFlg());
                    values.put(COLUMN_NEW_FLG, notification.getNewFlg() == true ? 1 : 0);
                    values.put(COLUMN_UPDATE_DATE, 0);
                    // true stores 0 so deletePush covers these rows; false stores the value of
                    // DateUtil.getNowSecond, which deleteNotPush targets with UpdateDate > 0.
                    if (isPushDate) {
                        values.put(COLUMN_UPDATE_DATE, 0);
                    } else {
                        values.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond());
                    }
                    // A stored InfoID (the table's key) is replaced by this newer row.
                    rowId = db.insertWithOnConflict(
                            TABLE_NAME,
                            null,
                            values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    // The first failed insert stops the loop and skips the commit, so every row
                    // written earlier in this call is rolled back with it.
                    if (rowId == -1) {
                        isEndLoop = true;
                        break;
                    }
                }

                if (!isEndLoop) {
                    db.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
            rowId = -1;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowId;
    }

    /**
     * インフォテーブルの新着フラグをチェック済み（0）へ更新します。
     * @return 更新した行数。エラーの場合"-1"。
     */
    public int updateInfoNewFlg() {
        // Sets NewFlg to 0 on every row in one transaction and returns how many rows were updated,
        // or -1 if the update throws.
        SQLiteDatabase db = null;
        int rowCount = -1;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(COLUMN_NEW_FLG, 0);
            rowCount = db.update(
                    TABLE_NAME,
                    values,
                    null,
                    null); // ALLのため、WHERE情報を指定しない
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
            rowCount = -1;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowCount;
    }

    /**
     * テーブルの既読／未読フラグを更新する
     *
     * @param infoId
     *            更新するお知らせID
     * @param isNew
     *            新着フラグ
     * @return 更新した行数。エラーの場合"-1"。
     */
    public int updateNewFlag(String infoId, boolean isNew) {
        // A null id returns -1 before any database handle is opened.
        if (infoId == null) {
            return -1;
        }
        SQLiteDatabase db = null;
        int rowCount = -1;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            String whereClauses = COLUMN_INFO_ID + "=?";
            String[] whereArgs = new String[] { infoId };
            ContentValues values = new ContentValues();
            values.put(COLUMN_NEW_FLG, isNew ? 1 : 0);
            rowCount = db.update(
                    TABLE_NAME,
                    values,
                    whereClauses,
                    whereArgs);
            // When no row has this id, rowCount is 0; the transaction is then not marked
            // successful, which changes nothing because no row was updated.
            if (rowCount > 0) {
                db.setTransactionSuccessful();
            }
            // Returning from inside try still runs the finally block, so endTransaction commits or
            // rolls back before the caller gets rowCount.
            return rowCount;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        // Reached only after an exception, so -1 always means failure rather than an unknown id.
        return -1;
    }

    /**
     * 新着フラグが0になっているレコードがあるを取得する。
     * @return 新着フラグが0になっているレコードの有無
     */
    public boolean isExistsInfoWithNotNewFlg() {
        // Reports whether at least one notification has been marked read, using the same count
        // query as getNewInfoCount with the flag bound to 0.
        Cursor cursor = null;
        boolean result = false;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("select count(*) CNT ");
            sql.append("  from Info ");
            sql.append(" where NewFlg = ?;");
            cursor = db.rawQuery(
                    sql.toString(),
                    new String[] { String.valueOf(0) });
            // データ有の場合
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // カーソルから件数を取得する
                long count = cursor.getLong(0);
                if (count > 0) {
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

    /**
     * インフォテーブルにおいてターゲティングフラグが「1」のデータを削除する。
     */
    public void deleteTargetingData() {
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // Deletes every row whose TargetingFlg is 1 in one transaction; the number of rows
            // removed is not returned and errors are only logged.
            String whereClause = COLUMN_TARGETING_FLG + " = 1";
            db.delete(
                    TABLE_NAME,
                    whereClause,
                    null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * プッシュ通知によるインフォテーブルに格納したデータを削除する。
     */
    public void deletePush() {
        try {
            // Runs without an explicit transaction, so the single delete statement commits on its
            // own.
            SQLiteDatabase db = mDbManager.getWritableDatabase();

            // 削除対象のテーブル名、その限定句、限定句の引数を指定して、テーブルのレコードを削除する
            String tableName = TABLE_NAME;
            // Removes rows written by saveInfoFromOpoPush or by saveInfoList with isPushDate true,
            // since both store UpdateDate 0.
            String whereClause = COLUMN_UPDATE_DATE + " = 0";
            String[] whereArgs = null;
            db.delete(
                    tableName,
                    whereClause,
                    whereArgs);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * プッシュ通知以外によるインフォテーブルに格納したデータを削除する。
     *
     * @return プッシュ通知以外によるインフォテーブルに格納したデータの削除結果
     */
    public boolean deleteNotPush() {
        boolean result = false;
        try {
            SQLiteDatabase db = mDbManager.getWritableDatabase();

            // 削除対象のテーブル名、その限定句、限定句の引数を指定して、テーブルのレコードを削除する
            String tableName = TABLE_NAME;
            // Removes rows whose UpdateDate holds a positive time, which saveInfoList writes when
            // isPushDate is false.
            String whereClause = COLUMN_UPDATE_DATE + " > 0";
            String[] whereArgs = null;
            db.delete(
                    tableName,
                    whereClause,
                    whereArgs);

            // true means the statement ran without throwing, even when no row matched; false only
            // follows an exception.
            result = true;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * Empties the Info table in one transaction and returns the number of rows removed; -1 remains
     * when the delete throws.
     */
    public int delete() {
        int rowCount = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            String whereClauses = null;
            String[] whereArgs = null; // ALLのため、WHERE情報を指定しない
            // With a null where clause the delete covers every row, and the count of removed rows
            // is returned.
            rowCount = db.delete(
                    TABLE_NAME,
                    whereClauses,
                    whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowCount;
    }
}
