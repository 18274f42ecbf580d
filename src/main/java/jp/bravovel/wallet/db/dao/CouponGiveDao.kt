/*
 * Keeps one cached coupon-give result in the CouponGive table. refresh replaces whatever rows
 * exist with a new entity, and getCouponGive reads a row back as a CouponGiveEntity. Writes use
 * the writable database, with each delete and each insert wrapped in its own transaction. Reads
 * use the readable database and close the cursor in finally. Failures are logged rather than
 * thrown, so callers see a missing value instead of an exception.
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
import jp.bravovel.wallet.db.entity.CouponGiveEntity
import jp.bravovel.wallet.util.LogUtil

class CouponGiveDao(private val dbManager: DbManager) {

    /**
     * getEntity looks these names up with getColumnIndex when reading, so a schema column that no
     * longer matches makes getEntity return null rather than crash.
     */
    companion object {
        const val TABLE_NAME = "CouponGive"
        private const val COLUMN_RESULT_CD = "resultCd"
        private const val COLUMN_MESSAGE = "message"
        private const val COLUMN_URL = "url"
        private const val COLUMN_BANNER_IMAGE = "bannerImage"
        private const val COLUMN_BANNER_URL = "bannerUrl"
        private val COLUMNS = arrayOf(
            COLUMN_RESULT_CD,
            COLUMN_MESSAGE,
            COLUMN_URL,
            COLUMN_BANNER_IMAGE,
            COLUMN_BANNER_URL
        )
    }

    /**
     * Delete and insert run inside one outer transaction, so a failed insert keeps the old
     * row.
     */
    fun refresh(entity: CouponGiveEntity) {
        dbManager.inOneTransaction {
            delete()
            insert(entity)
        }
    }

    /**
     * Queries the whole table with no filter or ordering and maps only the first record, so if
     * several rows exist, SQLite's scan order decides which one is returned. SQL and IO errors are
     * logged and fall through to the trailing null.
     */
    fun getCouponGive(): CouponGiveEntity? {
        var cursor: Cursor? = null
        try {
            val database = dbManager.readableDatabase
            cursor = database.query(
                TABLE_NAME,
                COLUMNS,
                null,
                null,
                null,
                null,
                null
            )
            return cursor.getFirstRecord {
                getEntity(it)
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun insert(entity: CouponGiveEntity) {
        var database: SQLiteDatabase? = null
        try {
            database = dbManager.writableDatabase
            database.beginTransaction()
            val values = ContentValues()
            values.put(COLUMN_RESULT_CD, entity.resultCd)
            values.put(COLUMN_MESSAGE, entity.message)
            values.put(COLUMN_URL, entity.url)
            values.put(COLUMN_BANNER_IMAGE, entity.bannerImage)
            values.put(COLUMN_BANNER_URL, entity.bannerUrl)
            val result = database.insert(TABLE_NAME, null, values)
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and leaving the
            // transaction unmarked makes endTransaction in finally roll it back.
            if (result != -1L) {
                database.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            database?.endTransaction()
        }
    }

    fun delete() {
        var database: SQLiteDatabase? = null
        try {
            database = dbManager.writableDatabase
            database.beginTransaction()
            // The null where-clause removes every row, clearing the stored entity before refresh
            // inserts a new one.
            database.delete(
                TABLE_NAME,
                null,
                null
            )
            database.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            database?.endTransaction()
        }
    }

    /**
     * runCatching swallows any exception raised while reading a column and turns it into null. One
     * example is getString failing after getColumnIndex returns -1 for a missing column.
     */
    private fun getEntity(cursor: Cursor): CouponGiveEntity? {
        return runCatching {
            CouponGiveEntity(
                resultCd = cursor.getString(cursor.getColumnIndex(COLUMN_RESULT_CD)),
                message = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)),
                url = cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
                bannerImage = cursor.getString(cursor.getColumnIndex(COLUMN_BANNER_IMAGE)),
                bannerUrl = cursor.getString(cursor.getColumnIndex(COLUMN_BANNER_URL))
            )
        }.getOrNull()
    }
}
