/*
 * Keeps one stored WowPoint record in SQLite: a status code and two point amounts. getWowPoint
 * reads the first row as an entity and returns null on errors. The private insert and delete each
 * run their own transaction on dbManager's writable database. refresh swaps the stored row for a
 * new one. updateStatusIfExistsElseInsert changes only the status, inserting a zero-point row when
 * none can be read.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import java.io.IOException
import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.WowPointEntity
import jp.bravovel.wallet.enums.WowPointStatus
import jp.bravovel.wallet.util.LogUtil

class WowPointDao(private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "WowPoint"
        private val COLUMNS = arrayOf("wowPointStatus", "useableWowPoint", "useablePointWowTotal")
        private const val COLUMN_WOW_POINT_STATUS = "wowPointStatus"
        private const val COLUMN_USEABLE_WOW_POINT = "useableWowPoint"
        private const val COLUMN_USEABLE_POINT_WOW_TOTAL = "useablePointWowTotal"
    }

    /**
     * Delete and insert commit in separate transactions, so a failing insert leaves the table with
     * no rows.
     */
    fun refresh(entity: WowPointEntity) {
        delete()
        insert(entity)
    }

    fun getWowPoint(): WowPointEntity? {
        var cursor: Cursor? = null
        return try {
            val db: SQLiteDatabase = dbManager.readableDatabase
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
            // The lambda receives the cursor, and getEntity turns the record into an entity, or
            // into null if a column cannot be read.
            cursor.getFirstRecord {
                getEntity(it)
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
            null
        } catch (e: IOException) {
            LogUtil.e(e)
            null
        } finally {
            cursor?.close()
        }
    }

    fun updateStatusIfExistsElseInsert(wowPointStatus: WowPointStatus) {
        // A null read, whether from an empty table or a logged error, leads to inserting a new row
        // with both point amounts set to 0.
        if (getWowPoint() == null) {
            insert(WowPointEntity(wowPointStatus.status, 0, 0))
            return
        }
        var db: SQLiteDatabase? = null
        try {
            val value = ContentValues()
            value.put(COLUMN_WOW_POINT_STATUS, wowPointStatus.status)
            db = dbManager.writableDatabase
            db.beginTransaction()
            // With no where clause, every row gets the new status, and the point columns keep
            // their values.
            val n = db.update(TABLE_NAME, value, null, null)
            if (n != -1) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLiteException) {
            LogUtil.e(e)
        } finally {
            db?.run { endTransaction() }
        }
    }

    private fun insert(entity: WowPointEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            val value = ContentValues().apply {
                put(COLUMN_WOW_POINT_STATUS, entity.wowPointStatus)
                put(COLUMN_USEABLE_WOW_POINT, entity.useableWowPoint)
                put(COLUMN_USEABLE_POINT_WOW_TOTAL, entity.useablePointWowTotal)
            }
            val index: Long = db.insert(TABLE_NAME, null, value)
            // insert returns -1 on failure; without setTransactionSuccessful, endTransaction rolls
            // the insert back.
            if (index != -1L) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.run { endTransaction() }
        }
    }

    private fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.run { endTransaction() }
        }
    }

    /**
     * getColumnIndex gives -1 for a missing column and the getter then throws; runCatching turns
     * any such failure into null.
     */
    private fun getEntity(cursor: Cursor): WowPointEntity? {
        return runCatching {
            WowPointEntity(
                cursor.getInt(cursor.getColumnIndex(COLUMN_WOW_POINT_STATUS)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_USEABLE_WOW_POINT)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_USEABLE_POINT_WOW_TOTAL))
            )
        }.getOrNull()
    }

}
