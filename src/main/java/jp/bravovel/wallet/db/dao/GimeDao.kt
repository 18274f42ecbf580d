/*
 * Keeps one httpResCd and resultCd pair in the Gime table. refresh clears the table and inserts
 * the pair from a GimeEntity, getGime reads it back from the first row, and delete empties the
 * table. Failures are logged, so a failed write does nothing and a failed read returns null.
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
import jp.bravovel.wallet.db.entity.GimeEntity
import jp.bravovel.wallet.util.LogUtil

class GimeDao(private val dbManager: DbManager) {

    /**
     * The delete and the insert run inside one outer transaction. If the insert fails, the table
     * keeps the old row.
     */
    fun refresh(entity: GimeEntity) {
        dbManager.inOneTransaction {
            delete()
            insert(entity)
        }
    }

    /**
     * Returns null when the query throws SQLException or IOException, and the cursor is closed on
     * every path.
     */
    fun getGime(): GimeEntity? {
        var cursor: Cursor? = null
        return try {
            cursor = dbManager.readableDatabase.query(
                TABLE_NAME,
                COLUMNS,
                null,
                null,
                null,
                null,
                null
            )
            cursor.getFirstRecord { getEntity(it) }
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

    /**
     * Opens its own transaction and marks it successful only when insert returns a real row id
     * instead of -1.
     */
    private fun insert(entity: GimeEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            val values = ContentValues()
            values.put(COLUMN_HTTP_RES_CD, entity.httpResCd)
            values.put(COLUMN_RESULT_CD, entity.resultCd)
            val id = db.insert(TABLE_NAME, null, values)
            if (id != -1L) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Removes every row and commits even when there were none.
     */
    fun delete(){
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
     * Columns are looked up by name, so the order of COLUMNS does not matter. A missing column
     * gives index -1, the read then throws, and any Throwable turns into a null entity.
     */
    private fun getEntity(cursor: Cursor) = try {
        GimeEntity(
            httpResCd = cursor.getInt(cursor.getColumnIndex(COLUMN_HTTP_RES_CD)),
            resultCd = cursor.getString(cursor.getColumnIndex(COLUMN_RESULT_CD)),
        )
    } catch (e: Throwable) {
        null
    }

    companion object {
        /**
         * Public so other code can name the table.
         */
        const val TABLE_NAME = "Gime"
        private const val COLUMN_HTTP_RES_CD = "httpResCd"
        private const val COLUMN_RESULT_CD = "resultCd"

        private val COLUMNS = arrayOf(
            COLUMN_HTTP_RES_CD,
            COLUMN_RESULT_CD
        )
    }

}
