/*
 * Reads and writes rows of the PointUse table through the DbManager's SQLite database and maps
 * each row to and from PointUseInfo. Reads sort by displayOrder and map rows with getEntity.
 * Writes run inside a transaction opened and closed in the same method. insert only adds rows, and
 * it carries lastConfirmTime over from the previously stored list passed to it. Exceptions are
 * logged rather than thrown, so callers see null or -1 instead.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import jp.bravovel.wallet.core.extension.toArrayList
import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.PointUseInfo
import jp.bravovel.wallet.util.LogUtil

class PointUseInfoDao(
    private val dbManager: DbManager
) {
    companion object {
        const val TABLE_NAME = "PointUse"

        private const val COLUMN_ITEM_ID = "itemId"
        private const val COLUMN_TITLE_TEXT = "titleText"
        private const val COLUMN_DETAIL_TEXT = "detailText"
        private const val COLUMN_OUT_URL = "outUrl"
        private const val COLUMN_DISP_IMG = "dispImg"
        private const val COLUMN_LAST_CONFIRM_TIME = "lastConfirmTime"
        private const val COLUMN_LAST_UPDATE_TIME = "lastUpdateTime"
        private const val COLUMN_DISPLAY_ORDER = "displayOrder"

        /**
         * The projection used by both queries; getEntity looks columns up by name, so the order
         * here does not matter to it.
         */
        private val COLUMNS = arrayOf(
            COLUMN_ITEM_ID,
            COLUMN_TITLE_TEXT,
            COLUMN_DETAIL_TEXT,
            COLUMN_OUT_URL,
            COLUMN_DISP_IMG,
            COLUMN_LAST_CONFIRM_TIME,
            COLUMN_LAST_UPDATE_TIME,
            COLUMN_DISPLAY_ORDER
        )
    }

    /**
     * Returns the matching row with the lowest displayOrder, or null when the query throws.
     */
    fun getBalloonInfo(): PointUseInfo? {
        var c: Cursor? = null
        try {
            val db = dbManager.readableDatabase
            // item IDs starting with "1_" ("_" escaped with "$") that have a non-empty detail text
            val selection = "$COLUMN_ITEM_ID LIKE \"1\$_%\" ESCAPE \"\$\" AND $COLUMN_DETAIL_TEXT IS NOT \"\" AND $COLUMN_DETAIL_TEXT IS NOT NULL"
            // With the "$" escape, "_" is matched literally, so "1_x" matches while "10" and "1x"
            // do not.
            c = db.query(
                TABLE_NAME,
                COLUMNS,
                selection,
                null, null, null,
                COLUMN_DISPLAY_ORDER
            )
            return c.getFirstRecord { cursor -> getEntity(cursor) }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            // Runs on every exit, including the early return, so the cursor is never left open.
            c?.close()
        }
        return null
    }

    /**
     * Returns every row sorted by displayOrder; null signals a failure, as distinct from an empty
     * table.
     */
    fun getList(): List<PointUseInfo>? {
        var c: Cursor? = null
        try {
            val db = dbManager.readableDatabase
            c = db.query(
                TABLE_NAME,
                COLUMNS,
                null,
                null, null, null,
                COLUMN_DISPLAY_ORDER
            )
            return c.toArrayList { cursor -> getEntity(cursor) }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            c?.close()
        }
        return null
    }

    /**
     * Adds one row per entity in a single transaction; oldEntites is searched only to keep each
     * item's previous confirm time.
     */
    fun insert(entities: List<PointUseInfo>, oldEntites: List<PointUseInfo>) {
        var db: SQLiteDatabase? = null

        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            var isSucceed = true
            for (pointInfo in entities) {
                val values = ContentValues()
                values.put(COLUMN_ITEM_ID, pointInfo.itemId)
                values.put(COLUMN_TITLE_TEXT, pointInfo.titleText)
                values.put(COLUMN_DETAIL_TEXT, pointInfo.detailText)
                values.put(COLUMN_OUT_URL, pointInfo.outUrl)
                values.put(COLUMN_DISP_IMG, pointInfo.dispImg)
                values.put(COLUMN_LAST_UPDATE_TIME, pointInfo.lastUpdateTime)
                values.put(COLUMN_LAST_CONFIRM_TIME, pointInfo.lastConfirmTime)
                // A stored lastConfirmTime replaces the incoming one. For example, if new "A" has
                // time T2 and old "A" has T1, T1 is written. Items with no old match keep their
                // own value.
                val oldPointInfo = oldEntites.firstOrNull { pointInfo.itemId == it.itemId }
                if (oldPointInfo != null)
                    values.put(COLUMN_LAST_CONFIRM_TIME, oldPointInfo.lastConfirmTime)

                values.put(COLUMN_DISPLAY_ORDER, pointInfo.displayOrder)
                // SQLiteDatabase.insert returns -1 on failure instead of throwing; the loop
                // continues but the flag stays false.
                if (db.insert(TABLE_NAME, null, values) == -1L)
                    isSucceed = false
            }
            // If any insert failed, the transaction is not marked successful, so endTransaction
            // rolls back every row from this call.
            if (isSucceed)
                db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            // If writableDatabase itself throws, db is still null and there is no transaction to
            // end.
            db?.endTransaction()
        }
    }

    /**
     * Sets lastConfirmTime (null allowed) for the row with itemId. Returns the affected row count,
     * 0 if no row has that ID and -1 if an exception occurred.
     */
    fun update(itemId: String, lastConfirmTime: String?): Int {
        val values = ContentValues()
        values.put(COLUMN_LAST_CONFIRM_TIME, lastConfirmTime)
        val selection = "$COLUMN_ITEM_ID=?"
        var db: SQLiteDatabase? = null
        var rows = -1
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            rows = db.update(TABLE_NAME, values, selection, arrayOf(itemId))
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
        return rows
    }

    /**
     * A null where clause removes every row; the return is the count removed, or -1 on error.
     */
    fun delete(): Int {
        var db: SQLiteDatabase? = null
        var rows = -1
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            rows = db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
        return rows
    }

    /**
     * getColumnIndex yields -1 for a missing column, so the getter throws; any failure here
     * produces null rather than a partial entity.
     */
    private fun getEntity(cursor: Cursor): PointUseInfo? {
        try {
            val itemId = cursor.getString(cursor.getColumnIndex(COLUMN_ITEM_ID))
            val titleText = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE_TEXT))
            val detailText = cursor.getString(cursor.getColumnIndex(COLUMN_DETAIL_TEXT))
            val outUrl = cursor.getString(cursor.getColumnIndex(COLUMN_OUT_URL))
            val dispImg = cursor.getString(cursor.getColumnIndex(COLUMN_DISP_IMG))
            val lastConfirmTime = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_CONFIRM_TIME))
            val lastUpdateTime = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_UPDATE_TIME))
            val displayOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_ORDER))
            return PointUseInfo(itemId, titleText, detailText, outUrl, dispImg, lastUpdateTime, lastConfirmTime, displayOrder)
        } catch (e: Throwable) {
            return null
        }
    }
}
