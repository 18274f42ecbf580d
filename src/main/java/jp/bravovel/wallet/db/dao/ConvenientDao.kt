/*
 * Keeps the convenient app and web entries in the Convenient table and returns them in a display
 * order computed by SQLite. refresh deletes all rows and inserts the new list inside
 * dbManager.inOneTransaction, with delete and the private insert each beginning a nested
 * transaction on the writable database. getAllConvenient builds a raw select whose ORDER BY ranks
 * rows by priority, by how close the open and close times are to the current local time, and by
 * the tail of the id, then passes it to execSelectRawQuery. Each row is mapped by getEntity, which
 * prefixes stored image names with a web service URL.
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
import jp.bravovel.wallet.db.entity.ConvenientEntity
import jp.bravovel.wallet.util.LogUtil

class ConvenientDao (private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "Convenient"
        private const val COLUMN_CONVENIENT_ID = "convenientId"
        private const val COLUMN_PRIORITY = "priority"
        private const val COLUMN_OPEN_DATE = "openDate"
        private const val COLUMN_CLOSE_DATE = "closeDate"
        private const val COLUMN_CONVENIENT_OUT_URL = "convenientOutUrl"
        private const val COLUMN_CONVENIENT_IMG = "convenientImg"
        private const val COLUMN_CONVENIENT_TITLE = "convenientTitle"
        private const val COLUMN_CONVENIENT_TEXT = "convenientText"
    }

    /**
     * 便利アプリ・Webデータを保存
     *
     */
    fun refresh(entities: List<ConvenientEntity>) {
        // Delete and insert run inside one outer transaction, so a failed insert keeps the previous rows.
        dbManager.inOneTransaction {
            delete()
            insert(entities)
        }
    }

    /**
     * 便利アプリ＆Webを全て取得
     */
    fun getAllConvenient(): List<ConvenientEntity>? {
        // Sort keys: priority ascending; then the absolute difference between openDate and the
        // current local time formatted as %Y%m%d%H%M (12 digits), computed numerically, so the
        // open time nearest now, before or after, comes first; then the same for closeDate; last,
        // convenientId without its first two characters, compared as text descending. For ids XY9
        // and XY10 the last key compares "9" with "10", and as text "9" sorts after "10", so XY9
        // comes first. The time keys assume both date columns hold digits in that same form.
        val stmt = ("select * from " + TABLE_NAME + " order by "
                + COLUMN_PRIORITY + " asc, abs(" + COLUMN_OPEN_DATE + " - strftime('%Y%m%d%H%M', datetime(current_timestamp, 'localtime'))) asc, abs("
                + COLUMN_CLOSE_DATE + " - strftime('%Y%m%d%H%M', datetime(current_timestamp, 'localtime'))) asc, substr("
                + COLUMN_CONVENIENT_ID + ", 3) desc")

        return execSelectRawQuery(stmt)
    }

    /**
     * Select文実行（rawQuery）
     *
     * @param rawQuery 発行するSelect文
     * @return 便利アプリ・Webリスト
     */
    private fun execSelectRawQuery(rawQuery: String): List<ConvenientEntity>? {
        // Kept outside try so finally closes it on success and on every failure path.
        var cursor: Cursor? = null

        return  try {
            val db: SQLiteDatabase = dbManager.readableDatabase
            // No bind arguments are passed; the statement is built only from the class's
            // constants.
            cursor = db.rawQuery(rawQuery, null)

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

    private fun getEntity(cursor: Cursor): ConvenientEntity? {
        // Any exception while reading, such as a missing column or a NULL value in a non-null
        // String local, drops the row by yielding null; convenientOutUrl is the only nullable
        // field, so a NULL there is accepted.
        return runCatching {
            val convenientId: String = cursor.getString(cursor.getColumnIndex(COLUMN_CONVENIENT_ID))
            val priority: Int = cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY))
            val openDate: String = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_DATE))
            val closeDate: String = cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_DATE))
            val convenientOutUrl: String? = cursor.getString(cursor.getColumnIndex(COLUMN_CONVENIENT_OUT_URL))
            // A non-empty image name is prefixed with the getIntroUsableShopImgPath web service
            // URL, e.g. "c.png" becomes that URL plus "c.png"; an empty name stays empty.
            val convenientImg: String = cursor.getString(cursor.getColumnIndex(COLUMN_CONVENIENT_IMG)).let {
                if (it.isNotEmpty()) {
                    GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath") + it
                } else {
                    it
                }
            }
            val convenientTitle: String = cursor.getString(cursor.getColumnIndex(COLUMN_CONVENIENT_TITLE))
            val convenientText: String = cursor.getString(cursor.getColumnIndex(COLUMN_CONVENIENT_TEXT))
            ConvenientEntity(
                convenientId, priority, openDate, closeDate,
                convenientOutUrl, convenientImg, convenientTitle, convenientText
            )
        }.getOrNull()
    }

    /**
     * 便利アプリ・Web情報をデータベースに追加
     *
     * @param entities 便利アプリ・Web情報
     */
    private fun insert(entities: List<ConvenientEntity>) {
        var db: SQLiteDatabase? = null

        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            // Becomes true when any insert returns -1; setTransactionSuccessful is then skipped
            // and endTransaction rolls back every row of this batch.
            var hasError = false
            entities.forEach { entity ->
                val cv: ContentValues = ContentValues().apply {
                    put(COLUMN_CONVENIENT_ID, entity.convenientId)
                    put(COLUMN_PRIORITY, entity.priority)
                    put(COLUMN_OPEN_DATE, entity.openDate)
                    put(COLUMN_CLOSE_DATE, entity.closeDate)
                    put(COLUMN_CONVENIENT_OUT_URL, entity.convenientOutUrl)
                    put(COLUMN_CONVENIENT_IMG, entity.convenientImg)
                    put(COLUMN_CONVENIENT_TITLE, entity.convenientTitle)
                    put(COLUMN_CONVENIENT_TEXT, entity.convenientText)
                }
                val resultRowID: Long = db.insert(TABLE_NAME, null, cv)

                if (resultRowID == -1L) {
                    hasError = true
                }
            }
            if (!hasError) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // Always ends the transaction begun above, also after a logged SQLException, which
            // leaves it unmarked and rolled back.
            db?.endTransaction()
        }
    }

    /**
     * 便利アプリ・Webのデータを削除
     */
    fun delete() {
        var db: SQLiteDatabase? = null

        try {
            db = dbManager.writableDatabase
            // With no writable database, return before any transaction; finally sees db as null
            // and does nothing.
            db ?: return
            db.beginTransaction()
            // A null where clause removes all rows.
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

}
