/*
 * Keeps the point history in the PointHist table through the DbManager given to the constructor.
 * getPointHistList maps every row to a PointHistInfo, refreshPointHistInfo replaces the whole
 * table with a list of PointHistEntity in one transaction, and delete empties it. Exceptions are
 * logged, not thrown, so a failed read yields an empty or partial list and a failed write is
 * rolled back without the caller being told.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.entity.PointHistEntity;
import jp.bravovel.wallet.model.PointHistInfo;
import jp.bravovel.wallet.util.LogUtil;

/**
 *
 * ポイント履歴
 */
public class PointHistDao {
    /* データベースのテーブル名 */
    public static final String TABLE_NAME = "PointHist";
    /** カラム：ポイント発生日 */
    private static final String COLUMN_POINT_HPN_DATE = "pointHpnDate";
    /** カラム：ポイント処理名 */
    private static final String COLUMN_POINT_PROC_NAME = "pointProcName";
    /** カラム：ポイント数 */
    private static final String COLUMN_POINT = "point";
    /** カラム：ポイント獲得予定日 */
    private static final String COLUMN_POINT_OBTN_DATE = "pointObtnExpctDate";
    /** カラム：ポイント種別 */
    private static final String COLUMN_POINT_TYPE = "pointType";
    /** カラム：商品 */
    private static final String COLUMN_COMMODITY = "commodity";
    /** データベースカラムの事前定義 */
    private static final String[] COLUMNS = {
            COLUMN_POINT_HPN_DATE,
            COLUMN_POINT_PROC_NAME,
            COLUMN_POINT,
            COLUMN_POINT_OBTN_DATE,
            COLUMN_POINT_TYPE,
            COLUMN_COMMODITY
    };
    private DbManager mDbManager;
    public PointHistDao(DbManager dbManager) {
        mDbManager = dbManager;
    }
    /**
     * ポイント履歴一覧取得
     *
     * @return ポイント履歴リスト
     */
    public List<PointHistInfo> getPointHistList() {
        List<PointHistInfo> pointHistList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // The positions 0 to 5 read below match the order of COLUMNS, so reordering that array
            // means changing every getter index in the loop too.
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PointHistInfo pointInfo = PointHistInfo.newInstance();
                    pointInfo.setPointHpnDate(cursor.getString(0));
                    pointInfo.setPointProcName(cursor.getString(1));
                    // Only the point count is read as an int; the other five columns are read as
                    // strings.
                    pointInfo.setPointNumValue(cursor.getInt(2));
                    pointInfo.setPointObtnExpctDate(cursor.getString(3));
                    pointInfo.setPointType(cursor.getString(4));
                    pointInfo.setCommodity(cursor.getString(5));
                    pointHistList.add(pointInfo);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Closed in finally so the cursor is released even when mapping a row throws partway
            // through.
            if (cursor != null) {
                cursor.close();
            }
        }
        return pointHistList;
    }

    /**
     * ポイント履歴を全件削除して保存し直す
     *
     * @param entityList DBに保存する情報
     */
    public void refreshPointHistInfo(List<PointHistEntity> entityList) {
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            // The delete and all inserts run in this one transaction, so if any insert fails or
            // throws, endTransaction rolls back the delete as well and the earlier history stays
            // intact.
            db.beginTransaction();
            db.delete(TABLE_NAME, null, null);
            if (entityList != null && entityList.size() > 0) {
                // Entityからcontentvaluesを作成
                boolean isfail = false;
                for (PointHistEntity entity : entityList) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_POINT_HPN_DATE, entity.getPointHpnDate());
                    values.put(COLUMN_POINT_PROC_NAME, entity.getPointProcName());
                    values.put(COLUMN_POINT, entity.getPoint());
                    values.put(COLUMN_POINT_OBTN_DATE, entity.getPointObtnExpctDate());
                    values.put(COLUMN_POINT_TYPE, entity.getPointType());
                    values.put(COLUMN_COMMODITY, entity.getCommodity());

                    // insert returns -1 when the row cannot be written; breaking then leaves the
                    // transaction unmarked, so nothing from this call is committed.
                    long errorCode =  db.insert(TABLE_NAME, null, values);
                    if (errorCode == -1) {
                        isfail = true;
                        break;
                    }
                }
                if (!isfail) {
                    db.setTransactionSuccessful();
                }
            } else {
                // With a null or empty list the delete still commits, so the table ends up empty
                // rather than keeping the old history.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * ポイント履歴を全件削除する。
     *
     */
    public void delete() {
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            String whereClause = null;
            String whereArgs[] = null;
            // A null where clause and null args remove every row; the returned count is not used.
            db.delete(TABLE_NAME, whereClause, whereArgs);
            // Marking success before endTransaction in finally is what commits the delete; if the
            // delete throws, this line is skipped and the rows stay.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
