package jp.bravovel.wallet.core.extension

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.util.LogUtil

/**
 * Runs block inside one outer transaction. A nested transaction in block that fails rolls the whole back, so a refresh
 * whose insert fails keeps the rows its delete removed. An SQLException is logged.
 */
inline fun DbManager.inOneTransaction(block: () -> Unit) {
    var db: SQLiteDatabase? = null
    try {
        db = writableDatabase
        db.beginTransaction()
        block()
        db.setTransactionSuccessful()
    } catch (e: SQLException) {
        LogUtil.e(e)
    } finally {
        db?.endTransaction()
    }
}
