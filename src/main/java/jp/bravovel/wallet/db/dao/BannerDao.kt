/*
 * Stores banner rows in a local SQLite table and reads one back at random. refresh runs delete and
 * then insert through inOneTransaction, and each of those two also begins and ends its own
 * transaction on the writable database. getBanner queries one row and getEntity turns it into a
 * BannerEntity, prefixing the stored image name with a web service base URL. SQL errors are logged
 * and not rethrown, so callers get null from reads and no exception from writes.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import java.io.IOException

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.core.extension.inOneTransaction
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.BannerEntity
import jp.bravovel.wallet.util.LogUtil

class BannerDao(private val dbManager: DbManager) {

    /**
     * リフレッシュ(全削除してから更新）
     * @param entities 更新対象のEntity
     */
    fun refresh(entities: List<BannerEntity>) {
        // Delete and insert run inside one outer transaction, so a failed insert keeps the
        // previous rows.
        dbManager.inOneTransaction {
            delete()
            insert(entities)
        }
    }

    /**
     * バナー画像情報の取得
     */
    fun getBanner(): BannerEntity? {
        var cursor: Cursor? = null
        return try {
            // Ordering by SQLite's RANDOM() with a limit of "1" picks one row at random on each
            // call, or no row when the table is empty.
            cursor = dbManager.readableDatabase
                .query(TABLE_NAME, COLUMNS, null, null, null, null, "RANDOM()", "1")
            cursor.getFirstRecord { getEntity(it) }
        } catch (e: SQLException) {
            LogUtil.e(e)
            null
        } catch (ioException: IOException) {
            LogUtil.e(ioException)
            null
        } finally {
            // The null check lets the cursor be closed on every path, even when the query throws
            // before the cursor is assigned.
            cursor?.close()
        }
    }

    private fun getEntity(cursor: Cursor): BannerEntity? {
        // Any exception while reading the row, such as from a missing column or a null image name,
        // gives a null entity instead of being thrown.
        return runCatching {
            val bannerId = cursor.getString(cursor.getColumnIndex(COLUMN_BANNER_ID))
            val openDate = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_DATE))
            val closeDate = cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_DATE))
            val bannerOutUrl = cursor.getString(cursor.getColumnIndex(COLUMN_BANNER_OUT_URL))
            val bannerImg = cursor.getString(cursor.getColumnIndex(COLUMN_BANNER_IMG))
            // A stored "a.png" becomes the base path for "getIntroUsableShopImgPath" followed by
            // "a.png"; an empty name stays empty, so no bare base URL is produced.
            val bannerImgUrl = if (bannerImg.isNotEmpty()) {
                GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath") + bannerImg
            } else {
                bannerImg
            }
            val targetingFlg = cursor.getInt(cursor.getColumnIndex(COLUMN_TARGETING_FLG))
            BannerEntity(bannerId, openDate, closeDate, bannerOutUrl, bannerImgUrl, targetingFlg)
        }.getOrNull()
    }

    private fun insert(entities: List<BannerEntity>) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            // A row whose insert returns -1 marks the batch failed but the loop goes on; the
            // transaction is then never marked successful, so its inserts are rolled back.
            var failuer = false
            for (entity in entities) {
                val contentValues = ContentValues()
                contentValues.put(COLUMN_BANNER_ID, entity.bannerId)
                contentValues.put(COLUMN_OPEN_DATE, entity.openDate)
                contentValues.put(COLUMN_CLOSE_DATE, entity.closeDate)
                contentValues.put(COLUMN_BANNER_OUT_URL, entity.bannerOutUrl)
                contentValues.put(COLUMN_BANNER_IMG, entity.bannerImg)
                contentValues.put(COLUMN_TARGETING_FLG, entity.targetingFlg)
                if (db!!.insert(TABLE_NAME, null, contentValues) == -1L) {
                    failuer = true
                }
            }
            if (failuer == false) {
                db!!.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // Ending the transaction in finally releases it even after an exception, and without a
            // prior setTransactionSuccessful its changes are discarded.
            db?.endTransaction()
        }
    }

    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.apply {
                beginTransaction()
                // A null where clause removes every row in the table.
                delete(TABLE_NAME, null, null)
                setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    companion object {

        const val TABLE_NAME = "Banner"

        private const val COLUMN_BANNER_ID = "bannerId"
        private const val COLUMN_OPEN_DATE = "openDate"
        private const val COLUMN_CLOSE_DATE = "closeDate"
        private const val COLUMN_BANNER_OUT_URL = "bannerOutUrl"
        private const val COLUMN_BANNER_IMG = "bannerImg"
        private const val COLUMN_TARGETING_FLG = "targetingFlg"

        /**
         * Projection for getBanner; getEntity looks each column up by name, so this order does not
         * affect reading.
         */
        private val COLUMNS = arrayOf(
            COLUMN_BANNER_ID,
            COLUMN_OPEN_DATE,
            COLUMN_CLOSE_DATE,
            COLUMN_BANNER_OUT_URL,
            COLUMN_BANNER_IMG,
            COLUMN_TARGETING_FLG
        )
    }
}
