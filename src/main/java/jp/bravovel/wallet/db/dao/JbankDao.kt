/*
 * Keeps one row of Jbank status and balance totals in the Jbank table and reads it back.
 * refreshJBank replaces the row with a full entity. updateStatusIfExistsElseInsert changes only
 * the status column, or creates a row holding just the status and a default book balance. delete
 * empties the table. Each write begins and ends its own transaction on the writable database.
 * updateStatusIfExistsElseInsert also calls getJbank to choose between update and insert.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.io.IOException
import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.JbankEntity
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.util.LogUtil

class JbankDao constructor(private val dbManager: DbManager) {

    /**
     * Reads all columns of the whole table and maps them with getEntity through getFirstRecord,
     * closing the cursor in finally. A logged SQLException or IOException yields null, as does a
     * row that cannot be mapped.
     */
    fun getJbank(): JbankEntity? {
        var cursor: Cursor? = null
        try {
            cursor = dbManager.readableDatabase.query(
                TABLE_NAME, COLUMNS, null, null, null, null, null
            )
            return cursor.getFirstRecord { getEntity(it) }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Delete and insert share one transaction, and success is marked only after the insert returns
     * a row id other than -1. If the insert fails, endTransaction rolls back the delete as well
     * and the old row stays. Any Exception, not only SQLException, is logged and swallowed, so
     * callers get no sign of failure.
     */
    fun refreshJBank(entity: JbankEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            if (db.delete(TABLE_NAME, null, null) > -1L) {
                val values = ContentValues().apply {
                    put(COLUMN_JBANK_STATUS, entity.jbankStatus)
                    put(COLUMN_BOOK_BALANCE, entity.bookBalance)
                    put(COLUMN_TOTAL_TD_BAL, entity.totalTDBal)
                    put(COLUMN_TOTAL_SD_BAL, entity.totalSDBal)
                    put(COLUMN_AVAILABLE_ALL_BALANCE_LCY, entity.availableALLBalanceLcy)
                    put(COLUMN_TOTAL_ALL_TD_BAL_LCY, entity.totalALLTDBalLcy)
                    put(COLUMN_TOTAL_ALL_SD_BAL_LCY, entity.totalALLSDBalLcy)
                    put(COLUMN_TOTAL_AVAILABLE_BALANCE_LCY, entity.totalAvailableBalanceLcy)
                }
                if (db.insert(TABLE_NAME, null, values) > -1L) {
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
     * Fetches the current row with getJbank before the transaction begins. If a row was found, it
     * updates the status of every row; otherwise it inserts a new one. A null from getJbank leads
     * to the insert path whether it came from an empty table, a read error or a failed mapping.
     */
    fun updateStatusIfExistsElseInsert(jbankStatus: JbankStatus) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            val jbank = getJbank()
            db.beginTransaction()

            val values = ContentValues().apply {
                put(COLUMN_JBANK_STATUS, jbankStatus.status)
            }

            // update returns the count of changed rows as an Int, widened to Long so both branches
            // give one type for the -1 check below. An update that matches zero rows still counts
            // as success.
            val result = jbank?.let {
                // 既存のJBANKがある場合は更新
                db.update(TABLE_NAME, values, null, null).toLong()
            } ?: run {
                // 既存のJBANKがない場合は新規追加
                values.put(COLUMN_BOOK_BALANCE, JbankEntity().bookBalance)
                // The new row carries only the status and the book balance taken from a default
                // JbankEntity. Every other column gets the table's column default, or NULL if it
                // has none.
                db.insert(TABLE_NAME, null, values)
            }

            if (result > -1L) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Empties the table in its own transaction. A logged SQLException leaves the transaction
     * unmarked, so endTransaction rolls the delete back.
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            if (db != null) {
                db.beginTransaction()
                db.delete(TABLE_NAME, null, null)
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Builds the entity from columns looked up by name. A column missing from the cursor gives
     * index -1 and a throwing getter, which runCatching maps to null.
     */
    private fun getEntity(cursor: Cursor): JbankEntity? {
        return runCatching {
            JbankEntity(
                jbankStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_JBANK_STATUS)),
                bookBalance = cursor.getLong(cursor.getColumnIndex(COLUMN_BOOK_BALANCE)),
                totalTDBal = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_TD_BAL)),
                totalSDBal = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_SD_BAL)),
                availableALLBalanceLcy = cursor.getLong(cursor.getColumnIndex(COLUMN_AVAILABLE_ALL_BALANCE_LCY)),
                totalALLTDBalLcy = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_ALL_TD_BAL_LCY)),
                totalALLSDBalLcy = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_ALL_SD_BAL_LCY)),
                totalAvailableBalanceLcy = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_AVAILABLE_BALANCE_LCY)),
            )
        }.getOrNull()
    }

    companion object {
        private const val TABLE_NAME = "Jbank"
        private const val COLUMN_JBANK_STATUS = "jbankStatus"
        private const val COLUMN_BOOK_BALANCE = "bookBalance"
        private const val COLUMN_TOTAL_TD_BAL = "totalTDBal"
        private const val COLUMN_TOTAL_SD_BAL = "totalSDBal"
        private const val COLUMN_AVAILABLE_ALL_BALANCE_LCY = "availableALLBalanceLcy"
        private const val COLUMN_TOTAL_ALL_TD_BAL_LCY = "totalALLTDBalLcy"
        private const val COLUMN_TOTAL_ALL_SD_BAL_LCY = "totalALLSDBalLcy"
        private const val COLUMN_TOTAL_AVAILABLE_BALANCE_LCY = "totalAvailableBalanceLcy"

        /**
         * This is the projection for getJbank. A column added to the entity must be added both
         * here and to the ContentValues in refreshJBank, or it will not be read or stored.
         */
        private val COLUMNS = arrayOf(
            COLUMN_JBANK_STATUS,
            COLUMN_BOOK_BALANCE,
            COLUMN_TOTAL_TD_BAL,
            COLUMN_TOTAL_SD_BAL,
            COLUMN_AVAILABLE_ALL_BALANCE_LCY,
            COLUMN_TOTAL_ALL_TD_BAL_LCY,
            COLUMN_TOTAL_ALL_SD_BAL_LCY,
            COLUMN_TOTAL_AVAILABLE_BALANCE_LCY
        )
    }
}
