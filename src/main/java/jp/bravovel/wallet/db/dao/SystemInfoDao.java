/*
 * Reads and writes key/value settings held in the SystemInfo table, where each row has an InfoKey,
 * an InfoSequence and an InfoValue. Lookups, updates and the clear get their handle from the
 * DbManager given at construction. The existence and version checks and getPushSettingsData
 * instead work on a SQLiteDatabase the caller passes in. Two of those checks read a version from a
 * table named system_info, and one looks SystemInfo up in sqlite_master. Exceptions are logged,
 * and the methods fall back to an empty string, an unfilled entity, -1 or false.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.entity.SystemInfoEntity;
import jp.bravovel.wallet.util.LogUtil;

/**
 * システム情報テーブルDAOクラス
 */
public class SystemInfoDao {

    /**
     * テーブル名
     */
    public static final String TABLE_NAME = "SystemInfo";

    /**
     * システム情報テーブルキー
     */
    private static final String COLUMN_INFO_KEY = "InfoKey";

    /**
     * システム情報テーブルシーケンスID
     */
    private static final String COLUMN_INFO_SEQUENCE = "InfoSequence";

    /**
     * システム情報テーブル値
     */
    private static final String COLUMN_INFO_VALUE = "InfoValue";

    // カラム名
    private static final String[] COLUMNS = {
            COLUMN_INFO_KEY,
            COLUMN_INFO_SEQUENCE,
            COLUMN_INFO_VALUE
    };

    private DbManager mDbManager;

    public SystemInfoDao(DbManager dbManager) {
        this.mDbManager = dbManager;
    }

    /**
     * Returns the InfoValue of the first row whose InfoKey equals paramName, using the caller's
     * database rather than mDbManager. The result is an empty string when no row matches or the
     * query throws.
     */
    public String getPushSettingsData(SQLiteDatabase db, String paramName) {
        Cursor cursor = null;
        String infoValue = "";

        try {
            cursor = db.rawQuery(
                    "select InfoValue " +
                            "  from SystemInfo " +
                            " where InfoKey = ?",
                    new String[]{ paramName });

            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                infoValue = cursor.getString(0);
            }
        } catch(Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return infoValue;
    }

    /**
     * システム情報を取得
     *
     * @param infoKey : key
     * @return info value
     */
    public String getSystemInfo(String infoKey) {

        String res;
        try {
            SystemInfoEntity entity = findByInfoKey(infoKey);
            // findByInfoKey as shown never returns null, so an absent key yields whatever an
            // unfilled entity holds. The empty string here covers only a null entity, and the
            // catch returns it when the lookup throws.
            res = entity != null ? entity.getInfoValue() : "";
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        }
        return res;
    }


    /**
     * システム情報テーブルを取得
     *
     * @param infoKey infoKey
     * @return SystemInfoEntity
     */
    public SystemInfoEntity findByInfoKey(String infoKey) {

        SQLiteDatabase db = null;
        Cursor cur = null;
        // Created before the query so the caller always gets an entity. With no matching row, or
        // on an exception, its fields are left unset by this method.
        SystemInfoEntity entity = new SystemInfoEntity();
        String[] args = new String[]{infoKey};

        // WHERE句
        String where = "infokey=?";

        try {
            db = mDbManager.getReadableDatabase();

            // SQLite column names are case-insensitive, so "infokey" in the where clause matches
            // the InfoKey column.
            cur = db.query(
                    TABLE_NAME, COLUMNS,
                    where, args,
                    null, null, null);

            // Only the first matching row is read, and indexes 0 to 2 follow COLUMNS.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                entity.setInfoKey(cur.getString(0));
                entity.setInfoSequence(cur.getInt(1));
                entity.setInfoValue(cur.getString(2));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return entity;
    }

    /**
     * システム情報の値を空にする<br/>
     * 許諾バージョン、プッシュ設定、カード詳細チュートリアル、
     * プッシュ設定ダイアログ表示要否の各キーは保持する<br/>
     */
    public void clearSystemInfo() {

        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();

            // Blanks InfoValue on every row except the seven listed keys, which keep their values.
            // Rows are not deleted, so later updateSystemInfo calls on cleared keys still find a
            // row to update. This runs as a single statement without an explicit transaction.
            db.execSQL(
                    "UPDATE SystemInfo " +
                            "   SET InfoValue='' " +
                            " WHERE InfoKey!='ApprovalAgreementVersion' " +
                            "   AND InfoKey!='settingPushReceive' " +
                            "   AND InfoKey!='settingPushStyle' " +
                            "   AND InfoKey!='settingPushSound' " +
                            "   AND InfoKey!='settingPushVibration' " +
                            "   AND InfoKey!='cardDetailTutorial' " +
                            "   AND InfoKey!='NEED_DISPLAY_PUSH_SETTING_DIALOG'");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * システム情報を更新
     *
     * @param infoKey : key
     * @param infoValue : value
     * @return 更新件数
     */
    public long updateSystemInfo(String infoKey, String infoValue) {

        SQLiteDatabase db = null;
        long ret = -1;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();

            // A null key skips the update and returns -1 after ending the uncommitted transaction.
            if (infoKey != null) {
                // VALUES句
                ContentValues values = new ContentValues();
                values.put(COLUMN_INFO_KEY, infoKey);
                // InfoSequence is set to 0 on every update, whatever it held before.
                values.put(COLUMN_INFO_SEQUENCE, 0);
                values.put(COLUMN_INFO_VALUE, infoValue);

                // WHERE句
                String where = "infokey=?";
                String[] args = new String[]{infoKey};

                // update only touches existing rows. An absent key returns 0 and no row is
                // created, so a key must already exist in the table for its value to be stored
                // this way.
                ret = db.update(TABLE_NAME, values, where, args);
                // Commits only when at least one row matched. With 0 the transaction ends
                // uncommitted, and nothing was changed anyway.
                if (ret > 0) {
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
        return ret;
    }

    /**
     * 旧コアDBかの判定
     * システム情報テーブルのバージョン値が6未満なら旧DB
     * @param db　SQLiteDatabase
     * @return true 旧DBの場合　／　false 旧DBでない場合
     */
    public static boolean isCoreOldDb(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean isOk = false;

        try {
            // Reads the version column of the first row of system_info, which is a different table
            // from SystemInfo. If that table is absent the query throws, the error is logged and
            // false is returned.
            cursor = db.rawQuery("select version from system_info;", null);

            if(cursor != null && cursor.getCount() > 0) { // 1でも存在したら動作対象
                cursor.moveToFirst();
                int version = cursor.getInt(0);

                LogUtil.d("CMLAB_CURRENT_DB_VERSION:%d", version);

                //version が6未満なら移行対象
                if(version < 6) {
                    // Example: a stored version of 5 gives true, while 6 or 7 give false. An empty
                    // table also gives false.
                    isOk = true;
                }
            }
        } catch(Exception e) {
            LogUtil.e(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return isOk;
    }

    /**
     * コアDBの最終版かの判定
     * システム情報テーブルのバージョン値が
     * 6なら最終版
     * @param db　SQLiteDatabase
     * @return true バージョン値が6の場合　／　false それ以外の場合
     */
    public boolean isCoreLastDb(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean isOk = false;

        try {
            cursor = db.rawQuery("select version from system_info;", null);

            if(cursor != null && cursor.getCount() > 0) { // 1でも存在したら動作対象
                cursor.moveToFirst();
                int version = cursor.getInt(0);

                LogUtil.d("CMLAB_CURRENT_DB_VERSION:%d", version);

                // Only exactly 6 counts. Together with isCoreOldDb, versions below 6, equal to 6
                // and above 6 fall into three separate cases, and the last answers false to both
                // checks.
                if(version == 6){
                    isOk = true;
                }
            }
        } catch(Exception e) {
            LogUtil.e(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return isOk;
    }

    /**
     * プッシュ設定系レコードの存在判定.
     *
     * @param db　SQLiteDatabase
     * @return NEED_DISPLAY_PUSH_SETTING_DIALOG のレコードが存在するとtrueを返す
     */
    public static boolean isExistsPushSettingRecord(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean exists = false;

        try {
            // count(*) always yields one row, so the result rests on the count being above zero.
            // It tells whether the key row exists, not what its value is.
            cursor = db.rawQuery(
                    "select count(*) CNT " +
                            "  from SystemInfo " +
                            " where infoKey='NEED_DISPLAY_PUSH_SETTING_DIALOG'",
                    null);

            if(cursor != null && cursor.getCount() > 0) { // 1でも存在したら動作対象
                cursor.moveToFirst();
                if (cursor.getInt(0) > 0) {
                    exists = true;
                }
            }
        } catch(Exception e) {
            LogUtil.e(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * システムインフォーメーションテーブル存在チェック
     * @param db SQLiteDatabase
     * @return boolean 動作対象の場合　true / 動作対象外の場合 false
     */
    public boolean isExistsSystemInfoTable(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean isExists = false;

        try {
            // Looks the table up in sqlite_master, so this can run before any query on SystemInfo
            // that would fail if the table were absent. The name comparison is case-sensitive.
            cursor = db.rawQuery(
                    "select count(*) CNT " +
                    "  from sqlite_master " +
                    " where type='table' " +
                    "   and name='SystemInfo'",
                    null);

            if(cursor != null && cursor.getCount() > 0) { // 1でも存在したら動作対象
                cursor.moveToFirst();
                if (cursor.getInt(0) > 0) {
                    isExists = true;
                }
            }
        } catch(Exception e) {
            LogUtil.e(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return isExists;
    }
}
