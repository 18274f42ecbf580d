/*
 * Stores one row in the InvalidWowPoint table, holding an amount of wow points that will become
 * invalid and a date for it, and reads that row back. refresh is the only public write: it runs
 * the private delete and insert, and each of those begins and ends its own transaction on the
 * writable database. getInvalidWowPoint queries the table and maps the row through getEntity,
 * turning logged database errors into null.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.io.IOException
import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.core.extension.inOneTransaction
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.InvalidWowPointEntity
import jp.bravovel.wallet.util.LogUtil

class InvalidWowPointDao constructor(private val dbManager: DbManager) {

    /**
     * Keeps the table at one row by removing all rows before adding the new one. Delete and insert
     * run inside one outer transaction, so a failed insert keeps the old row.
     */
    fun refresh(entity: InvalidWowPointEntity) {
        dbManager.inOneTransaction {
            delete()
            insert(
                entity = entity
            )
        }
    }

    /**
     * Queries every column of the whole table with no selection or order, and passes the cursor to
     * getFirstRecord with getEntity as the mapper. The cursor is closed in finally whether the
     * read returns or throws. A logged SQLException or IOException gives null, as does a row that
     * getEntity cannot map.
     */
    fun getInvalidWowPoint(): InvalidWowPointEntity? {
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
     * Marks its transaction successful only when insert does not return -1, the failure value of
     * SQLiteDatabase.insert. On Android, a nested transaction ended without that mark rolls back
     * the enclosing SQLiteDatabase transaction too, which is what lets a failed insert undo the
     * delete in refresh.
     */
    private fun insert(
        entity: InvalidWowPointEntity
    ) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()

            val values = ContentValues().apply {
                put(COLUMN_TO_BE_INVALID_WOW_POINT, entity.toBeInvalidWowPoint)
                put(COLUMN_TO_BE_INVALID_DATE, entity.toBeInvalidDate)
            }

            if (db.insert(TABLE_NAME, null, values) != -1L) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // db stays null if writableDatabase threw, so no transaction is ended in that case.
            db?.endTransaction()
        }
    }

    private fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            // A null whereClause deletes every row, which is what keeps the table at one row once
            // insert adds the new one.
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * getColumnIndex returns -1 for a column absent from the cursor, and the getter then throws;
     * runCatching turns that, or any other failure, into null instead of an exception.
     */
    private fun getEntity(cursor: Cursor): InvalidWowPointEntity? {
        return runCatching {
            InvalidWowPointEntity(
                toBeInvalidWowPoint = cursor.getLong(cursor.getColumnIndex(COLUMN_TO_BE_INVALID_WOW_POINT)),
                toBeInvalidDate = cursor.getString(cursor.getColumnIndex(COLUMN_TO_BE_INVALID_DATE))
            )
        }.getOrNull()
    }

    companion object {
        const val TABLE_NAME = "InvalidWowPoint"

        private const val COLUMN_TO_BE_INVALID_WOW_POINT = "toBeInvalidWowPoint"
        private const val COLUMN_TO_BE_INVALID_DATE = "toBeInvalidDate"

        /**
         * This is the projection used by getInvalidWowPoint, and insert writes the same two names.
         * Adding a column means changing both places, or it will not be stored or read.
         */
        private val COLUMNS = arrayOf(
            COLUMN_TO_BE_INVALID_WOW_POINT,
            COLUMN_TO_BE_INVALID_DATE
        )
    }
}
