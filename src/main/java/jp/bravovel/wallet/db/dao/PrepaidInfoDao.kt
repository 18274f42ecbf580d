/*
 * Reads and writes prepaid card rows through DbManager's readable and writable databases, turning
 * each row into a PrepaidInfoEntity with getEntity. Reads take the first or last row of an
 * unordered query. getPrepaidInfo(NEW) takes the last row, which updateStatusIfExistsElseInsert
 * and deleteOldPrepaidInfo treat as the current one, while refreshPrepaidInfo and insert append
 * rows. deleteOldPrepaidInfo collapses the table back to the newest row. Each write runs in its
 * own transaction that commits only if marked successful when endTransaction runs in finally.
 * Writes log any Exception through LogUtil and return normally, while reads catch only
 * SQLException and IOException.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import java.io.IOException

import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.core.extension.getLastRecord
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil

class PrepaidInfoDao(private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "PrepaidInfo"  // プリペイド情報テーブル

        private const val COLUMN_PREPAID_CARD_STATUS = "prepaidCardStatus"  // プリペイドカード申込状態
        private const val COLUMN_DISPLAY_BALANCE = "displayBalance"  // プリペイド・現金の残高
        private const val COLUMN_DISPLAY_CASH_BALANCE = "displayCashBalance"  // 現金残高
        private const val COLUMN_DISPLAY_PREPAID_BALANCE = "displayPrepaidBalance"  // プリペイド残高
        private const val COLUMN_UPDATE_DATE = "UpdateDate"  // 更新日時
        private const val COLUMN_QR_PREPAID_CARD_STATUS = "qrPrepaidCardStatus"  // QRコード支払インスト必要フラグ
        private const val COLUMN_USER_STATUS_CODE = "userStatusCode"  // ユーザの仮登録ステータスコード
        private const val COLUMN_PHYSICAL_CARD_STATUS = "physicalCardStatus"  // 物理カードの登録状態

        // 必要なカラムのみ取得する
        private val COLUMNS = arrayOf(
            COLUMN_PREPAID_CARD_STATUS,
            COLUMN_DISPLAY_BALANCE,
            COLUMN_DISPLAY_CASH_BALANCE,
            COLUMN_DISPLAY_PREPAID_BALANCE,
            COLUMN_UPDATE_DATE,
            COLUMN_QR_PREPAID_CARD_STATUS,
            COLUMN_USER_STATUS_CODE,
            COLUMN_PHYSICAL_CARD_STATUS
        )
    }

    /**
     * プリペイド情報を取得する
     *
     * @param type [DataType] OLDなら最初のレコード、それ以外は最後のレコード
     * @return [PrepaidInfoEntity] プリペイド情報
     */
    fun getPrepaidInfo(type: DataType): PrepaidInfoEntity? {
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = dbManager.readableDatabase
            // No selection or ordering is passed, so every row comes back in SQLite's default
            // order, and "first" and "last" below refer to that order.
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
            // OLD maps to the first row and every other DataType to the last; getEntity converts
            // the chosen row and can itself give null.
            when (type) {
                DataType.OLD -> {
                    return cursor.getFirstRecord { getEntity(it) }
                }
                else -> {
                    return cursor.getLastRecord { getEntity(it) }
                }
            }
        } catch (e: SQLException) {
            // Only SQLException and IOException are caught; any other exception thrown while
            // querying reaches the caller after the cursor is closed.
            LogUtil.e(e)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            // The cursor is closed on every path, including the returns inside the when; the
            // database is not closed here.
            cursor?.close()
        }
        // Reached only after a caught exception; an empty table returns whatever getFirstRecord or
        // getLastRecord yield instead.
        return null
    }

    /**
     * プリペイド情報を更新する
     *
     * @param entity [PrepaidInfoEntity]
     * @return void
     */
    fun refreshPrepaidInfo(entity: PrepaidInfoEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            // Rows are counted before the transaction starts; an empty table gets a placeholder
            // row first.
            val numEntries = DatabaseUtils.queryNumEntries(
                dbManager.readableDatabase,
                TABLE_NAME
            )
            db.beginTransaction()
            // Starts at 0 so that, when the table already has rows, the check below passes and the
            // entity's row is appended directly.
            var count: Long = 0
            if (numEntries < 1) {
                // Default row: statuses 0, physical card status -1, empty status code and zero
                // balances. With numEntries 0 the table ends up with this row followed by the
                // entity's row, so OLD reads the defaults and NEW reads the entity.
                val values = ContentValues().apply {
                    put(COLUMN_PREPAID_CARD_STATUS, 0)
                    put(COLUMN_QR_PREPAID_CARD_STATUS, 0)
                    put(COLUMN_USER_STATUS_CODE, "")
                    put(COLUMN_PHYSICAL_CARD_STATUS, -1)
                    put(COLUMN_DISPLAY_BALANCE, 0)
                    put(COLUMN_DISPLAY_CASH_BALANCE, 0)
                    put(COLUMN_DISPLAY_PREPAID_BALANCE, 0)
                    put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(-1))
                }
                // insert returns -1 on failure, which skips the entity insert and leaves the
                // transaction unmarked so it rolls back.
                count = db.insert(TABLE_NAME, null, values)
            }
            if (count > -1) {
                val values = ContentValues().apply {
                    put(COLUMN_PREPAID_CARD_STATUS, entity.prepaidCardStatus)
                    put(COLUMN_QR_PREPAID_CARD_STATUS, entity.qrPrepaidCardStatus)
                    put(COLUMN_USER_STATUS_CODE, entity.userStatusCode)
                    put(COLUMN_PHYSICAL_CARD_STATUS, entity.physicalCardStatus)
                    put(COLUMN_DISPLAY_BALANCE, entity.displayBalance)
                    put(COLUMN_DISPLAY_CASH_BALANCE, entity.displayCashBalance)
                    put(COLUMN_DISPLAY_PREPAID_BALANCE, entity.displayPrepaidBalance)
                    put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(entity.updateDate))
                }
                // The entity is always appended, not updated in place, so repeated refreshes add
                // rows until deleteOldPrepaidInfo trims them.
                val resultCount = db.insert(TABLE_NAME, null, values)
                if (resultCount > -1) {
                    db.setTransactionSuccessful()
                }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            // Commits both inserts together only if marked successful; otherwise neither is kept.
            db?.endTransaction()
        }
    }

    /**
     * Insert a record of entity.
     *
     * @param entity [PrepaidInfoEntity]
     * @return void
     */
    fun insert(entity: PrepaidInfoEntity) {
        // Appends one row from every entity field in its own transaction; unlike
        // refreshPrepaidInfo it adds no placeholder when the table is empty.
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            val values = ContentValues().apply {
                put(COLUMN_PREPAID_CARD_STATUS, entity.prepaidCardStatus)
                put(COLUMN_QR_PREPAID_CARD_STATUS, entity.qrPrepaidCardStatus)
                put(COLUMN_USER_STATUS_CODE, entity.userStatusCode)
                put(COLUMN_PHYSICAL_CARD_STATUS, entity.physicalCardStatus)
                put(COLUMN_DISPLAY_BALANCE, entity.displayBalance)
                put(COLUMN_DISPLAY_CASH_BALANCE, entity.displayCashBalance)
                put(COLUMN_DISPLAY_PREPAID_BALANCE, entity.displayPrepaidBalance)
                put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(entity.updateDate))
            }
            val result = db.insert(TABLE_NAME, null, values)
            // db.insert reports failure as -1, so only a real row id commits.
            if (result > -1) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * 存在する場合更新し、存在しなければ新しいものをインサートする
     *
     * @param prepaidCardStatus
     * @param userStatusCode
     * @param qrPrepaidCardStatus
     * @return void
     */
    fun updateStatusIfExistsElseInsert(
        prepaidCardStatus: PrepaidCardStatus,
        userStatusCode: String? = "",
        qrPrepaidCardStatus: Int? = null
    ) {
        // Existence is judged by reading the last row; a read that fails with a caught exception
        // also counts as absent and leads to an insert.
        if (getPrepaidInfo(DataType.NEW) == null) {
            val prepaidInfoEntity: PrepaidInfoEntity =
                if (qrPrepaidCardStatus == null) {
                    PrepaidInfoEntity(prepaidCardStatus.status, userStatusCode = userStatusCode ?: "")
                } else {
                    PrepaidInfoEntity(
                        prepaidCardStatus.status,
                        qrPrepaidCardStatus,
                        userStatusCode ?: ""
                    )
                }
            insert(prepaidInfoEntity)
        } else {
            var db: SQLiteDatabase? = null
            try {
                // Only status columns are set, so balances, physical card status and update date
                // keep their stored values; a null qrPrepaidCardStatus leaves that column
                // untouched, while userStatusCode is written as given, null included.
                val values = ContentValues().apply {
                    put(COLUMN_PREPAID_CARD_STATUS, prepaidCardStatus.status)
                    put(COLUMN_USER_STATUS_CODE, userStatusCode)
                    if (qrPrepaidCardStatus != null) {
                        put(COLUMN_QR_PREPAID_CARD_STATUS, qrPrepaidCardStatus)
                    }
                }
                db = dbManager.writableDatabase
                db.beginTransaction()
                // With no where clause every row in the table is updated, not only the newest one
                // read above.
                val count = db.update(TABLE_NAME, values, null, null)
                if (count > -1) {
                    db.setTransactionSuccessful()
                }
            } catch (e: Exception) {
                LogUtil.e(e)
            } finally {
                db?.endTransaction()
            }
        }
    }

    /**
     * Delete all records in the PrepaidInfo table.
     *
     * @return void
     */
    fun delete() {
        // Clears the whole table in one transaction; success is marked without checking the
        // deleted count, so only an exception rolls it back.
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * 最新のプリペイド情報のみを残し、それ以外のレコードを削除する
     * @return void
     */
    fun deleteOldPrepaidInfo() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            // The newest row is read before the transaction begins.
            val prepaidInfo = getPrepaidInfo(DataType.NEW)
            db.beginTransaction()
            // With no readable row nothing is deleted and the unmarked transaction just ends.
            if (prepaidInfo != null) {
                // Delete and re-insert share one transaction, so a failed insert rolls back the
                // delete and the old rows remain. For example, three rows become one holding the
                // third row's values.
                db.delete(TABLE_NAME, null, null)
                val values = ContentValues().apply {
                    put(COLUMN_PREPAID_CARD_STATUS, prepaidInfo.prepaidCardStatus)
                    put(COLUMN_QR_PREPAID_CARD_STATUS, prepaidInfo.qrPrepaidCardStatus)
                    put(COLUMN_USER_STATUS_CODE, prepaidInfo.userStatusCode)
                    put(COLUMN_PHYSICAL_CARD_STATUS, prepaidInfo.physicalCardStatus)
                    put(COLUMN_DISPLAY_BALANCE, prepaidInfo.displayBalance)
                    put(COLUMN_DISPLAY_CASH_BALANCE, prepaidInfo.displayCashBalance)
                    put(COLUMN_DISPLAY_PREPAID_BALANCE, prepaidInfo.displayPrepaidBalance)
                    // The stored date goes through DateUtil.getNowSecond again, as in the other
                    // write paths, rather than being copied as read.
                    put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(prepaidInfo.updateDate))
                }
                val resultCount = db.insert(TABLE_NAME, null, values)
                if (resultCount > -1) {
                    db.setTransactionSuccessful()
                }
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Reads the current row by column name, the update date as a long and the status code as a
     * string; any exception while reading a column yields null instead of failing the whole read.
     */
    private fun getEntity(cursor: Cursor): PrepaidInfoEntity? {
        return runCatching {
            PrepaidInfoEntity(
                cursor.getInt(cursor.getColumnIndex(COLUMN_PREPAID_CARD_STATUS)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_QR_PREPAID_CARD_STATUS)),
                cursor.getString(cursor.getColumnIndex(COLUMN_USER_STATUS_CODE)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_PHYSICAL_CARD_STATUS)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_BALANCE)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_CASH_BALANCE)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_PREPAID_BALANCE)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_DATE)),
            )
        }.getOrNull()
    }
}
