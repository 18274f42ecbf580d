/*
 * Stores one row in the PointProgram table, holding an HTTP response code, a result code and a
 * badge date, and reads it back. refresh runs delete and then the private insert, and each begins
 * and ends its own transaction on the writable database. delete is also public, so it can clear
 * the table on its own. getPointProgram queries the table and maps the row through getEntity,
 * returning null on logged database errors.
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
import jp.bravovel.wallet.db.entity.PointProgramInfoEntity
import jp.bravovel.wallet.util.LogUtil

class PointProgramInfoDao constructor(private val dbManager: DbManager) {

    /**
     * Keeps the table at one row by deleting before inserting. Both steps run inside one outer
     * transaction, so a failed insert rolls back the delete.
     */
    fun refresh(entity: PointProgramInfoEntity) {
        dbManager.inOneTransaction {
            delete()
            insert(entity)
        }
    }

    /**
     * Reads all columns of the table with no filter and closes the cursor in finally on every
     * path. SQLException and IOException are only logged, after which null is returned.
     */
    fun getPointProgram(): PointProgramInfoEntity? {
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
     * Marks its transaction successful only when insert does not return -1. Left unmarked, an
     * enclosing SQLiteDatabase transaction is rolled back as a whole on Android, which is what
     * lets refresh keep the old row.
     */
    private fun insert(
        entity: PointProgramInfoEntity
    ) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()

            val values = ContentValues().apply {
                put(COLUMN_HTTP_RES_CD, entity.httpResCd)
                put(COLUMN_RESULT_CD, entity.resultCd)
                put(COLUMN_BADGE_DATE, entity.badgeDate)
            }

            if (db.insert(TABLE_NAME, null, values) != -1L) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * A null whereClause removes every row. A logged SQLException leaves the transaction unmarked,
     * so the delete is rolled back.
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Reads httpResCd as an Int and the other two columns as Strings, each by column name. A
     * column absent from the cursor makes getColumnIndex return -1 and the getter throw, and
     * runCatching turns that into null.
     */
    private fun getEntity(cursor: Cursor): PointProgramInfoEntity? {
        return runCatching {
            PointProgramInfoEntity(
                httpResCd = cursor.getInt(cursor.getColumnIndex(COLUMN_HTTP_RES_CD)),
                resultCd = cursor.getString(cursor.getColumnIndex(COLUMN_RESULT_CD)),
                badgeDate = cursor.getString(cursor.getColumnIndex(COLUMN_BADGE_DATE)),
            )
        }.getOrNull()
    }

    companion object {
        const val TABLE_NAME = "PointProgram"

        private const val COLUMN_HTTP_RES_CD = "httpResCd"
        private const val COLUMN_RESULT_CD = "resultCd"
        private const val COLUMN_BADGE_DATE = "badgeDate"

        /**
         * This is the projection used by getPointProgram, and insert writes the same three names.
         * Adding a column means changing both places.
         */
        private val COLUMNS = arrayOf(
            COLUMN_HTTP_RES_CD,
            COLUMN_RESULT_CD,
            COLUMN_BADGE_DATE
        )


    }
}
