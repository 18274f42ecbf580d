/*
 * Stores block and allow URLs in the ControlUrl table, one row per URL tagged with an integer
 * listType, and rebuilds a ControlUrl object from those rows. refresh clears the table and writes
 * monochromeif.allUrls inside dbManager.inOneTransaction, while delete and the private insert each
 * begin their own transaction on the writable database. getControlUrl reads every row ordered by
 * listType and splits the rows into block and allow lists by comparing listType with
 * ControlUrlType values. A public insert overload works on a database handed in by the caller
 * instead of asking dbManager for one.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.io.IOException
import jp.bravovel.wallet.core.extension.inOneTransaction
import jp.bravovel.wallet.core.extension.toArrayList
import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl
import jp.bravovel.wallet.data.source.remote.api.model.Monochromeif
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.ControlUrlEntity
import jp.bravovel.wallet.db.entity.ControlUrlType
import jp.bravovel.wallet.util.LogUtil

class ControlUrlDao(private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "ControlUrl"
        private const val COLUMN_LIST_TYPE = "listType"
        private const val COLUMN_URL = "url"

        private val COLUMNS: Array<String> = arrayOf(
            COLUMN_LIST_TYPE,
            COLUMN_URL
        )
    }

    /**
     * ControlUrlのデータを更新
     *
     * @param monochromeif Monochromeif
     */
    fun refresh(monochromeif: Monochromeif) {
        // Delete and insert run inside one outer transaction, so a failed insert rolls back the delete.
        dbManager.inOneTransaction {
            delete()
            // Resolves to the one-argument private insert, which takes its database from
            // dbManager.
            insert(monochromeif.allUrls)
        }
    }

    /**
     * コントロールURLを全て取得
     *
     * @return ControlUrl
     */
    fun getControlUrl(): ControlUrl? {
        var cursor: Cursor? = null

        return try {
            val db: SQLiteDatabase = dbManager.readableDatabase
            // The seven-argument query puts COLUMN_LIST_TYPE in the orderBy slot, with no
            // selection, grouping or having.
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_LIST_TYPE)
            // If toArrayList yields null, the method returns null before building a ControlUrl.
            val controlUrlEntities = cursor?.toArrayList() {
                getEntity(it)
            } ?: return null

            // Rows are split by listType: the BLACK_LIST type goes to blockUrls, the WHITE_LIST
            // type to allowUrls, and a row with any other type appears in neither list.
            val blockUrls: List<ControlUrlEntity> =
                controlUrlEntities.filter { controlUrlEntity -> controlUrlEntity.listType == ControlUrlType.BLACK_LIST.type }

            val allowUrls: List<ControlUrlEntity> =
                controlUrlEntities.filter { controlUrlEntity -> controlUrlEntity.listType == ControlUrlType.WHITE_LIST.type }

            ControlUrl(blockUrls, allowUrls)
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
     * ControlUrlデータを保存
     *
     * @param entities Entity
     */
    private fun insert(entities: List<ControlUrlEntity>) {
        var db: SQLiteDatabase? = null

        try {
            db = dbManager.writableDatabase
            db ?: return
            db.beginTransaction()

            // Any -1 row id leaves the transaction unmarked, so endTransaction rolls back the
            // whole batch.
            var hasError = false
            entities.forEach { entity ->
                val contentValues: ContentValues = ContentValues().apply {
                    put(COLUMN_LIST_TYPE, entity.listType)
                    put(COLUMN_URL, entity.url)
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
            db?.endTransaction()
        }
    }

    /**
     * ControlUrl情報をデータベースに追加
     *
     * @param entities ControlUrlEntity
     * @param db       SQLiteDatabase
     */
    fun insert(entities: List<ControlUrlEntity>, db: SQLiteDatabase) {
        // beginTransaction comes before try, so the endTransaction in finally only ever follows a
        // begun transaction.
        db.beginTransaction()
        try {
            entities.forEach { entity ->
                val contentValues = ContentValues().apply {
                    put(COLUMN_LIST_TYPE, entity.listType)
                    put(COLUMN_URL, entity.url)
                }
                db.insert(TABLE_NAME, null, contentValues)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * ControlUrlデータを削除
     */
    fun delete() {
        var db: SQLiteDatabase? = null

        try {
            db = dbManager.writableDatabase
            // With no writable database nothing is deleted, and finally skips endTransaction
            // because db is null.
            db ?: return

            db.beginTransaction()
            // A null where clause deletes every row, of both list types.
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    private fun getEntity(cursor: Cursor): ControlUrlEntity? {
        // Any read failure, such as a missing column or a NULL url assigned to the non-null
        // String, turns the row into null via getOrNull.
        return runCatching {
            val listType: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_LIST_TYPE))
            val url: String = cursor.getString(cursor.getColumnIndex(COLUMN_URL))
            ControlUrlEntity(listType, url)
        }.getOrNull()
    }

}
