/*
 * Persists the common banner list in the CommonBanner table of the SQLite database and reads it
 * back as entities. refresh runs delete and then the private insert inside
 * dbManager.inOneTransaction, and each of those begins its own transaction on the writable
 * database, nested within the outer one. getCommonBanners queries every column of every row and
 * maps each cursor row through getEntity, which turns stored image names into full URLs. Database
 * errors are logged through LogUtil rather than thrown, and reads report them by returning null.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.io.IOException
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.core.extension.inOneTransaction
import jp.bravovel.wallet.core.extension.toArrayList
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.CommonBannerEntity
import jp.bravovel.wallet.util.LogUtil

class CommonBannerDao (private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "CommonBanner"
        private const val COLUMN_ID = "id"
        private const val COLUMN_GA_NAME = "gaName"
        private const val COLUMN_OPEN_DATE = "openDate"
        private const val COLUMN_CLOSE_DATE = "closeDate"
        private const val COLUMN_URL = "url"
        private const val COLUMN_IMAGE = "image"

        /**
         * Projection for the query; getEntity looks columns up by name, so the order here does not
         * affect parsing.
         */
        private val COLUMNS: Array<String> = arrayOf(
            COLUMN_ID,
            COLUMN_GA_NAME,
            COLUMN_OPEN_DATE,
            COLUMN_CLOSE_DATE,
            COLUMN_URL,
            COLUMN_IMAGE
        )
    }

    /**
     * 共通バナー情報のデータを書き換え
     *
     * @param entities 共通バナー情報
     */
    fun refresh(entities: List<CommonBannerEntity>) {
        // Delete and insert run inside one outer transaction, so a failed insert keeps the
        // previous rows.
        dbManager.inOneTransaction {
            delete()
            insert(entities)
        }
    }

    /**
     * 共通バナー情報のリストを取得
     */
    fun getCommonBanners(): List<CommonBannerEntity>? {
        // Declared outside try so finally can close it whether the query succeeds, fails, or
        // mapping throws.
        var cursor: Cursor? = null

        return try {
            val db: SQLiteDatabase = dbManager.readableDatabase
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null, null)

            // Each row goes through getEntity, which yields null for a row it cannot read.
            cursor.toArrayList() {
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

    /**
     * 共通バナー情報のリストをデータベースに追加
     *
     * @param entities 共通バナー情報
     */
    private fun insert(entities: List<CommonBannerEntity>) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            // Set when any insert returns -1, the failure value of SQLiteDatabase.insert; the
            // transaction then ends unmarked, so the batch is rolled back instead of committed.
            var hasError = false
            entities.forEach { entity ->
                val contentValues: ContentValues = ContentValues().apply {
                    put(COLUMN_ID, entity.id)
                    put(COLUMN_GA_NAME, entity.gaName)
                    put(COLUMN_OPEN_DATE, entity.openDate)
                    put(COLUMN_CLOSE_DATE, entity.closeDate)
                    put(COLUMN_URL, entity.url)
                    put(COLUMN_IMAGE, entity.image)
                }
                val newRowId: Long = db.insert(TABLE_NAME, null, contentValues)

                if (newRowId == -1L) {
                    hasError = true
                }
            }
            if (!hasError) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // Runs on every path, including after a logged SQLException, so a begun transaction is
            // always ended; if it was not marked successful it rolls back.
            db?.endTransaction()
        }
    }

    /**
     * 共通バナー情報のデータを削除
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            // With no writable database nothing is deleted, and finally does nothing because db is
            // null.
            db ?: return
            db.beginTransaction()
            // A null where clause removes every row in the table.
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    private fun getEntity(cursor: Cursor): CommonBannerEntity? {
        // Any exception while reading, such as a missing column or a NULL value assigned to these
        // non-null String locals, makes getOrNull return null for this row.
        return runCatching {
            val id: String = cursor.getString(cursor.getColumnIndex(COLUMN_ID))
            val gaName: String = cursor.getString(cursor.getColumnIndex(COLUMN_GA_NAME))
            val openDate: String = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_DATE))
            val closeDate: String = cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_DATE))
            val url: String = cursor.getString(cursor.getColumnIndex(COLUMN_URL))
            // A non-empty image name gets the getIntroUsableShopImgPath web service URL prepended,
            // e.g. "b.png" becomes that URL followed by "b.png"; an empty value stays empty.
            val image: String = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)).let {
                if (it.isNotEmpty()) {
                    GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath") + it
                } else {
                    it
                }
            }
            CommonBannerEntity(id, gaName, openDate, closeDate, url, image)
        }.getOrNull()
    }

}
