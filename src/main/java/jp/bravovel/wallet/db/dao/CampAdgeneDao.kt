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
import jp.bravovel.wallet.db.entity.CampAdgeneEntity
import jp.bravovel.wallet.util.LogUtil

/**
 * Reads and writes the CampAdgene table, using the writable and readable databases from dbManager,
 * and maps each row to a CampAdgeneEntity. Read failures return null. Write failures are logged
 * and rolled back rather than thrown.
 */
class CampAdgeneDao(private val dbManager: DbManager) {

    /**
     * TABLE_NAME is public, but the column names are private, so every column-level read and write
     * of this table goes through the methods below. Each name must match the column name in the
     * table exactly.
     */
    companion object {
        const val TABLE_NAME = "CampAdgene"
        private const val COLUMN_CAMPAIGN_ID = "campaignId"
        private const val COLUMN_PRIORITY = "priority"
        private const val COLUMN_OPEN_DATE = "openDate"
        private const val COLUMN_CLOSE_DATE = "closeDate"
        private const val COLUMN_CAMPAIGN_OUT_URL = "campaignOutUrl"
        private const val COLUMN_CAMPAIGN_IMG = "campaignImg"
        private const val COLUMN_ADG_TYPE = "adgType"
        private const val COLUMN_ADG_IOS_ID = "adgIosId"
        private const val COLUMN_ADG_IOS_ID2 = "adgIosId2"
        private const val COLUMN_ADG_AND_ID = "adgAndId"
        private const val COLUMN_ADG_TITLE = "adgTitle"
        private const val COLUMN_ADG_OWNER = "adgOwner"
        private const val COLUMN_READ_FLG = "readFlg"
    }

    /**
     * Delete and insert run inside one outer transaction, so if the insert rolls back the
     * table keeps its previous rows.
     */
    fun refresh(entities: List<CampAdgeneEntity>) {
        getCampAdgenes()
        dbManager.inOneTransaction {
            delete()
            insert(entities)
        }
    }

    /**
     * A null or empty campaignId gives the unfiltered query, so "" returns every row rather than
     * none. Rows sort by priority ascending, then by earliest openDate and latest closeDate. Next
     * come rows whose readFlg is not 2, since the case expression maps 2 to 1 and anything else to
     * 0. The last key is campaignId from its third character on, descending; SQLite substr is
     * 1-based, so for "AB123" the key is "123".
     */
    fun getCampAdgenes(campaignId: String? = null) = when (campaignId.isNullOrEmpty()) {
        // single quotes are doubled so the id stays inside the SQL string literal
        false -> "select * from $TABLE_NAME where $COLUMN_CAMPAIGN_ID = '${campaignId?.replace("'", "''")}'"
        true -> "select * from $TABLE_NAME "
    }.plus("order by ")
        .plus("$COLUMN_PRIORITY asc, ")
        .plus("datetime($COLUMN_OPEN_DATE) asc, ")
        .plus("datetime($COLUMN_CLOSE_DATE) desc, ")
        .plus("(case $COLUMN_READ_FLG when 2 then 1 else 0 end) asc, ")
        .plus("substr($COLUMN_CAMPAIGN_ID, 3) desc")
        .let { execSelectRawQuery(it) }

    /**
     * Returns null when the query throws SQLException or IOException, so callers must tell null
     * (failure) apart from an empty list (no matching rows). The cursor is closed in finally
     * whether or not mapping succeeded.
     */
    private fun execSelectRawQuery(rawQuery: String): List<CampAdgeneEntity>? {
        var cursor: Cursor? = null
        return try {
            cursor = dbManager.readableDatabase.rawQuery(rawQuery, null)
            cursor.toArrayList {
                it.getEntity()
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
     * Writes every field of each entity as one row in its own transaction.
     */
    private fun insert(entities: List<CampAdgeneEntity>) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            var errorFlg = false
            for (entity in entities) {
                val values = ContentValues()
                values.put(COLUMN_CAMPAIGN_ID, entity.campaignId)
                values.put(COLUMN_PRIORITY, entity.priority)
                values.put(COLUMN_OPEN_DATE, entity.openDate)
                values.put(COLUMN_CLOSE_DATE, entity.closeDate)
                values.put(COLUMN_CAMPAIGN_OUT_URL, entity.campaignOutUrl)
                values.put(COLUMN_CAMPAIGN_IMG, entity.campaignImg)
                values.put(COLUMN_ADG_TYPE, entity.adgType)
                values.put(COLUMN_ADG_IOS_ID, entity.adgIosId)
                values.put(COLUMN_ADG_IOS_ID2, entity.adgIosId2)
                values.put(COLUMN_ADG_AND_ID, entity.adgAndId)
                values.put(COLUMN_ADG_TITLE, entity.adgTitle)
                values.put(COLUMN_ADG_OWNER, entity.adgOwner)
                values.put(COLUMN_READ_FLG, entity.readFlg)
                // A failed insert returns -1 instead of throwing. The loop keeps going, but the
                // flag stops the commit, so a single bad row discards the whole batch.
                if (db.insert(TABLE_NAME, null, values) == -1L) {
                    errorFlg = true
                }
            }
            if (!errorFlg) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // endTransaction commits only if setTransactionSuccessful was called, otherwise it
            // rolls back. This also covers the SQLException path.
            db?.endTransaction()
        }
    }

    /**
     * campaignIdをキーに開封フラグを更新する
     *
     * @param campaignEntity entity Entity
     */
    fun updateReadFlg(campaignEntity: CampAdgeneEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            val contentValues = ContentValues().apply {
                put(COLUMN_READ_FLG, campaignEntity.readFlg)
            }
            val update = db.update(
                TABLE_NAME,
                contentValues,
                "$COLUMN_CAMPAIGN_ID = ?",
                arrayOf(
                    campaignEntity.campaignId
                )
            )
            // update returns the number of affected rows, so an id that matches nothing gives 0
            // and the transaction still commits with no change.
            if (update != -1) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * campaignIdをキーに開封フラグを更新する
     *
     * @param campaignEntityList List<CampAdgeneEntity>
     */
    fun updateReadFlg(campaignEntityList: List<CampAdgeneEntity>) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            var errorFlg = false
            for (entity in campaignEntityList) {
                val contentValues = ContentValues().apply {
                    put(COLUMN_READ_FLG, entity.readFlg)
                }
                val update = db.update(
                    TABLE_NAME,
                    contentValues,
                    "$COLUMN_CAMPAIGN_ID = ?",
                    arrayOf(
                        entity.campaignId
                    )
                )
                // The loop does not stop at a failure. Remaining updates still run, but they are
                // rolled back together with the rest.
                if (update == -1) {
                    errorFlg = true
                }
            }
            if (!errorFlg) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }


    /**
     * レコードを削除する
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            if (db != null) {
                // トランザクション開始
                db.beginTransaction()
                // A null where clause matches every row.
                db.delete(TABLE_NAME, null, null)
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Any exception while reading a column is caught by runCatching, and the row maps to null
     * instead of failing the whole query.
     */
    private fun Cursor.getEntity() = runCatching {
        val campaignId = getString(getColumnIndex(COLUMN_CAMPAIGN_ID))
        val priority = getInt(getColumnIndex(COLUMN_PRIORITY))
        val openDate = getString(getColumnIndex(COLUMN_OPEN_DATE))
        val closeDate = getString(getColumnIndex(COLUMN_CLOSE_DATE))
        val campaignOutUrl = getString(getColumnIndex(COLUMN_CAMPAIGN_OUT_URL))
        // The column stores a path. A non-empty value is prefixed with the web service URL
        // registered under "getIntroUsableShopImgPath", so returned entities carry the full image
        // URL, while an empty value stays empty.
        var campaignImg = getString(getColumnIndex(COLUMN_CAMPAIGN_IMG))
        if (campaignImg.isNotEmpty()) {
            val webServiceUrl = GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath")
            campaignImg = "$webServiceUrl$campaignImg"
        }
        val adgType = getInt(getColumnIndex(COLUMN_ADG_TYPE))
        val adgIosId = getString(getColumnIndex(COLUMN_ADG_IOS_ID))
        val adgIosId2 = getString(getColumnIndex(COLUMN_ADG_IOS_ID2))
        val adgAndId = getString(getColumnIndex(COLUMN_ADG_AND_ID))
        val adgTitle = getString(getColumnIndex(COLUMN_ADG_TITLE))
        val adgOwner = getString(getColumnIndex(COLUMN_ADG_OWNER))
        val readFlg = getInt(getColumnIndex(COLUMN_READ_FLG))

        // campaignImg here is the prefixed value, not the stored one. Passing such an entity back
        // to insert would store the prefixed URL.
        CampAdgeneEntity(
            campaignId = campaignId,
            priority = priority,
            openDate = openDate,
            closeDate = closeDate,
            campaignOutUrl = campaignOutUrl,
            campaignImg = campaignImg,
            adgType = adgType,
            adgIosId = adgIosId,
            adgIosId2 = adgIosId2,
            adgAndId = adgAndId,
            adgTitle = adgTitle,
            adgOwner = adgOwner,
            readFlg = readFlg
        )
    }.getOrNull()
}
