/*
 * Stores side menu entries in the SideMenu table by group id and reads them back one group at a
 * time. refresh replaces a group's rows by deleting them and then inserting the new list, each
 * step in its own transaction on the writable database. getSideMenu queries the readable database
 * and maps each row through getEntity. SQL errors are logged rather than thrown, so callers see a
 * failure only as a null from getSideMenu or as rows missing after refresh.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import java.io.IOException

import jp.bravovel.wallet.core.extension.toArrayList
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.SideMenuEntity
import jp.bravovel.wallet.db.entity.SideMenuGroupId
import jp.bravovel.wallet.util.LogUtil

class SideMenuDao(private val dbManager: DbManager) {
    companion object {
        const val TABLE_NAME = "SideMenu"
        private const val COLUMN_GROUP_ID = "groupId"
        private const val COLUMN_MENU_ID = "menuId"
        private const val COLUMN_TITLE = "title"
        private const val COLUMN_URL = "url"
        private val COLUMNS = arrayOf(COLUMN_GROUP_ID, COLUMN_MENU_ID, COLUMN_TITLE, COLUMN_URL)
    }

    // DB更新
    fun refresh(groupId: SideMenuGroupId, entities: List<SideMenuEntity>) {
        // Only this group's rows are deleted before inserting; other groups are kept.
        // Delete and insert run in separate transactions, so a failed insert leaves this group
        // empty.
        deleteGroup(groupId)
        insert(groupId, entities)
    }

    /**
     * データ取得
     *
     * @param groupId [SideMenuGroupId] サイドメニューグループID
     * @return サイドメニューEntityリスト 取得できない場合はnull
     */
    fun getSideMenu(groupId: SideMenuGroupId): List<SideMenuEntity>? {
        var cursor: Cursor? = null
        return try {
            val db: SQLiteDatabase = dbManager.readableDatabase
            // Filters to the requested group and leaves out rows whose menuId is "4"; both values
            // are passed as bound string arguments, not spliced into the SQL.
            cursor = db.query(
                TABLE_NAME, COLUMNS, "$COLUMN_GROUP_ID = ? AND $COLUMN_MENU_ID != ?",
                arrayOf(groupId.id.toString(), "4"), null, null, null
            )
            // The list is built inside try, so all rows are read before finally closes the cursor.
            cursor.toArrayList { cursor -> getEntity(cursor) }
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
     * 指定のgroupIdでサイドメニューを挿入する
     *
     * @param groupId サイドメニューグループID
     * @param entities サイドメニューEntityリスト
     */
    private fun insert(groupId: SideMenuGroupId, entities: List<SideMenuEntity>) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            // One -1 from insert marks the batch for rollback. The loop still runs over the
            // remaining entities, but without setTransactionSuccessful, endTransaction discards
            // every row inserted by this call.
            var isRollBack = false
            for (entity in entities) {
                val values = ContentValues()
                values.put(COLUMN_GROUP_ID, groupId.id)
                values.put(COLUMN_MENU_ID, entity.menuId)
                values.put(COLUMN_TITLE, entity.title)
                values.put(COLUMN_URL, entity.url)
                val result = db.insert(TABLE_NAME, null, values)
                if (result == -1L) {
                    isRollBack = true
                }
            }
            // An empty list skips the loop and commits nothing, which leaves the group empty after
            // refresh.
            if (!isRollBack) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // db stays null if writableDatabase throws, and then no transaction is ended.
            db?.endTransaction()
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
            db?.endTransaction()
        }
    }

    private fun deleteGroup(groupId: SideMenuGroupId) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            // Deletes only rows whose groupId matches; a group with no rows deletes nothing and
            // still commits.
            db.delete(TABLE_NAME, "$COLUMN_GROUP_ID = ?", arrayOf(groupId.id.toString()))
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Any exception while reading the three columns becomes null instead of propagating. groupId
     * is not read back, so the returned entities carry no group.
     */
    private fun getEntity(cursor: Cursor): SideMenuEntity? {
        return runCatching {
            SideMenuEntity(
                menuId = cursor.getString(cursor.getColumnIndex(COLUMN_MENU_ID)),
                title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
                url = cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
            )
        }.getOrNull()
    }
}
