/*
 * Stores a Coupons record in the Coupons table reached through DbManager and reads it back.
 * refresh calls delete and then insert inside dbManager.inOneTransaction, so the table is cleared
 * before the new row is written. getCoupons queries the columns listed in COLUMNS and passes the
 * cursor to getEntity through getFirstRecord. insert and delete each open their own transaction on
 * the writable database, mark it successful only after their statement completes, and log an
 * SQLException instead of throwing it. The column-name constants link these paths: insert writes
 * by them, COLUMNS limits the query to them, and getEntity reads by them.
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
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.util.LogUtil

/**
 * クーポン用のDAOクラス
 */
class CouponsDao(private val dbManager: DbManager) {

    /**
     * クーポン情報を更新する
     * @param entity クーポン情報
     */
    fun refresh(entity: Coupons) {
        // 既存データをすべて削除し、まとめて入れなおす
        // Delete and insert run inside one outer transaction, so a failed insert keeps the
        // previous rows.
        dbManager.inOneTransaction {
            // Delete must come first because insert only adds a row. In the reverse order, this
            // call would remove the row just written along with the old ones.
            delete()
            // An SQLException inside insert is logged there and never reaches this block as an
            // exception. insert is private, so refresh is the only path in this class that writes
            // a coupon.
            insert(entity)
        }
    }

    /**
     * クーポンを取得する
     * @return クーポン
     */
    fun getCoupons(): Coupons? {
        // The cursor is declared outside try so that finally can close it. It stays null when
        // query throws, and the safe call in finally then skips close.
        var cursor: Cursor? = null
        return try {
            // A null selection and null arguments match every row of the table. Only the columns
            // named in COLUMNS come back, and getEntity later looks each one up by that same name.
            cursor = dbManager.readableDatabase.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
            // getEntity returns null instead of throwing when a column cannot be read, so a
            // mapping failure ends as a null result and does not reach the catch blocks below.
            cursor.getFirstRecord { getEntity(it) }
        } catch (e: SQLException) {
            LogUtil.e(e)

            // A failed query is logged and turned into a null return, so callers get no exception
            // from a read error.
            null
        } catch (e: IOException) {
            LogUtil.e(e)

            null
        } finally {
            // This runs on every path, including after the result has been built. The Coupons
            // object is therefore created from the cursor before the cursor is closed.
            cursor?.close()
        }
    }

    /**
     * クーポンを登録する
     * @param entity クーポン情報
     */
    private fun insert(entity: Coupons) {
        // The database is kept nullable outside try so that finally calls endTransaction only when
        // writableDatabase returned without throwing.
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            // The transaction opens before the values are built. Any way out of the try, including
            // the catch, then passes through endTransaction in finally.
            db.beginTransaction()

            // Inside with(entity), each put reads the Coupons property whose name equals its
            // column constant's value. For example, cpName is written to the column "cpName".
            with(entity) {
                // The puts follow the same order as COLUMNS and getEntity. Adding a column needs a
                // constant, an entry in COLUMNS, a put here, and a matching constructor argument
                // in getEntity.
                val values = ContentValues().apply {
                    put(COLUMN_CID, cid)
                    put(COLUMN_STATUS, status)
                    put(COLUMN_CNAME, cname)
                    put(COLUMN_CP_NAME, cpName)
                    put(COLUMN_POST_PERIOD_FROM, postPeriodFrom)
                    put(COLUMN_POST_PERIOD_TO, postPeriodTo)
                    put(COLUMN_USE_LIMIT_PERIOD_FROM, useLimitPeriodFrom)
                    put(COLUMN_USE_LIMIT_PERIOD_TO, useLimitPeriodTo)
                    put(COLUMN_IMG_URL, imgUrl)
                    put(COLUMN_TARGET_USER, targetUser)
                    put(COLUMN_KIND, kind)
                    // lowerLimit, discountLimit and discount are read back with getLong in
                    // getEntity. The values stored here must therefore be numeric for that read to
                    // succeed.
                    put(COLUMN_LOWER_LIMIT, lowerLimit)
                    put(COLUMN_DISCOUNT_LIMIT, discountLimit)
                    put(COLUMN_DISCOUNT_TYPE, discountType)
                    put(COLUMN_DISCOUNT, discount)
                    put(COLUMN_GENRE1, genre1)
                    put(COLUMN_GENRE2, genre2)
                    put(COLUMN_DESCRIPTION, description)
                    put(COLUMN_USE_METHOD, useMethod)
                    put(COLUMN_USE_CONDITION, useCondition)
                    put(COLUMN_ATTENTION, attention)
                    put(COLUMN_SHOP_LINK, shopLink)
                    put(COLUMN_CONTACT, contact)
                    put(COLUMN_RESERVE_TITLE1, reserveTitle1)
                    put(COLUMN_RESERVE_ITEM1, reserveItem1)
                    put(COLUMN_RESERVE_TITLE2, reserveTitle2)
                    put(COLUMN_RESERVE_ITEM2, reserveItem2)
                    put(COLUMN_RESERVE_TITLE3, reserveTitle3)
                    put(COLUMN_RESERVE_ITEM3, reserveItem3)
                    put(COLUMN_RESERVE_TITLE4, reserveTitle4)
                    put(COLUMN_RESERVE_ITEM4, reserveItem4)
                    put(COLUMN_RESERVE_TITLE5, reserveTitle5)
                    put(COLUMN_RESERVE_ITEM5, reserveItem5)
                    put(COLUMN_MANUAL_COUPON, manualCoupon)
                    put(COLUMN_SHOP_DESCRIPTION, shopDescription)
                    // isNew and isMyCoupon are read back with getString in getEntity, not as
                    // numbers.
                    put(COLUMN_ISNEW, isNew)
                    put(COLUMN_USE_COUNT_STATUS, useCountStatus)
                    put(COLUMN_DISTRIBUTION_COUNT_STATUS, distributionCountStatus)
                    put(COLUMN_IS_MYCOUPON, isMyCoupon)
                }

                // SQLiteDatabase.insert returns the new row ID, or -1 on error. The transaction is
                // therefore marked successful only when a row was actually written.
                if (db.insert(TABLE_NAME, null, values) != -1L) {
                    db.setTransactionSuccessful()
                }
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // If setTransactionSuccessful was not reached, ending the transaction here rolls back
            // the insert.
            db?.endTransaction()
        }
    }

    /**
     * クーポンをすべて削除する
     */
    fun delete() {
        // The same nullable pattern as in insert: endTransaction runs only if writableDatabase
        // returned a database.
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            // A null whereClause and null arguments remove every row in the table, not just one
            // coupon.
            db.delete(TABLE_NAME, null, null)
            // This is reached whenever delete did not throw. The row count is not checked, so
            // clearing an already empty table (0 rows) also commits.
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            // The error is logged and not rethrown, so refresh still goes on to call insert after
            // a failed delete.
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Cursorから各項目を抜き出したクーポンのEntityを作成する
     * @param cursor クーポン情報
     * @return クーポンのEntity
     */
    private fun getEntity(cursor: Cursor): Coupons? {
        // runCatching turns any exception raised while reading a column into a null result. A
        // single unreadable column therefore discards the whole row instead of producing a partial
        // Coupons.
        return kotlin.runCatching {
            // The arguments are positional, so their order must match the Coupons constructor. cid
            // through imgUrl and the later text fields are read with getString, while status,
            // targetUser, kind and discountType use getInt.
            Coupons(
                cursor.getString(cursor.getColumnIndex(COLUMN_CID)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CNAME)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CP_NAME)),
                cursor.getString(cursor.getColumnIndex(COLUMN_POST_PERIOD_FROM)),
                cursor.getString(cursor.getColumnIndex(COLUMN_POST_PERIOD_TO)),
                cursor.getString(cursor.getColumnIndex(COLUMN_USE_LIMIT_PERIOD_FROM)),
                cursor.getString(cursor.getColumnIndex(COLUMN_USE_LIMIT_PERIOD_TO)),
                cursor.getString(cursor.getColumnIndex(COLUMN_IMG_URL)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_TARGET_USER)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_KIND)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_LOWER_LIMIT)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_DISCOUNT_LIMIT)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_DISCOUNT_TYPE)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_DISCOUNT)),
                cursor.getString(cursor.getColumnIndex(COLUMN_GENRE1)),
                cursor.getString(cursor.getColumnIndex(COLUMN_GENRE2)),
                cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)),
                cursor.getString(cursor.getColumnIndex(COLUMN_USE_METHOD)),
                cursor.getString(cursor.getColumnIndex(COLUMN_USE_CONDITION)),
                cursor.getString(cursor.getColumnIndex(COLUMN_ATTENTION)),
                cursor.getString(cursor.getColumnIndex(COLUMN_SHOP_LINK)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_TITLE1)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_ITEM1)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_TITLE2)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_ITEM2)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_TITLE3)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_ITEM3)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_TITLE4)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_ITEM4)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_TITLE5)),
                cursor.getString(cursor.getColumnIndex(COLUMN_RESERVE_ITEM5)),
                cursor.getString(cursor.getColumnIndex(COLUMN_MANUAL_COUPON)),
                cursor.getString(cursor.getColumnIndex(COLUMN_SHOP_DESCRIPTION)),
                cursor.getString(cursor.getColumnIndex(COLUMN_ISNEW)),
                cursor.getString(cursor.getColumnIndex(COLUMN_USE_COUNT_STATUS)),
                cursor.getString(cursor.getColumnIndex(COLUMN_DISTRIBUTION_COUNT_STATUS)),
                cursor.getString(cursor.getColumnIndex(COLUMN_IS_MYCOUPON))
            )
        }.getOrNull()
    }

    /** クーポンのテーブル */
    companion object {
        /** テーブル名 */
        const val TABLE_NAME = "Coupons"

        /**
         * Each value here is both the SQL column name and the name of the Coupons property that
         * insert writes into that column.
         */
        private const val COLUMN_CID = "cid"
        private const val COLUMN_STATUS = "status"
        private const val COLUMN_CNAME = "cname"
        private const val COLUMN_CP_NAME = "cpName"
        private const val COLUMN_POST_PERIOD_FROM = "postPeriodFrom"
        private const val COLUMN_POST_PERIOD_TO = "postPeriodTo"
        private const val COLUMN_USE_LIMIT_PERIOD_FROM = "useLimitPeriodFrom"
        private const val COLUMN_USE_LIMIT_PERIOD_TO = "useLimitPeriodTo"
        private const val COLUMN_IMG_URL = "imgUrl"
        private const val COLUMN_TARGET_USER = "targetUser"
        private const val COLUMN_KIND = "kind"
        private const val COLUMN_LOWER_LIMIT = "lowerLimit"
        private const val COLUMN_DISCOUNT_LIMIT = "discountLimit"
        private const val COLUMN_DISCOUNT_TYPE = "discountType"
        private const val COLUMN_DISCOUNT = "discount"
        private const val COLUMN_GENRE1 = "genre1"
        private const val COLUMN_GENRE2 = "genre2"
        private const val COLUMN_DESCRIPTION = "description"
        private const val COLUMN_USE_METHOD = "useMethod"
        private const val COLUMN_USE_CONDITION = "useCondition"
        private const val COLUMN_ATTENTION = "attention"
        private const val COLUMN_SHOP_LINK = "shopLink"
        private const val COLUMN_CONTACT = "contact"
        private const val COLUMN_RESERVE_TITLE1 = "reserveTitle1"
        private const val COLUMN_RESERVE_ITEM1 = "reserveItem1"
        private const val COLUMN_RESERVE_TITLE2 = "reserveTitle2"
        private const val COLUMN_RESERVE_ITEM2 = "reserveItem2"
        private const val COLUMN_RESERVE_TITLE3 = "reserveTitle3"
        private const val COLUMN_RESERVE_ITEM3 = "reserveItem3"
        private const val COLUMN_RESERVE_TITLE4 = "reserveTitle4"
        private const val COLUMN_RESERVE_ITEM4 = "reserveItem4"
        private const val COLUMN_RESERVE_TITLE5 = "reserveTitle5"
        private const val COLUMN_RESERVE_ITEM5 = "reserveItem5"
        private const val COLUMN_MANUAL_COUPON = "manualCoupon"
        private const val COLUMN_SHOP_DESCRIPTION = "shopDescription"
        /**
         * This column is stored under the name "isNew", the same as its Coupons property.
         */
        private const val COLUMN_ISNEW = "isNew"
        private const val COLUMN_USE_COUNT_STATUS = "useCountStatus"
        private const val COLUMN_DISTRIBUTION_COUNT_STATUS = "distributionCountStatus"
        private const val COLUMN_IS_MYCOUPON = "isMyCoupon"

        /** クーポンのテーブルのカラム  */
        private val COLUMNS = arrayOf(
            COLUMN_CID,
            COLUMN_STATUS,
            COLUMN_CNAME,
            COLUMN_CP_NAME,
            COLUMN_POST_PERIOD_FROM,
            COLUMN_POST_PERIOD_TO,
            COLUMN_USE_LIMIT_PERIOD_FROM,
            COLUMN_USE_LIMIT_PERIOD_TO,
            COLUMN_IMG_URL,
            COLUMN_TARGET_USER,
            COLUMN_KIND,
            COLUMN_LOWER_LIMIT,
            COLUMN_DISCOUNT_LIMIT,
            COLUMN_DISCOUNT_TYPE,
            COLUMN_DISCOUNT,
            COLUMN_GENRE1,
            COLUMN_GENRE2,
            COLUMN_DESCRIPTION,
            COLUMN_USE_METHOD,
            COLUMN_USE_CONDITION,
            COLUMN_ATTENTION,
            COLUMN_SHOP_LINK,
            COLUMN_CONTACT,
            COLUMN_RESERVE_TITLE1,
            COLUMN_RESERVE_ITEM1,
            COLUMN_RESERVE_TITLE2,
            COLUMN_RESERVE_ITEM2,
            COLUMN_RESERVE_TITLE3,
            COLUMN_RESERVE_ITEM3,
            COLUMN_RESERVE_TITLE4,
            COLUMN_RESERVE_ITEM4,
            COLUMN_RESERVE_TITLE5,
            COLUMN_RESERVE_ITEM5,
            COLUMN_MANUAL_COUPON,
            COLUMN_SHOP_DESCRIPTION,
            COLUMN_ISNEW,
            COLUMN_USE_COUNT_STATUS,
            COLUMN_DISTRIBUTION_COUNT_STATUS,
            COLUMN_IS_MYCOUPON
        )
    }
}
