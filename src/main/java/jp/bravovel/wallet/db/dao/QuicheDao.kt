/*
 * Keeps a Quiche response in its own table: refresh clears the table and writes the given entity,
 * and getQuiche reads the first row back as a QuicheEntity through getEntity. Because insert is
 * private and only refresh calls it after clearing, this class leaves at most one row. Delete and
 * insert each run in their own transaction and log SQLExceptions through LogUtil rather than
 * rethrowing them.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import java.io.IOException

import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.QuicheEntity
import jp.bravovel.wallet.util.LogUtil

class QuicheDao(private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "Quiche"
        private const val COLUMN_HTTP_RES_CD = "httpResCd"  // レスポンスコード
        private const val COLUMN_RESULT_CD = "resultCd"  // 結果コード
        private const val COLUMN_ONETM_BAR_CD = "onetmBarCd"  // ワンタイムバーコード
        private const val COLUMN_ONETM_QR_CD = "onetmQrCd"  // ワンタイムQRコード
        private const val COLUMN_PAY_SER_NO = "paySerNo"  // 決済強制識別子

        // 必要なカラムのみ取得する
        private val COLUMNS = arrayOf(
            COLUMN_HTTP_RES_CD,
            COLUMN_RESULT_CD,
            COLUMN_ONETM_BAR_CD,
            COLUMN_ONETM_QR_CD,
            COLUMN_PAY_SER_NO
        )
    }

    /**
     * Delete all records in Quiche tables and Insert a record of entity.
     *
     * @param entity [QuicheEntity]
     * @return void
     */
    fun refresh(entity: QuicheEntity) {
        // The two calls use separate transactions, so if the insert fails after the delete has
        // committed, the table is left empty.
        delete()
        insert(entity)
    }

    /**
     * Get the first record from the Quiche table.
     *
     * @return [QuicheEntity] Quicheテーブルから取得したレコード
     */
    fun getQuiche(): QuicheEntity? {
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = dbManager.readableDatabase
            // No ordering is given; the first row in SQLite's default order is mapped by
            // getEntity, which can itself give null.
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
            return cursor.getFirstRecord { getEntity(it) }
        } catch (e: SQLException) {
            // Only SQLException and IOException are caught; other exceptions reach the caller
            // after the cursor is closed.
            LogUtil.e(e)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Insert a record of quicheEntity.
     *
     * @param quicheEntity [QuicheEntity]
     * @return void
     */
    private fun insert(quicheEntity: QuicheEntity) {
        // Private, so rows are added only through refresh after the table has been cleared.
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            val values = ContentValues().apply {
                put(COLUMN_HTTP_RES_CD, quicheEntity.httpResCd)
                put(COLUMN_RESULT_CD, quicheEntity.resultCd)
                put(COLUMN_ONETM_BAR_CD, quicheEntity.onetmBarCd)
                put(COLUMN_ONETM_QR_CD, quicheEntity.onetmQrCd)
                put(COLUMN_PAY_SER_NO, quicheEntity.paySerNo)
            }
            val result = db.insert(TABLE_NAME, null, values)
            // insert returns -1L on failure; any other value is a row id and commits the
            // transaction.
            if (result != -1L) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            // Only SQLException is caught; other exceptions propagate, though endTransaction still
            // runs and rolls back the unmarked transaction.
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Delete all records in Quiche tables.
     *
     * @return void
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            // A null where clause removes every row; success is marked as soon as delete returns.
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Reads the response code as an int and the other four columns as strings by name; any
     * exception while reading yields null.
     */
    private fun getEntity(cursor: Cursor): QuicheEntity? {
        return runCatching {
            QuicheEntity(
                cursor.getInt(cursor.getColumnIndex(COLUMN_HTTP_RES_CD)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESULT_CD)),
                cursor.getString(cursor.getColumnIndex(COLUMN_ONETM_BAR_CD)),
                cursor.getString(cursor.getColumnIndex(COLUMN_ONETM_QR_CD)),
                cursor.getString(cursor.getColumnIndex(COLUMN_PAY_SER_NO))
            )
        }.getOrNull()
    }
}
