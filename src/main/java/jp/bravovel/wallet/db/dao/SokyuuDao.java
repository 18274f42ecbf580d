/*
 * Stores and reads rows of the Sokyuu table, one row per item within a numbered space, holding its
 * text, link, image, border, background and font colour parts, permeability, priority and a closed
 * flag with a closed date. The save methods insert a whole list in one transaction and mark closed
 * IDs by looking them up in a map or list shaped like what getClosedInfoList and getClosedIdList
 * return. Close updates set the flag later by ID. Readers pick the row to show for a space by
 * ascending priority, either directly in SQL or by filtering every row through Sokyuu's own
 * checks.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.Sokyuu;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;

/**
 * Sokyuu表アクセス用DAOクラスです。
 */
public class SokyuuDao {

    // Sokyuu表
    public static final String TABLE_NAME = "Sokyuu";

    /**
     * Column names used by the ContentValues-based insert, update, query and delete calls; the two
     * raw SELECT statements spell the same names as literals, so a renamed column must be changed
     * in both places.
     */
    private static final String COLUMN_SPACE_NO            = "spaceNo";
    private static final String COLUMN_PRIORITY            = "priority";
    private static final String COLUMN_SOKYUU_ID           = "SokyuuId";
    private static final String COLUMN_SOKYUU_TEXT         = "sokyuuText";
    private static final String COLUMN_SOKYUU_OUT_URL      = "sokyuuOutUrl";
    private static final String COLUMN_ERASABLE_FLG        = "erasableFlg";
    private static final String COLUMN_CLOSE_DATE          = "closeDate";
    private static final String COLUMN_TARGETING_FLG       = "TargetingFlg";
    private static final String COLUMN_BRIGHTNESS_BORDER_RED   = "brightnessBorderRed";
    private static final String COLUMN_BRIGHTNESS_BORDER_GREEN = "brightnessBorderGreen";
    private static final String COLUMN_BRIGHTNESS_BORDER_BLUE  = "brightnessBorderBlue";
    private static final String COLUMN_BRIGHTNESS_BG_RED       = "brightnessBgRed";
    private static final String COLUMN_BRIGHTNESS_BG_GREEN     = "brightnessBgGreen";
    private static final String COLUMN_BRIGHTNESS_BG_BLUE      = "brightnessBgBlue";
    private static final String COLUMN_BRIGHTNESS_FONT_RED     = "brightnessFontRed";
    private static final String COLUMN_BRIGHTNESS_FONT_GREEN   = "brightnessFontGreen";
    private static final String COLUMN_BRIGHTNESS_FONT_BLUE    = "brightnessFontBlue";
    private static final String COLUMN_PERMEABILITY        = "permeability";
    private static final String COLUMN_UPDATE_DATE         = "UpdateDate";
    private static final String COLUMN_CLOSED_FLG          = "closedFlg";
    private static final String COLUMN_SOKYUU_IMAGE        = "sokyuuImg";
    private static final String COLUMN_REDISPLAY_DAYS      = "redisplayDays";
    private static final String COLUMN_CLOSED_DATE         = "closedDate";

    /**
     * Supplies a readable or writable database on each call; the DAO keeps no database or cursor
     * open between calls.
     */
    private DbManager mDbManager;

    public SokyuuDao(DbManager dbManager) {
        mDbManager = dbManager;
    }

    /**
     * spaceNoに紐づく表示するべき急浮上情報を取得し返却する。
     * 配置キーに対応した急浮上のうち、closeしていないものを表示順に並び替えて、一番上のものを取得する
     *
     * @param spaceNo spaceNo
     * @return 表示すべき急浮上のSokyuuData。
     */
    public Sokyuu getSokyuuToBeDisplayed(String spaceNo) {
        // Created before the query so the method returns this instance, left unfilled, when no row
        // matches or the query throws.
        Sokyuu info = Sokyuu.newInstance();
        Cursor c = null;

        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();

            // Only open rows (closedFlg 0) of the space are considered, and LIMIT 1 after ORDER BY
            // priority ASC keeps the one with the smallest priority value; for priorities 3, 1 and
            // 2 the row with 1 is returned.
            final String sql = "SELECT spaceNo, SokyuuId, sokyuuText, sokyuuOutUrl, erasableFlg, closeDate, TargetingFlg,brightnessBorderRed, brightnessBorderGreen, brightnessBorderBlue, brightnessBgRed,brightnessBgGreen, brightnessBgBlue, brightnessFontRed, brightnessFontGreen, brightnessFontBlue,permeability, UpdateDate, priority, closedFlg, sokyuuImg, redisplayDays, closedDate FROM Sokyuu s WHERE s.spaceNo = ? AND s.closedFlg = 0 ORDER BY s.priority ASC LIMIT 1;";

            c = db.rawQuery(sql, new String[]{spaceNo});
            if (c != null && c.getCount() > 0) {
                // Indexes below follow the SELECT list order; index 17 (UpdateDate) is selected
                // but not copied, so 18 is priority, and reordering the SELECT list would shift
                // every later index.
                c.moveToFirst();
                info.setSpaceNo(c.getInt(0)); // spaceNoカラム
                info.setSokyuuId(c.getString(1)); // SokyuuIdカラム
                info.setSokyuuText(c.getString(2)); // sokyuuTextカラム
                info.setSokyuuOutUrl(c.getString(3)); // sokyuuOutUrlカラム
                info.setErasableFlg(c.getInt(4)); // erasableFlgカラム
                info.setCloseDate(c.getString(5)); // closeDateカラム
                info.setTargetingFlg(c.getInt(6)); // TargetingFlgカラム
                info.setBrightnessBorderRed(c.getInt(7)); // brightnessBorderRedカラム
                info.setBrightnessBorderGreen(c.getInt(8)); // brightnessBorderGreenカラム
                info.setBrightnessBorderBlue(c.getInt(9)); // brightnessBorderBlueカラム
                info.setBrightnessBgRed(c.getInt(10)); // brightnessBgRedカラム
                info.setBrightnessBgGreen(c.getInt(11)); // brightnessBgGreenカラム
                info.setBrightnessBgBlue(c.getInt(12)); // brightnessBgBlueカラム
                info.setBrightnessFontRed(c.getInt(13)); // brightnessFontRedカラム
                info.setBrightnessFontGreen(c.getInt(14)); // brightnessFontGreenカラム
                info.setBrightnessFontBlue(c.getInt(15)); // brightnessFontBlueカラム
                info.setPermeability(c.getInt(16)); // permeabilityカラム
                info.setPriority(c.getInt(18)); // priorityカラム
                info.setClosedFlg(c.getInt(19)); // ClosedFlgカラム
                info.setSokyuuImg(c.getString(20)); //sokyuuImgカラム
                info.setRedisplayDays(c.getInt(21)); //redisplayDaysカラム
                info.setClosedDate(c.getString(22)); //closedDateカラム
            }
        } catch (Exception e) {
            // Errors are only logged, so a failed read looks the same as a space with no open row.
            LogUtil.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }

    /**
     * spaceNoに紐づく表示するべき急浮上情報を取得し返却する(Topページ)。
     * 配置キーに対応した急浮上を表示順に並び替えて、表示条件を満たす最初のものを取得する
     *
     * @param spaceNo spaceNo
     * @return 表示すべき急浮上のSokyuuData。なければnull。
     */
    public Sokyuu getSokyuuToBeDisplayedForTop(String spaceNo) {

        Cursor cursor = null;

        try {
            List<Sokyuu> sokyuuList = new ArrayList<>();
            SQLiteDatabase db = mDbManager.getReadableDatabase();

            // Unlike the method above, closed rows are not excluded and there is no LIMIT; every
            // row of the space is loaded in ascending priority order (the SQLite default for ORDER
            // BY), and the choice is left to the Sokyuu checks below.
            final String sql = "SELECT spaceNo, SokyuuId, sokyuuText, sokyuuOutUrl, erasableFlg, closeDate, TargetingFlg,brightnessBorderRed, brightnessBorderGreen, brightnessBorderBlue, brightnessBgRed,brightnessBgGreen, brightnessBgBlue, brightnessFontRed, brightnessFontGreen, brightnessFontBlue,permeability, UpdateDate, priority, closedFlg, sokyuuImg, redisplayDays, closedDate FROM Sokyuu s WHERE s.spaceNo = ? ORDER BY s.priority;";
            LogUtil.d("sql_" + sql);
            cursor = db.rawQuery(sql, new String[]{spaceNo});

            if (cursor != null && cursor.getCount() > 0) {
                // A fresh cursor sits before the first row, so moveToNext visits each row starting
                // from the first.
                while (cursor.moveToNext()) {
                    Sokyuu sokyuu = Sokyuu.newInstance();
                    sokyuu.setSpaceNo(cursor.getInt(0)); // spaceNoカラム
                    sokyuu.setSokyuuId(cursor.getString(1)); // SokyuuIdカラム
                    sokyuu.setSokyuuText(cursor.getString(2)); // sokyuuTextカラム
                    sokyuu.setSokyuuOutUrl(cursor.getString(3)); // sokyuuOutUrlカラム
                    sokyuu.setErasableFlg(cursor.getInt(4)); // erasableFlgカラム
                    sokyuu.setCloseDate(cursor.getString(5)); // closeDateカラム
                    sokyuu.setTargetingFlg(cursor.getInt(6)); // TargetingFlgカラム
                    sokyuu.setBrightnessBorderRed(cursor.getInt(7)); // brightnessBorderRedカラム
                    sokyuu.setBrightnessBorderGreen(cursor.getInt(8)); // brightnessBorderGreenカラム
                    sokyuu.setBrightnessBorderBlue(cursor.getInt(9)); // brightnessBorderBlueカラム
                    sokyuu.setBrightnessBgRed(cursor.getInt(10)); // brightnessBgRedカラム
                    sokyuu.setBrightnessBgGreen(cursor.getInt(11)); // brightnessBgGreenカラム
                    sokyuu.setBrightnessBgBlue(cursor.getInt(12)); // brightnessBgBlueカラム
                    sokyuu.setBrightnessFontRed(cursor.getInt(13)); // brightnessFontRedカラム
                    sokyuu.setBrightnessFontGreen(cursor.getInt(14)); // brightnessFontGreenカラム
                    sokyuu.setBrightnessFontBlue(cursor.getInt(15)); // brightnessFontBlueカラム
                    sokyuu.setPermeability(cursor.getInt(16)); // permeabilityカラム
                    sokyuu.setPriority(cursor.getInt(18)); // priorityカラム
                    sokyuu.setClosedFlg(cursor.getInt(19)); // ClosedFlgカラム
                    sokyuu.setSokyuuImg(cursor.getString(20)); //sokyuuImgカラム
                    sokyuu.setRedisplayDays(cursor.getInt(21)); //redisplayDaysカラム
                    sokyuu.setClosedDate(cursor.getString(22)); //ClosedDateカラム
                    sokyuuList.add(sokyuu);
                }
            }
            // Returns the first item, in priority order, for which both needToShowSokyuu and
            // shouldShowSokyuu are true; the finally block still closes the cursor on this early
            // return.
            for (Sokyuu sokyuu : sokyuuList) {
                if (sokyuu.needToShowSokyuu() && sokyuu.shouldShowSokyuu()) {
                    return sokyuu;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null covers three cases: no rows for the space, no row passing both checks, or an
        // exception that was logged.
        return null;
    }

    /**
     * closed情報一覧を取得する。
     *
     * @param spaceNo spaceNo
     * @return closeされた急浮上のIDとclosedDateの一覧
     */
    public Map<String, String> getClosedInfoList(int spaceNo) {
        Map<String, String> closedList = new HashMap<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // Both values are bound as arguments; the second, "1", keeps closed rows only.
            final String strWhere = COLUMN_SPACE_NO + "=? and " + COLUMN_CLOSED_FLG + "=?";
            // Rows come back sorted by UpdateDate ascending, so when one SokyuuId appears in
            // several closed rows the put below keeps the closedDate of the last-updated row: rows
            // (A, d1) then (A, d2) leave A mapped to d2.
            c = db.query(TABLE_NAME, new String[]{COLUMN_SOKYUU_ID, COLUMN_CLOSED_DATE}, strWhere,
                    new String[]{String.valueOf(spaceNo), "1"}, null, null, COLUMN_UPDATE_DATE);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    closedList.put(c.getString(0), c.getString(1)); // SokyuuIdカラム, closedDate
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // After a logged exception the map holds whatever was read before it, possibly nothing.
        return closedList;
    }

    /**
     * closeされた急浮上のID一覧を取得する。
     *
     * @param spaceNo spaceNo
     * @return closeされた急浮上のID一覧
     */
    public List<String> getClosedIdList(int spaceNo) {
        Cursor c = null;
        List<String> closedList = new ArrayList<>();
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            final String strWhere = COLUMN_SPACE_NO + "=? and " + COLUMN_CLOSED_FLG + "=?";
            // Same filter and order as getClosedInfoList but only the ID is read; the list is not
            // deduplicated, so an ID closed in several rows appears once per row.
            c = db.query(TABLE_NAME, new String[]{COLUMN_SOKYUU_ID}, strWhere,
                    new String[]{String.valueOf(spaceNo), "1"}, null, null, COLUMN_UPDATE_DATE);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    closedList.add(c.getString(0)); // SokyuuIdカラム
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return closedList;
    }

    /**
     * 急浮上一覧をclosed情報付きでDBに保存する。
     *
     * @param sokyuuList
     * @param closedInfo
     * @return 最後に挿入した行ID、失敗なら-1
     */
    public long saveSokyuuListWithClosedInfo(List<Sokyuu> sokyuuList, Map<String, String> closedInfo) {
        // Stays -1 for an empty list, since no insert runs; otherwise it ends as the result of the
        // last insert only, so an earlier insert returning -1 is not reflected.
        long rtn = -1;

        SQLiteDatabase db = null;

        try {
            db = mDbManager.getWritableDatabase();
            // All inserts share one transaction: if any step throws, setTransactionSuccessful is
            // never reached and endTransaction rolls back every row inserted in this call.
            db.beginTransaction();
            for (Sokyuu sokyuu : sokyuuList) {
                final ContentValues values = createDefaultContentValues(sokyuu);
                final String sokyuuId = sokyuu.getSokyuuId();
                // createDefaultContentValues leaves closedFlg and closedDate unset, so each row
                // starts open and is marked closed only if its ID is a key in closedInfo.
                values.put(COLUMN_CLOSED_FLG, 0);
                // Empty or null IDs are never matched. A null closedInfo throws here for a
                // non-empty ID, which rolls the whole batch back and returns -1.
                if (!TextUtils.isEmpty(sokyuuId) && closedInfo.containsKey(sokyuuId)) {
                    values.put(COLUMN_CLOSED_FLG, 1);
                    // A key mapped to null still marks the row closed but leaves closedDate out of
                    // the values.
                    if (closedInfo.get(sokyuuId) != null) {
                        values.put(COLUMN_CLOSED_DATE, closedInfo.get(sokyuuId));
                    }
                }
                LogUtil.d("save sokyuu text=" + sokyuu.getSokyuuText() + ", closedFlg=" + sokyuu.getClosedFlg());
                // Rows are appended; this method removes nothing, so rows already stored for the
                // same space stay beside the new ones unless delete has removed them.
                rtn = db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
            rtn = -1;
        } finally {
            if (db != null) {
                // Commits only if setTransactionSuccessful ran; the null check covers
                // getWritableDatabase throwing before db is set.
                db.endTransaction();
            }
        }
        return rtn;
    }

    /**
     * 急浮上一覧をDBに保存する。
     *
     * @param sokyuuList
     * @param closedInfo
     * @return 最後に挿入した行ID、失敗なら-1
     */
    public long saveSokyuuList(List<Sokyuu> sokyuuList, List<String> closedInfo) {
        // Same return rule as saveSokyuuListWithClosedInfo: -1 for an empty list or any exception,
        // otherwise the last insert's result.
        long rtn = -1;

        SQLiteDatabase db = null;

        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            for (Sokyuu sokyuu : sokyuuList) {
                final ContentValues values = createDefaultContentValues(sokyuu);
                final String sokyuuId = sokyuu.getSokyuuId();
                values.put(COLUMN_CLOSED_FLG, 0);
                // Matching is by exact string in the list; a matched row gets closedFlg 1 but no
                // closedDate, since the list carries only IDs.
                if (!TextUtils.isEmpty(sokyuuId) && closedInfo.contains(sokyuuId)) {
                    values.put(COLUMN_CLOSED_FLG, 1);
                }
                LogUtil.d("save sokyuu text=" + sokyuu.getSokyuuText() + ", closedFlg=" + sokyuu.getClosedFlg());
                rtn = db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
            rtn = -1;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rtn;
    }

    /**
     * 急浮上マスタデータの値をデフォルトContentValuesに設定して戻す。
     */
    private ContentValues createDefaultContentValues(Sokyuu sokyuuData) {
        // Values shared by both save methods; the closed columns are left for the caller to add.
        final ContentValues values = new ContentValues();

        values.put(COLUMN_SPACE_NO, sokyuuData.getSpaceNo());
        values.put(COLUMN_PRIORITY, sokyuuData.getPriority());
        values.put(COLUMN_SOKYUU_ID, sokyuuData.getSokyuuId());
        values.put(COLUMN_SOKYUU_TEXT, sokyuuData.getSokyuuText());
        values.put(COLUMN_SOKYUU_OUT_URL, sokyuuData.getSokyuuOutUrl());
        values.put(COLUMN_ERASABLE_FLG, sokyuuData.getErasableFlg());
        values.put(COLUMN_CLOSE_DATE, sokyuuData.getCloseDate());
        values.put(COLUMN_TARGETING_FLG, sokyuuData.getTargetingFlg());
        values.put(COLUMN_BRIGHTNESS_BORDER_RED, sokyuuData.getBrightnessBorderRed());
        values.put(COLUMN_BRIGHTNESS_BORDER_GREEN, sokyuuData.getBrightnessBorderGreen());
        values.put(COLUMN_BRIGHTNESS_BORDER_BLUE, sokyuuData.getBrightnessBorderBlue());
        values.put(COLUMN_BRIGHTNESS_BG_RED, sokyuuData.getBrightnessBgRed());
        values.put(COLUMN_BRIGHTNESS_BG_GREEN, sokyuuData.getBrightnessBgGreen());
        values.put(COLUMN_BRIGHTNESS_BG_BLUE, sokyuuData.getBrightnessBgBlue());
        values.put(COLUMN_BRIGHTNESS_FONT_RED, sokyuuData.getBrightnessFontRed());
        values.put(COLUMN_BRIGHTNESS_FONT_GREEN, sokyuuData.getBrightnessFontGreen());
        values.put(COLUMN_BRIGHTNESS_FONT_BLUE, sokyuuData.getBrightnessFontBlue());
        values.put(COLUMN_PERMEABILITY, sokyuuData.getPermeability());
        values.put(COLUMN_REDISPLAY_DAYS, sokyuuData.getRedisplayDays());
        values.put(COLUMN_SOKYUU_IMAGE, sokyuuData.getSokyuuImg());
        // UpdateDate is stamped at save time from DateUtil.getNowSecond rather than taken from the
        // Sokyuu object; the closed-list queries order by this column.
        values.put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond());
        return values;
    }

    /**
     * 急浮上が閉じられた状態にする
     */
    public int update(String sokyuuId) {
        // Holds the number of rows changed, or stays -1 if an exception was logged.
        int rtn = -1;
        SQLiteDatabase db = null;
        try {
            final ContentValues values = new ContentValues();
            values.put(COLUMN_CLOSED_FLG, 1);
            // The WHERE matches SokyuuId alone, so every row with that ID in any space is marked
            // closed, and closedDate is left as it was.
            final String strWhere = COLUMN_SOKYUU_ID + "=?";
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            rtn = db.update(TABLE_NAME, values, strWhere, new String[]{sokyuuId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rtn;
    }

    /**
     * 急浮上が閉じられた状態にする
     */
    public int updateSokyuuForClose(Sokyuu sokyuu) {
        int rtn = -1;
        SQLiteDatabase db = null;
        try {
            final ContentValues values = new ContentValues();
            // closedDate is copied from the object as it is, so a null there writes NULL to the
            // column; as in update, rows with this ID in every space are changed.
            values.put(COLUMN_CLOSED_DATE, sokyuu.getClosedDate());
            values.put(COLUMN_CLOSED_FLG, 1);
            final String strWhere = COLUMN_SOKYUU_ID + "=?";
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            rtn = db.update(TABLE_NAME, values, strWhere, new String[]{sokyuu.getSokyuuId()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rtn;
    }

    /**
     * 対象配置に紐づく全ての急浮上削除する
     */
    public int delete(long spaceNo) {
        // Holds the number of rows deleted, or stays -1 if an exception was logged.
        int rtn = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // spaceNo is a long concatenated into the clause rather than bound, so the clause can
            // only contain a number.
            rtn = db.delete(TABLE_NAME, COLUMN_SPACE_NO + " = " + spaceNo, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rtn;
    }

    /**
     * 全ての急浮上削除する
     */
    public void deleteAllData() {
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // A null where clause deletes every row; nothing is returned, so a failure shows only
            // in the log.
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
}
