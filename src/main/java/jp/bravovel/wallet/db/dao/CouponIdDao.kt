/*
 * Records used coupon ids with their use times in the UsedCoupon table and answers lookups on it:
 * whether an id was used, how many rows exist, and the full list. deleteOldCouponIds trims the
 * table in two steps, first reading the oldest ids and then deleting them. Each write opens its
 * own transaction and marks it successful only when the statement succeeds, and each read closes
 * its cursor in finally. Errors are logged and mapped to false, 0, null or a silent no-op rather
 * than thrown.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.io.IOException
import jp.bravovel.wallet.core.extension.toArrayList
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.qr.remote.model.UsedCoupon
import jp.bravovel.wallet.util.LogUtil

class CouponIdDao(private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "UsedCoupon"
        private const val COLUMN_USED_COUPON_ID = "usedCouponId"
        private const val COLUMN_USED_TIME = "usedTime"
        private val COLUMNS = arrayOf(
            COLUMN_USED_COUPON_ID,
            COLUMN_USED_TIME
        )
    }

    /**
     * Delete and insert each commit in their own transaction with no outer one, so a failed insert
     * leaves the table empty rather than holding the old rows.
     */
    fun refresh(usedCoupon: UsedCoupon) {
        delete()
        insert(usedCoupon)
    }

    /**
     * Binds cpnId as a selection argument for an exact match. A false result means either that no
     * row matched or that the query failed and was logged.
     */
    fun isFoundCouponId(cpnId: String): Boolean {
        var cursor: Cursor? = null
        var foundCouponIds = false
        try {
            val database = dbManager.readableDatabase
            cursor = database.query(
                TABLE_NAME,
                COLUMNS,
                "$COLUMN_USED_COUPON_ID=?",
                arrayOf(cpnId),
                null,
                null,
                null
            )
            val couponIdEntities = cursor.toArrayList {
                getEntity(cursor)
            }
            if (couponIdEntities.size > 0) {
                foundCouponIds = true
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            cursor?.close()
        }
        return foundCouponIds
    }

    /**
     * Counts by building a list of every row rather than using COUNT. An empty table and a failed
     * query both yield 0.
     */
    fun getCount(): Int {
        var cursor: Cursor? = null
        return try {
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
            val couponIds = cursor.toArrayList {
                getEntity(cursor)
            }
            couponIds.size
        } catch (e: SQLException) {
            LogUtil.e(e)
            0
        } catch (e: IOException) {
            LogUtil.e(e)
            0
        } finally {
            cursor?.close()
        }
    }

    /**
     * Null signals a logged SQL or IO failure, which callers can tell apart from a list.
     */
    fun findAll(): List<UsedCoupon>? {
        var cursor: Cursor? = null
        return try {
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
            cursor.toArrayList {
                getEntity(cursor)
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

    fun insert(usedCoupon: UsedCoupon) {
        var database: SQLiteDatabase? = null
        try {
            database = dbManager.writableDatabase
            database?.let { db ->
                db.beginTransaction()
                val values = ContentValues()
                values.put(COLUMN_USED_COUPON_ID, usedCoupon.couponId)
                values.put(COLUMN_USED_TIME, usedCoupon.usedTime)
                // A result of -1 means the row was not written. The transaction then stays
                // unmarked and is rolled back by endTransaction in finally.
                val result = db.insert(TABLE_NAME, null, values)
                if (result != -1L) {
                    db.setTransactionSuccessful()
                }
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            database?.endTransaction()
        }
    }

    /**
     * Reads the deleteCount oldest ids first, then deletes every row whose id is in that list. For
     * example, with deleteCount 2 and rows a, b, c at usedTime t1 < t2 < t3, rows a and b are
     * removed. Because the delete matches by id, other rows sharing those ids go too.
     */
    fun deleteOldCouponIds(deleteCount: Int) {
        var database: SQLiteDatabase? = null
        val ids = getOldCouponIds(deleteCount) ?: return
        // Returning on a failed read or an empty list also keeps makePlaceholders from being
        // called with zero.
        if (ids.isEmpty()) return
        val whereClause = "$COLUMN_USED_COUPON_ID IN (" + makePlaceholders(ids.size) + ")"
        try {
            database = dbManager.writableDatabase
            database?.let { db ->
                db.beginTransaction()
                db.delete(
                    TABLE_NAME,
                    whereClause,
                    ids.toTypedArray()
                )
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            database?.endTransaction()
        }
    }

    /**
     * Builds one ? per id so the ids are bound as arguments of the IN clause. For example, len 3
     * gives ?,?,? with a capacity of 3*2-1 = 5.
     */
    private fun makePlaceholders(len: Int): String {
        val sb = StringBuilder(len * 2 - 1)
        sb.append("?")
        for (i in 1 until len) {
            sb.append(",?")
        }
        return sb.toString()
    }

    private fun getOldCouponIds(deleteCount: Int): List<String>? {
        val ids = mutableListOf<String>()
        var cursor: Cursor? = null
        try {
            val database = dbManager.readableDatabase
            // usedTime is the ORDER BY, ascending by default, and deleteCount is the LIMIT, so
            // order follows how SQLite compares the stored usedTime values.
            cursor = database.query(
                TABLE_NAME,
                COLUMNS,
                null,
                null,
                null,
                null,
                COLUMN_USED_TIME,
                deleteCount.toString()
            )
            val couponIdEntities = cursor.toArrayList {
                getEntity(cursor)
            }
            for (entity in couponIdEntities) {
                ids.add(entity.couponId)
            }
            ids.toList()
        } catch (e: SQLException) {
            LogUtil.e(e)
            return null
        } catch (e: IOException) {
            LogUtil.e(e)
            return null
        } finally {
            cursor?.close()
        }
        return ids
    }

    fun delete() {
        var database: SQLiteDatabase? = null
        try {
            database = dbManager.writableDatabase
            database?.let { db ->
                db.beginTransaction()
                db.delete(TABLE_NAME, null, null)
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            database?.endTransaction()
        }
    }

    /**
     * Both columns are read as strings. Any exception, such as one from a missing column index,
     * becomes null through runCatching.
     */
    private fun getEntity(cursor: Cursor): UsedCoupon? {
        return runCatching {
            val usedCouponId = cursor.getString(cursor.getColumnIndex(COLUMN_USED_COUPON_ID))
            val usedTime = cursor.getString(cursor.getColumnIndex(COLUMN_USED_TIME))
            UsedCoupon(usedCouponId, usedTime)
        }.getOrNull()
    }
}
