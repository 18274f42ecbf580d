/*
 * Stores point balances as snapshot rows in one SQLite table and reads back either the earliest or
 * the latest row, ordered by UpdateDate. Each writer takes the writable database from the shared
 * DbManager and opens a transaction. It commits only after its last write succeeds; otherwise
 * endTransaction in finally rolls every step back. refreshPointInfo appends rows, first adding a
 * default seed row when no usable earliest row exists, while deleteOldPointInfo shrinks the table
 * to a copy of the latest row. All methods catch exceptions, log them through LogUtil and never
 * rethrow.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.entity.PointInfoEntity;
import jp.bravovel.wallet.enums.DataType;
import jp.bravovel.wallet.enums.PointStatus;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;

/**
 * ポイント情報を取り扱う DAO。
 */
public class PointInfoDao {
    public static final String TABLE_NAME = "PointInfo";
    private static final String COLUMN_POINT_STATUS = "pointStatus";
    private static final String COLUMN_USEABLE_CMN_POINT = "useableCmnPoint";
    private static final String COLUMN_USEABLE_AUID_POINT = "useableAuIdPoint";
    private static final String COLUMN_USEABLE_PONTA_POINT = "useablePontaPoint";
    private static final String COLUMN_USEABLE_POINT_TOTAL = "useablePointTotal";
    private static final String COLUMN_TEMP_OBTN_POINT = "tempObtnPoint";
    private static final String COLUMN_POINT_USEABLE = "pointUseable";
    private static final String COLUMN_PONTA_LINK = "pontaLink";
    private static final String COLUMN_UPDATE_DATE = "UpdateDate";
    /**
     * Projection used by getPointInfo; its order fixes the cursor indexes 0 to 8 read there, so
     * adding or reordering a column means changing those getter indexes too.
     */
    private static final String[] COLUMNS = {
            COLUMN_POINT_STATUS,
            COLUMN_USEABLE_CMN_POINT,
            COLUMN_USEABLE_AUID_POINT,
            COLUMN_USEABLE_PONTA_POINT,
            COLUMN_USEABLE_POINT_TOTAL,
            COLUMN_TEMP_OBTN_POINT,
            COLUMN_POINT_USEABLE,
            COLUMN_PONTA_LINK,
            COLUMN_UPDATE_DATE
    };

    /**
     * コンストラクタ。
     * @param dbManager DbManager
     */
    public PointInfoDao(DbManager dbManager) {
        mDbManager = dbManager;
    }

    /**
     * Source of both readable and writable database handles; each method asks for one per call and
     * no handle is kept here.
     */
    private DbManager mDbManager;

    /**
     * ポイント状態取得。(最新データ or 旧データ)
     *
     * @param type {@link DataType}
     * @return 取得したポイント状態。
     */
    public PointInfoEntity getPointInfo(DataType type) {
        Cursor c = null;
        PointInfoEntity entity = null;
        try {
            // No selection, so every row is read, sorted ascending by UpdateDate; with stored
            // dates 100, 200 and 300, OLD picks the 100 row and NEW picks the 300 row.
            c = mDbManager.getReadableDatabase().query(
                    TABLE_NAME
                    , COLUMNS
                    , null
                    , null
                    , null,
                    null
                    , COLUMN_UPDATE_DATE);

            // An empty table or a null cursor leaves entity null, which callers in this class
            // treat as "no data".
            if (c != null && c.getCount() > 0) {
                if (type == DataType.OLD) {
                    c.moveToFirst();
                } else {
                    c.moveToLast();
                }
                //モデルに値をセット
                entity = new PointInfoEntity();
                entity.setPointStatus(c.getInt(0));
                entity.setUseableCmnPoint(c.getLong(1));
                entity.setUseableAuIdPoint(c.getLong(2));
                entity.setUseablePontaPoint(c.getLong(3));
                entity.setUseablePointTotal(c.getLong(4));
                entity.setTempObtnPoint(c.getLong(5));
                entity.setPointUseable(c.getInt(6));
                entity.setPontaLinkStatus(c.getString(7));
                entity.setUpdateDate(c.getLong(8));
            }
        } catch (Exception e) {
            // A failure before the entity is built returns null, but a failure inside the getters
            // returns the partly filled entity.
            LogUtil.e(e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return entity;
    }

    /**
     * ポイント状態入れ替え
     *
     * @param pointInfo ポイント状態
     */
    public void refreshPointInfo(PointInfoEntity pointInfo) {
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();

            // The earliest row decides whether a seed row is needed; it is read before the
            // transaction opens.
            PointInfoEntity oldPointInfo = getPointInfo(DataType.OLD);
            db.beginTransaction();

            //Insertできるか
            long insertId = 0;
            // A seed row is added when the table is empty or the earliest stored UpdateDate equals
            // -1; it holds a default PointInfoEntity whose update date 0 is passed through
            // DateUtil.getNowSecond.
            if (oldPointInfo == null || oldPointInfo.getUpdateDate() == -1) {
                oldPointInfo = new PointInfoEntity();
                oldPointInfo.setUpdateDate(0);
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_POINT_STATUS, oldPointInfo.getPointStatus());
                contentValues.put(COLUMN_USEABLE_CMN_POINT, oldPointInfo.getUseableCmnPoint());
                contentValues.put(COLUMN_USEABLE_AUID_POINT, oldPointInfo.getUseableAuIdPoint());
                contentValues.put(COLUMN_USEABLE_PONTA_POINT, oldPointInfo.getUseablePontaPoint());
                contentValues.put(COLUMN_USEABLE_POINT_TOTAL, oldPointInfo.getUseablePointTotal());
                contentValues.put(COLUMN_TEMP_OBTN_POINT, oldPointInfo.getTempObtnPoint());
                contentValues.put(COLUMN_POINT_USEABLE, oldPointInfo.getPointUseable());
                contentValues.put(COLUMN_PONTA_LINK, oldPointInfo.getPontaLinkStatus());
                contentValues.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(oldPointInfo.getUpdateDate()));
                insertId = db.insert(TABLE_NAME, null, contentValues);
            }
            // insertId starts at 0, so the caller's row is still written when no seed was needed;
            // a failed seed insert returns -1, skips the caller's row and leaves the transaction
            // uncommitted.
            if (insertId > -1) {
                // The caller's entity is modified: its update date becomes -1 before the copy, and
                // the stored UpdateDate is whatever DateUtil.getNowSecond(-1) returns.
                pointInfo.setUpdateDate(-1);
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_POINT_STATUS, pointInfo.getPointStatus());
                contentValues.put(COLUMN_USEABLE_CMN_POINT, pointInfo.getUseableCmnPoint());
                contentValues.put(COLUMN_USEABLE_AUID_POINT, pointInfo.getUseableAuIdPoint());
                contentValues.put(COLUMN_USEABLE_PONTA_POINT, pointInfo.getUseablePontaPoint());
                contentValues.put(COLUMN_USEABLE_POINT_TOTAL, pointInfo.getUseablePointTotal());
                contentValues.put(COLUMN_TEMP_OBTN_POINT, pointInfo.getTempObtnPoint());
                contentValues.put(COLUMN_POINT_USEABLE, pointInfo.getPointUseable());
                contentValues.put(COLUMN_PONTA_LINK, pointInfo.getPontaLinkStatus());
                contentValues.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(pointInfo.getUpdateDate()));
                insertId = db.insert(TABLE_NAME, null, contentValues);
                // Commit only when the caller's row was inserted, so a failure also drops the
                // seed. Example: on an empty table one call leaves 2 rows, and a second call that
                // finds a usable earliest row leaves 3. Rows keep piling up until
                // deleteOldPointInfo or delete runs.
                if (insertId > -1) {
                    db.setTransactionSuccessful();
                }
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
     * ポイント情報更新。</br>
     * 全データを削除し、初期値のデータを作成する。
     */
    public void refreshPointInfoWithNullData() {
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // Delete and insert share one transaction; if the insert returns -1 the delete is
            // rolled back and the earlier rows stay.
            db.delete(TABLE_NAME, null, null);

            // Column values come from the entity's no-argument constructor defaults, including the
            // date passed to DateUtil.getNowSecond.
            PointInfoEntity pointInfo = new PointInfoEntity();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_POINT_STATUS, pointInfo.getPointStatus());
            contentValues.put(COLUMN_USEABLE_CMN_POINT, pointInfo.getUseableCmnPoint());
            contentValues.put(COLUMN_USEABLE_AUID_POINT, pointInfo.getUseableAuIdPoint());
            contentValues.put(COLUMN_USEABLE_PONTA_POINT, pointInfo.getUseablePontaPoint());
            contentValues.put(COLUMN_USEABLE_POINT_TOTAL, pointInfo.getUseablePointTotal());
            contentValues.put(COLUMN_TEMP_OBTN_POINT, pointInfo.getTempObtnPoint());
            contentValues.put(COLUMN_POINT_USEABLE, pointInfo.getPointUseable());
            contentValues.put(COLUMN_PONTA_LINK, pointInfo.getPontaLinkStatus());
            contentValues.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(pointInfo.getUpdateDate()));
            long insertId = db.insert(TABLE_NAME, null, contentValues);
            if (insertId > -1) {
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
     * ポイント状態更新</br>
     * 存在する場合は、ステータスを更新。</br>
     * 存在しない場合は、空で作成。ステータスは更新</br>
     *
     * @param status ステータス
     */
    public void updateStatusIfExistsElseInsert(PointStatus status) {
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            // The latest row is only used to choose between update and insert; its values are not
            // copied.
            PointInfoEntity pointInfo = getPointInfo(DataType.NEW);

            db.beginTransaction();
            long insertId = 0;
            ContentValues pointInfoContentValues = new ContentValues();
            // A null status throws here, after the transaction has begun; the exception is logged
            // and nothing is written.
            pointInfoContentValues.put(COLUMN_POINT_STATUS, status.getStatus());
            int affectedRows;
            if (pointInfo != null) {
                // With no where clause the status is written to every row, not only the latest.
                // The row count is never negative, so the commit always follows.
                affectedRows = db.update(TABLE_NAME, pointInfoContentValues, null, null);
                insertId = affectedRows;
            } else {
                // When the table is empty, a single row is inserted with default values for every
                // column except the given status.
                PointInfoEntity emptyPointInfo = new PointInfoEntity();
                pointInfoContentValues.put(COLUMN_USEABLE_CMN_POINT, emptyPointInfo.getUseableCmnPoint());
                pointInfoContentValues.put(COLUMN_USEABLE_AUID_POINT, emptyPointInfo.getUseableAuIdPoint());
                pointInfoContentValues.put(COLUMN_USEABLE_PONTA_POINT, emptyPointInfo.getUseablePontaPoint());
                pointInfoContentValues.put(COLUMN_USEABLE_POINT_TOTAL, emptyPointInfo.getUseablePointTotal());
                pointInfoContentValues.put(COLUMN_TEMP_OBTN_POINT, emptyPointInfo.getTempObtnPoint());
                pointInfoContentValues.put(COLUMN_POINT_USEABLE, emptyPointInfo.getPointUseable());
                pointInfoContentValues.put(COLUMN_PONTA_LINK, emptyPointInfo.getPontaLinkStatus());
                pointInfoContentValues.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(emptyPointInfo.getUpdateDate()));
                insertId = db.insert(TABLE_NAME, null, pointInfoContentValues);
            }
            if (insertId > -1) {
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
     * ポイント情報を削除する。
     */
    public void delete() {
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // Removes every row; the commit below runs unless this call throws.
            db.delete(TABLE_NAME, null, null);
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
     * 最初のエントリを削除します
     *
     * @return 削除結果
     */
    public boolean deleteOldPointInfo() {
        boolean deleteResult = false;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            // The latest row is the one kept; if the table is empty it is null and nothing
            // changes.
            PointInfoEntity lastEntity = getPointInfo(DataType.NEW);
            db.beginTransaction();
            // テーブルのデータをひとまず全て削除する。
            if (lastEntity != null) {
                // All rows are deleted and the latest is inserted again. Example: rows dated 100,
                // 200 and 300 become a single row with the 300 row's values. Its UpdateDate is
                // DateUtil.getNowSecond applied to the stored 300, not necessarily 300 itself.
                db.delete(TABLE_NAME, null, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_POINT_STATUS, lastEntity.getPointStatus());
                contentValues.put(COLUMN_USEABLE_CMN_POINT, lastEntity.getUseableCmnPoint());
                contentValues.put(COLUMN_USEABLE_AUID_POINT, lastEntity.getUseableAuIdPoint());
                contentValues.put(COLUMN_USEABLE_PONTA_POINT, lastEntity.getUseablePontaPoint());
                contentValues.put(COLUMN_USEABLE_POINT_TOTAL, lastEntity.getUseablePointTotal());
                contentValues.put(COLUMN_TEMP_OBTN_POINT, lastEntity.getTempObtnPoint());
                contentValues.put(COLUMN_POINT_USEABLE, lastEntity.getPointUseable());
                contentValues.put(COLUMN_PONTA_LINK, lastEntity.getPontaLinkStatus());
                contentValues.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(lastEntity.getUpdateDate()));
                // If the reinsertion fails, the transaction is left uncommitted, so the delete is
                // rolled back and every row remains.
                if (db.insert(TABLE_NAME, null, contentValues) > -1) {
                    db.setTransactionSuccessful();
                    deleteResult = true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        // True only when the delete and the reinsertion were both committed; false for an empty
        // table, an insert failure or an exception.
        return deleteResult;
    }
}
