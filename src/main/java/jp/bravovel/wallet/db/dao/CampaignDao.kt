/*
 * Stores campaign records in one SQLite table and reads them back as CampaignEntity lists. A
 * refresh replaces the whole table with a new list and carries each campaign's read flag over by
 * campaignId. The list queries sort rows by priority, dates, read state and id, and can filter by
 * category. Insert and update writes open a transaction on the writable database and mark it
 * successful only when no call reports -1, while delete marks it right after clearing the table.
 * Reads run raw SQL on the readable database and map each cursor row through getEntity, and SQL
 * failures are logged and show up as a null list or an unmarked transaction.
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
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.util.LogUtil

class CampaignDao(private val dbManager: DbManager) {

    /**
     * Integer codes stored in the campaignCategory column. getCampaigns(type) compares that column
     * to category directly, so ALL(0) matches only rows stored with 0, not every row.
     */
    enum class CampaignCategoryType(val category: Int) {
        /** すべて */
        ALL(0),
        /** ポイント */
        POINT(1),
        /** クーポン */
        COUPON(2),
        /** そのほか */
        OTHER(3)
    }

    companion object {
        /**
         * The table name is public, while the column names stay private and serve as ContentValues
         * keys, raw SQL text and cursor lookups alike, so a rename has to be made in all three
         * uses at once.
         */
        const val TABLE_NAME = "Campaign"

        private const val COLUMN_CAMPAIGN_ID = "campaignId"
        private const val COLUMN_PRIORITY = "priority"
        private const val COLUMN_OPEN_DATE = "openDate"
        private const val COLUMN_CLOSE_DATE = "closeDate"
        private const val COLUMN_CAMPAIGN_OUT_URL = "campaignOutUrl"
        private const val COLUMN_CAMPAIGN_CATEGORY = "campaignCategory"
        private const val COLUMN_CAMPAIGN_TEXT1 = "campaignText1"
        private const val COLUMN_CAMPAIGN_TEXT2 = "campaignText2"
        private const val COLUMN_CAMPAIGN_TEXT3 = "campaignText3"
        private const val COLUMN_CAMPAIGN_IMG = "campaignImg"
        private const val COLUMN_BRIGHTNESS_BORDER_RED = "brightnessBorderRed"
        private const val COLUMN_BRIGHTNESS_BORDER_GREEN = "brightnessBorderGreen"
        private const val COLUMN_BRIGHTNESS_BORDER_BLUE = "brightnessBorderBlue"
        private const val COLUMN_BRIGHTNESS_BG_RED = "brightnessBgRed"
        private const val COLUMN_BRIGHTNESS_BG_GREEN = "brightnessBgGreen"
        private const val COLUMN_BRIGHTNESS_BG_BLUE = "brightnessBgBlue"
        private const val COLUMN_BRIGHTNESS_FONT_RED = "brightnessFontRed"
        private const val COLUMN_BRIGHTNESS_FONT_GREEN = "brightnessFontGreen"
        private const val COLUMN_BRIGHTNESS_FONT_BLUE = "brightnessFontBlue"
        private const val COLUMN_BRIGHTNESS_TITLE_RED = "brightnessTitleRed"
        private const val COLUMN_BRIGHTNESS_TITLE_GREEN = "brightnessTitleGreen"
        private const val COLUMN_BRIGHTNESS_TITLE_BLUE = "brightnessTitleBlue"
        private const val COLUMN_BRIGHTNESS_SERVICE_RED = "brightnessServiceRed"
        private const val COLUMN_BRIGHTNESS_SERVICE_GREEN = "brightnessServiceGreen"
        private const val COLUMN_BRIGHTNESS_SERVICE_BLUE = "brightnessServiceBlue"
        private const val COLUMN_TARGETING_FLG = "targetingFlg"
        private const val COLUMN_READ_FLG = "readFlg"
    }

    /**
     * Read rows are captured before the table is cleared, then their readFlg is written back by
     * campaignId onto the new rows. Campaigns missing from the new list match no row and their
     * read state is dropped. Delete and insert commit in one outer transaction, so a failed
     * insert keeps the previous rows; the read state is written back in its own.
     */
    fun refresh(entities: List<CampaignEntity>) {
        // 既読状態のキャンペーンを保持
        val readCampaigns = getReadCampaign()
        dbManager.inOneTransaction {
            delete()
            insert(entities)
        }
        // A null here means the read query failed, and the write-back is skipped entirely.
        readCampaigns?.let {
            // Each captured entity still holds its old readFlg, so rows in the new list whose
            // campaignId matches get that flag back, overriding the readFlg the new entity was
            // inserted with.
            updateReadFlg(it)
        }
    }

    /**
     * Sort keys: lower priority first, then earlier openDate, then later closeDate, then rows with
     * readFlg 2 after all other flag values, and last campaignId from its third character on,
     * compared as text descending. For example, "XX0012" comes before "XX0005" because "0012" >
     * "0005". datetime() yields NULL for text it cannot parse, and SQLite sorts NULL first
     * ascending and last descending.
     */
    fun getCampaigns(): List<CampaignEntity>? {
        val query =
            "select * from $TABLE_NAME" +
                    " order by " +
                    "$COLUMN_PRIORITY asc" +
                    ", datetime($COLUMN_OPEN_DATE) asc" +
                    ", datetime($COLUMN_CLOSE_DATE) desc" +
                    ", (case $COLUMN_READ_FLG when 2 then 1 else 0 end) asc" +
                    ", substr($COLUMN_CAMPAIGN_ID, 3) desc"
        return execSelectRawQuery(query)
    }

    /**
     * Uses the same ordering as getCampaigns(), restricted to one category code interpolated as an
     * integer into the SQL.
     */
    fun getCampaigns(campaignCategoryType: CampaignCategoryType): List<CampaignEntity>? {
        val query = "select * from $TABLE_NAME where $COLUMN_CAMPAIGN_CATEGORY = ${campaignCategoryType.category}" +
                " order by " +
                "$COLUMN_PRIORITY asc" +
                ", datetime($COLUMN_OPEN_DATE) asc" +
                ", datetime($COLUMN_CLOSE_DATE) desc" +
                ", (case $COLUMN_READ_FLG when 2 then 1 else 0 end) asc" +
                ", substr($COLUMN_CAMPAIGN_ID, 3) desc"

        return execSelectRawQuery(query)
    }

    /**
     * Captures rows with any nonzero readFlg, so both 1 and 2 from the ordering above count,
     * letting refresh restore them. The result is null if the query fails.
     */
    private fun getReadCampaign(): List<CampaignEntity>? {
        val query = "select * from $TABLE_NAME where $COLUMN_READ_FLG != 0"
        return execSelectRawQuery(query)
    }

    /**
     * A null result means the query threw SQLException or IOException, while an empty list means
     * it ran and matched nothing. The cursor is closed in finally on both paths.
     */
    private fun execSelectRawQuery(rawQuery: String): List<CampaignEntity>? {
        var cursor: Cursor? = null
        var campaignEntities: List<CampaignEntity>? = null
        try {
            cursor = dbManager.readableDatabase.rawQuery(rawQuery, null)
            // Each row goes through getEntity, which yields null for a row it cannot map.
            campaignEntities = cursor.toArrayList { getEntity(it) }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return campaignEntities
    }

    /**
     * キャンペーン情報を挿入する。
     *
     * @param entities キャンペーンエンティティ
     */
    private fun insert(entities: List<CampaignEntity>) {
        var db: SQLiteDatabase? = null
        try {
            // This flag is sticky: once any insert returns -1 it stays true. With three entities
            // where the second fails, setTransactionSuccessful is never called, and endTransaction
            // rolls back all three rows.
            var isInsertError = false
            db = dbManager.writableDatabase
            db?.apply {
                beginTransaction()
            }
            for (entity in entities) {
                // campaignCategory is turned from a string into an int, so "" becomes 0 and "2"
                // becomes 2. Non-numeric text throws NumberFormatException, which the SQLException
                // catch does not take, so it escapes insert after finally ends the transaction
                // unmarked.
                val contentValues = ContentValues().apply {
                    // CAMPAIGN_ID
                    put(COLUMN_CAMPAIGN_ID, entity.campaignId)
                    // PRIORITY
                    put(COLUMN_PRIORITY, entity.priority)
                    // OPEN_DATE
                    put(COLUMN_OPEN_DATE, entity.openDate)
                    // CLOSE_DATE
                    put(COLUMN_CLOSE_DATE, entity.closeDate)
                    // CAMPAIGN_OUT_URL
                    put(COLUMN_CAMPAIGN_OUT_URL, entity.campaignOutUrl)
                    // CAMPAIGN_CATEGORY
                    put(COLUMN_CAMPAIGN_CATEGORY, if (entity.campaignCategory == "") 0 else entity.campaignCategory.toInt())
                    // CAMPAIGN_TEXT1
                    put(COLUMN_CAMPAIGN_TEXT1, entity.campaignText1)
                    // CAMPAIGN_TEXT2
                    put(COLUMN_CAMPAIGN_TEXT2, entity.campaignText2)
                    // CAMPAIGN_TEXT3
                    put(COLUMN_CAMPAIGN_TEXT3, entity.campaignText3)
                    // CAMPAIGN_IMG
                    put(COLUMN_CAMPAIGN_IMG, entity.campaignImg)
                    // BRIGHTNESS_BORDER_RED
                    put(COLUMN_BRIGHTNESS_BORDER_RED, entity.brightnessBorderRed)
                    // BRIGHTNESS_BORDER_GREEN
                    put(COLUMN_BRIGHTNESS_BORDER_GREEN, entity.brightnessBorderGreen)
                    // BRIGHTNESS_BORDER_BLUE
                    put(COLUMN_BRIGHTNESS_BORDER_BLUE, entity.brightnessBorderBlue)
                    // BRIGHTNESS_BG_RED
                    put(COLUMN_BRIGHTNESS_BG_RED, entity.brightnessBgRed)
                    // BRIGHTNESS_BG_GREEN
                    put(COLUMN_BRIGHTNESS_BG_GREEN, entity.brightnessBgGreen)
                    // BRIGHTNESS_BG_BLUE
                    put(COLUMN_BRIGHTNESS_BG_BLUE, entity.brightnessBgBlue)
                    // BRIGHTNESS_FONT_RED
                    put(COLUMN_BRIGHTNESS_FONT_RED, entity.brightnessFontRed)
                    // BRIGHTNESS_FONT_GREEN
                    put(COLUMN_BRIGHTNESS_FONT_GREEN, entity.brightnessFontGreen)
                    // BRIGHTNESS_FONT_BLUE
                    put(COLUMN_BRIGHTNESS_FONT_BLUE, entity.brightnessFontBlue)
                    // BRIGHTNESS_TITLE_RED
                    put(COLUMN_BRIGHTNESS_TITLE_RED, entity.brightnessTitleRed)
                    // BRIGHTNESS_TITLE_GREEN
                    put(COLUMN_BRIGHTNESS_TITLE_GREEN, entity.brightnessTitleGreen)
                    // BRIGHTNESS_TITLE_BLUE
                    put(COLUMN_BRIGHTNESS_TITLE_BLUE, entity.brightnessTitleBlue)
                    // BRIGHTNESS_SERVICE_RED
                    put(COLUMN_BRIGHTNESS_SERVICE_RED, entity.brightnessServiceRed)
                    // BRIGHTNESS_SERVICE_GREEN
                    put(COLUMN_BRIGHTNESS_SERVICE_GREEN, entity.brightnessServiceGreen)
                    // BRIGHTNESS_SERVICE_BLUE
                    put(COLUMN_BRIGHTNESS_SERVICE_BLUE, entity.brightnessServiceBlue)
                    // TARGETING_FLG
                    put(COLUMN_TARGETING_FLG, entity.targetingFlg)
                    // READ_FLG
                    put(COLUMN_READ_FLG, entity.readFlg)
                }
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing.
                val res = db.insert(TABLE_NAME, null, contentValues)
                isInsertError = if (res == -1L) true else isInsertError
            }
            when (isInsertError) {
                false -> db.setTransactionSuccessful()
                else -> {}
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // This runs on every path, and without a prior setTransactionSuccessful the work
            // inside is rolled back.
            db?.endTransaction()
        }
    }

    /**
     * Sets one campaign's readFlg by campaignId in its own transaction. An id matching no row
     * updates 0 rows and still counts as success.
     */
    fun updateReadFlg(campaignEntity: CampaignEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.apply {
                beginTransaction()
            }
            val contentValues = ContentValues()
            // READ_FLG
            contentValues.put(COLUMN_READ_FLG, campaignEntity.readFlg)
            val res = db.update(TABLE_NAME, contentValues, "$COLUMN_CAMPAIGN_ID = ?", arrayOf(campaignEntity.campaignId))
            when (res != -1) {
                true -> db.setTransactionSuccessful()
                else -> {}
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Batch form used by refresh: all updates share one transaction, and a single -1 result leaves
     * it unmarked, so every flag in the batch is rolled back together.
     */
    fun updateReadFlg(campaignEntityList: List<CampaignEntity>) {
        var db: SQLiteDatabase? = null
        try {
            var isUpdateError = false
            db = dbManager.writableDatabase
            db?.apply {
                beginTransaction()
            }
            campaignEntityList.forEach { campaign ->
                val contentValue = ContentValues().apply {
                    // READ_FLG
                    put(COLUMN_READ_FLG, campaign.readFlg)
                }
                val res = db.update(TABLE_NAME, contentValue, "$COLUMN_CAMPAIGN_ID = ?", arrayOf(campaign.campaignId))
                isUpdateError = if (res == -1) true else isUpdateError
            }
            when (isUpdateError) {
                false -> db.setTransactionSuccessful()
                else -> {}
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * キャンペーン情報を削除する。
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.apply {
                beginTransaction()
                // A null where clause removes every row. Success is marked right after, so the
                // table is empty on return unless SQLException was thrown.
                delete(TABLE_NAME, null, null)
                setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Each column is looked up by name, so the mapping works with select * whatever the column
     * order. A missing column gives index -1, the getter throws, and the catch turns any Throwable
     * into a null entity.
     */
    private fun getEntity(cursor: Cursor): CampaignEntity? {
        return try {
            // campaignCategory is read as an int and rebuilt as a string, so a category inserted
            // as "" comes back as "0".
            CampaignEntity(
                    campaignId = cursor.getString(cursor.getColumnIndex(COLUMN_CAMPAIGN_ID)),
                    priority = cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY)),
                    openDate = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_DATE)),
                    closeDate = cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_DATE)),
                    campaignOutUrl = cursor.getString(cursor.getColumnIndex(COLUMN_CAMPAIGN_OUT_URL)),
                    campaignCategory = cursor.getInt(cursor.getColumnIndex(COLUMN_CAMPAIGN_CATEGORY)).toString(),
                    campaignText1 = cursor.getString(cursor.getColumnIndex(COLUMN_CAMPAIGN_TEXT1)),
                    campaignText2 = cursor.getString(cursor.getColumnIndex(COLUMN_CAMPAIGN_TEXT2)),
                    campaignText3 = cursor.getString(cursor.getColumnIndex(COLUMN_CAMPAIGN_TEXT3)),
                    campaignImg = cursor.getString(cursor.getColumnIndex(COLUMN_CAMPAIGN_IMG)).let {
                        // A non-empty stored value is appended to the base that GlobalConfig
                        // returns for the getIntroUsableShopImgPath key, so "a.png" becomes that
                        // base plus "a.png". An empty value stays empty, so no bare base is
                        // produced.
                        if (it.isNotEmpty()) GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath") + it else it
                    },
                    brightnessBorderRed = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BORDER_RED)),
                    brightnessBorderGreen = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BORDER_GREEN)),
                    brightnessBorderBlue = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BORDER_BLUE)),
                    brightnessBgRed = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BG_RED)),
                    brightnessBgGreen = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BG_GREEN)),
                    brightnessBgBlue = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BG_BLUE)),
                    brightnessFontRed = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_FONT_RED)),
                    brightnessFontGreen = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_FONT_GREEN)),
                    brightnessFontBlue = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_FONT_BLUE)),
                    brightnessTitleRed = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_TITLE_RED)),
                    brightnessTitleGreen = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_TITLE_GREEN)),
                    brightnessTitleBlue = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_TITLE_BLUE)),
                    brightnessServiceRed = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_SERVICE_RED)),
                    brightnessServiceGreen = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_SERVICE_GREEN)),
                    brightnessServiceBlue = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_SERVICE_BLUE)),
                    targetingFlg = cursor.getInt(cursor.getColumnIndex(COLUMN_TARGETING_FLG)),
                    readFlg = cursor.getInt(cursor.getColumnIndex(COLUMN_READ_FLG))
            )
        } catch (e: Throwable) {
            null
        }
    }
}
