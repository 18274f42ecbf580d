package jp.bravovel.wallet.core.extension

import android.database.Cursor

/** 先頭行を変換して返す (行がなければ null) */
fun <T> Cursor.getFirstRecord(block: (Cursor) -> T): T? = if (moveToFirst()) block(this) else null

/** 最終行を変換して返す (行がなければ null) */
fun <T> Cursor.getLastRecord(block: (Cursor) -> T): T? = if (moveToLast()) block(this) else null

/** 全行を先頭から順に変換して返す (行がなければ空のリスト、変換できない行 (null) は除く) */
inline fun <T> Cursor.toArrayList(block: (Cursor) -> T?): ArrayList<T> {
    val list = ArrayList<T>()
    if (moveToFirst()) {
        do {
            block(this)?.let { list.add(it) }
        } while (moveToNext())
    }
    return list
}
