/*
 * Caches an easy-pay state in the EsyInfo table as one flat row that merges three model parts:
 * chargeable status, rule agreement and user amounts. refreshEsyInfo empties the table and writes
 * the new row inside one transaction. Each getter then queries only its own columns and rebuilds
 * its part from the first row it finds. Every method catches and logs exceptions instead of
 * throwing, so a getter returns null both for an empty table and for a failed read, and delete
 * leaves the table empty.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import jp.bravovel.wallet.data.source.remote.api.model.EasyPayChargeable
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.model.easypay.EasyPayAgreement
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.model.easypay.EasyPayUserInfo
import jp.bravovel.wallet.util.LogUtil

class EsyInfoDao(private val mDbManager: DbManager) {

    /**
     * Replaces the stored row with info. The delete and the insert share one transaction, so a
     * failed insert rolls back the delete too and the previous row survives.
     */
    fun refreshEsyInfo(info: EasyPayInfo) {
        var db: SQLiteDatabase? = null
        try {
            db = mDbManager.writableDatabase
            db.beginTransaction()

            // SQLiteDatabase.delete returns the number of rows removed, so this check passes for
            // an empty table (0) as well as a filled one.
            val delSuccess = db.delete(TABLE_NAME, null, null)
            if (delSuccess > -1L) {
                val chargeable: EasyPayChargeable? = info.chargeable
                val agreement: EasyPayAgreement? = info.agreement
                val userInfo: EasyPayUserInfo? = info.userInfo

                val contentValues = ContentValues()
                // kantanStatus is always written as -1 here, and none of the getters in this class
                // reads it back.
                contentValues.put(COLUMN_KANTAN_STATUS, -1)

                // A null part leaves its columns out of the insert, so the row is still written
                // but carries no values from info for that part.
                if (chargeable != null) {
                    contentValues.put(COLUMN_CHARGE_USE_ABLE_DISABLE, chargeable.chargeUseAbds)
                    contentValues.put(COLUMN_CHARGE_USE_ABLE_BAL_AMT, chargeable.chargeUseAbleBalAmt)
                    contentValues.put(
                        COLUMN_CHARGE_USE_DISABLE_REASON,
                        chargeable.chargeUseDisableReason
                    )
                }
                if (agreement != null) {
                    contentValues.put(COLUMN_ACCEPT_STATE, agreement.acptstat)
                    contentValues.put(COLUMN_PAY_USE_RULES_VER, agreement.payUseRulesVer)
                    contentValues.put(COLUMN_PAY_USE_RULES_ACCEPT_VER, agreement.payUseRulesAcptVer)
                    contentValues.put(COLUMN_PAY_USE_RULES, agreement.payUseRules)
                    contentValues.put(COLUMN_PAY_USE_RULES_CHG, agreement.payUseRulesChg)
                    contentValues.put(COLUMN_CREDIT_LIMIT_CONTENT, agreement.crdtlmtContent)
                    contentValues.put(COLUMN_CREDIT_LIMIT_GROUP, agreement.crdtlmtGrp)
                    contentValues.put(COLUMN_USE_LIMIT_AMT_SET, agreement.useLimitAmtSet)
                }
                if (userInfo != null) {
                    contentValues.put(COLUMN_ALL_TOTAL_AMT, userInfo.allTotalAmt)
                    contentValues.put(COLUMN_AVAILABLE_AMT, userInfo.availableAmt)
                    contentValues.put(COLUMN_LIMIT_AMT, userInfo.limitAmt)
                }
                // insert returns the new row id, or -1 when it fails. Only a real id marks the
                // transaction successful; otherwise endTransaction in finally rolls back the
                // delete as well.
                val insertSuccess = db.insert(TABLE_NAME, null, contentValues)
                if (insertSuccess > -1L)
                    db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so callers cannot tell whether the refresh took
            // effect.
            LogUtil.e(e)
        } finally {
            // Runs even after an exception. db stays null when writableDatabase itself threw, so
            // no transaction is ended in that case.
            db?.endTransaction()
        }
    }

    /**
     * Rebuilds the chargeable part from the first row, or returns null when the table is empty or
     * the read throws.
     */
    fun getChargeable(): EasyPayChargeable? {
        var chargeable: EasyPayChargeable? = null
        var cursor: Cursor? = null
        try {
            val readableDatabase: SQLiteDatabase = mDbManager.getReadableDatabase()
            val columns: Array<String?> = arrayOf<String?>(
                COLUMN_CHARGE_USE_ABLE_DISABLE,
                COLUMN_CHARGE_USE_ABLE_BAL_AMT,
                COLUMN_CHARGE_USE_DISABLE_REASON
            )
            // No selection or ordering is given, so all rows come back. refreshEsyInfo writes a
            // single row after clearing the table, and only the first row is read below.
            cursor = readableDatabase.query(TABLE_NAME, columns, null, null, null, null, null)

            val count: Int = cursor.getCount()
            if (count > 0) {
                cursor.moveToFirst()
                // Indexes 0 to 2 follow the order of the columns array above, so reordering that
                // array means reordering these reads.
                val chargeUseAbds: Int = cursor.getInt(0)
                val chargeUseAbleBalAmt: Int = cursor.getInt(1)
                val chargeUseDisableReason: String = cursor.getString(2)
                chargeable = EasyPayChargeable(
                    chargeUseAbds = chargeUseAbds,
                    _chargeUseAbleBalAmt = chargeUseAbleBalAmt,
                    chargeUseDisableReason = chargeUseDisableReason
                )
            }
        } catch (e: java.lang.Exception) {
            LogUtil.e(e)
        } finally {
            cursor?.close()
        }
        return chargeable
    }

    /**
     * Follows the same pattern as getChargeable for the eight agreement columns. The result is
     * filled field by field after newInstance rather than through a constructor.
     */
    fun getEasyPayAgreement(): EasyPayAgreement? {
        var easyPayAgreement: EasyPayAgreement? = null
        var cursor: Cursor? = null
        try {
            val readableDatabase: SQLiteDatabase = mDbManager.getReadableDatabase()
            val columns: Array<String?> = arrayOf<String?>(
                COLUMN_ACCEPT_STATE,
                COLUMN_PAY_USE_RULES_VER,
                COLUMN_PAY_USE_RULES_ACCEPT_VER,
                COLUMN_PAY_USE_RULES,
                COLUMN_PAY_USE_RULES_CHG,
                COLUMN_CREDIT_LIMIT_CONTENT,
                COLUMN_CREDIT_LIMIT_GROUP,
                COLUMN_USE_LIMIT_AMT_SET
            )
            cursor = readableDatabase.query(TABLE_NAME, columns, null, null, null, null, null)

            val count: Int = cursor.getCount()
            if (count > 0) {
                cursor.moveToFirst()
                easyPayAgreement = EasyPayAgreement.newInstance()
                // Each index matches the position in columns: 0 is acptStat and 7 is
                // useLimitAmtSet. Adding a column means keeping both lists in step.
                easyPayAgreement.acptstat = cursor.getInt(0)
                easyPayAgreement.payUseRulesVer = cursor.getInt(1)
                easyPayAgreement.payUseRulesAcptVer = cursor.getInt(2)
                easyPayAgreement.payUseRules = cursor.getString(3)
                easyPayAgreement.payUseRulesChg = cursor.getString(4)
                easyPayAgreement.crdtlmtContent = cursor.getString(5)
                easyPayAgreement.crdtlmtGrp = cursor.getString(6)
                easyPayAgreement.useLimitAmtSet = cursor.getInt(7)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            cursor?.close()
        }
        return easyPayAgreement
    }

    /**
     * Reads the three amount columns as Long values, unlike the Int reads in getChargeable.
     */
    fun getEasyPayUserInfo(): EasyPayUserInfo? {
        var userInfo: EasyPayUserInfo? = null
        var cursor: Cursor? = null
        try {
            val readableDatabase: SQLiteDatabase = mDbManager.getReadableDatabase()
            val columns: Array<String?> =
                arrayOf<String?>(COLUMN_ALL_TOTAL_AMT, COLUMN_AVAILABLE_AMT, COLUMN_LIMIT_AMT)
            cursor = readableDatabase.query(TABLE_NAME, columns, null, null, null, null, null)

            val count: Int = cursor.getCount()
            if (count > 0) {
                cursor.moveToFirst()
                userInfo = EasyPayUserInfo.newInstance()
                userInfo.allTotalAmt = cursor.getLong(0)
                userInfo.availableAmt = cursor.getLong(1)
                userInfo.limitAmt = cursor.getLong(2)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            cursor?.close()
        }
        return userInfo
    }

    /**
     * Clears every row. The transaction is marked successful whatever the row count, including
     * zero.
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = mDbManager.getWritableDatabase()
            db.beginTransaction()
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    companion object {
        /**
         * Public so other code can name the table; the column names below stay private to this
         * DAO.
         */
        val TABLE_NAME: String = "EsyInfo"

        private val COLUMN_KANTAN_STATUS: String = "kantanStatus"
        private val COLUMN_CHARGE_USE_ABLE_DISABLE: String = "chargeUseAbds"
        private val COLUMN_CHARGE_USE_ABLE_BAL_AMT: String = "chargeUseAbleBalAmt"
        private val COLUMN_CHARGE_USE_DISABLE_REASON: String = "chargeUseDisableReason"
        private val COLUMN_ACCEPT_STATE: String = "acptStat"
        private val COLUMN_PAY_USE_RULES_VER: String = "payUseRulesVer"
        private val COLUMN_PAY_USE_RULES_ACCEPT_VER: String = "payUseRulesAcptVer"
        private val COLUMN_PAY_USE_RULES: String = "payUseRules"
        private val COLUMN_PAY_USE_RULES_CHG: String = "payUseRulesChg"
        private val COLUMN_CREDIT_LIMIT_CONTENT: String = "crdtlmtContent"
        private val COLUMN_CREDIT_LIMIT_GROUP: String = "crdtlmtGrp"
        private val COLUMN_USE_LIMIT_AMT_SET: String = "useLimitAmtSet"
        private val COLUMN_ALL_TOTAL_AMT: String = "allTotalAmt"
        private val COLUMN_AVAILABLE_AMT: String = "availableAmt"
        private val COLUMN_LIMIT_AMT: String = "limitAmt"

        private val COLUMNS: Array<String> = arrayOf(
            COLUMN_KANTAN_STATUS,
            COLUMN_CHARGE_USE_ABLE_DISABLE,
            COLUMN_CHARGE_USE_ABLE_BAL_AMT,
            COLUMN_CHARGE_USE_DISABLE_REASON,
            COLUMN_ACCEPT_STATE,
            COLUMN_PAY_USE_RULES_VER,
            COLUMN_PAY_USE_RULES_ACCEPT_VER,
            COLUMN_PAY_USE_RULES,
            COLUMN_PAY_USE_RULES_CHG,
            COLUMN_CREDIT_LIMIT_CONTENT,
            COLUMN_CREDIT_LIMIT_GROUP,
            COLUMN_USE_LIMIT_AMT_SET,
            COLUMN_ALL_TOTAL_AMT,
            COLUMN_AVAILABLE_AMT,
            COLUMN_LIMIT_AMT
        )
    }


}
