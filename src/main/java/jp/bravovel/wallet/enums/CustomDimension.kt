/*
 * Pairs six-digit status codes with Japanese display labels, grouped by an open or au prefix, by
 * card holding and by cooperation state. getByStatus is the only lookup. It scans the entries in
 * declaration order for an exact status match, optionally rewrites the label, and falls back to
 * ERROR's value when nothing matches. Each entry's code and label are fixed, so changing a code
 * here changes the text returned for it.
 */
package jp.bravovel.wallet.enums

/**
 * status is the lookup key and must stay unique across entries, because getByStatus returns only
 * the first match; value is the text handed back.
 */
enum class CustomDimension constructor(val status: String, val value: String) {
    // 011401：オープン・PAYのみ・連携前
    // 011402：オープン・PAYのみ・連携中
    OPEN_ONLY_AU_PAY_BEFORE_COOPERATION("011401", "オープン・PAYのみ・連携前"),
    OPEN_ONLY_AU_PAY_AFTER_COOPERATION("011402", "オープン・PAYのみ・連携中"),

    // 021411：オープン・物理なし・連携前
    // 021412：オープン・物理なし・連携中
    // 021413：オープン・物理なし・連携後
    // 021421：オープン・物理あり・連携前
    // 021422：オープン・物理あり・連携中
    // 021423：オープン・物理あり・連携後
    OPEN_NONE_PHYSICS_BEFORE_COOPERATION("021411", "オープン・物理なし・連携前"),
    OPEN_NONE_PHYSICS_COOPERATING("021412", "オープン・物理なし・連携中"),
    OPEN_NONE_PHYSICS_AFTER_COOPERATION("021413", "オープン・物理なし・連携後"),
    OPEN_PHYSICS_BEFORE_COOPERATION("021421", "オープン・物理あり・連携前"),
    OPEN_PHYSICS_COOPERATING("021422", "オープン・物理あり・連携中"),
    OPEN_PHYSICS_AFTER_COOPERATION("021423", "オープン・物理あり・連携後"),

    // プリペイドのみ
    // 000000: オープン・未保有
    // 000201：オープン・利用ロック中・連携前
    // 000202：オープン・利用ロック中・連携中
    // 000203：オープン・利用ロック中・連携後
    // 000501：オープン・決済利用制限中・連携前
    // 000502：オープン・決済利用制限中・連携中
    // 000503：オープン・決済利用制限中・連携後
    // 000101：オープン・申込中・連携前
    // 000102：オープン・申込中・連携中
    // 000103：オープン・申込中・連携後
    // 000301：オープン・初回ロック中・連携前
    // 000302：オープン・初回ロック中・連携中
    // 000303：オープン・初回ロック中・連携後
    OPEN_PREPAID_NO_HOLD("000000", "オープン・未保有"),
    /**
     * In the prepaid groups, codes ending in 1, 2 or 3 carry the before, during or after
     * cooperation label, while 000000 carries neither.
     */
    OPEN_PREPAID_LOCK_BEFORE_COOPERATION("000201", "オープン・利用ロック中・連携前"),
    OPEN_PREPAID_LOCK_COOPERATING("000202", "オープン・利用ロック中・連携中"),
    OPEN_PREPAID_LOCK_AFTER_COOPERATION("000203", "オープン・利用ロック中・連携後"),
    OPEN_PREPAID_USE_RESTRICTION_BEFORE_COOPERATION("000501", "オープン・決済利用制限中・連携前"),
    OPEN_PREPAID_USE_RESTRICTION_COOPERATING("000502", "オープン・決済利用制限中・連携中"),
    OPEN_PREPAID_USE_RESTRICTION_AFTER_COOPERATION("000503", "オープン・決済利用制限中・連携後"),
    OPEN_PREPAID_APPLY_BEFORE_COOPERATION("000101", "オープン・申込中・連携前"),
    OPEN_PREPAID_APPLY_COOPERATING("000102", "オープン・申込中・連携中"),
    OPEN_PREPAID_APPLY_AFTER_COOPERATION("000103", "オープン・申込中・連携後"),
    OPEN_PREPAID_FIRST_LOCK_BEFORE_COOPERATION("000301", "オープン・初回ロック中・連携前"),
    OPEN_PREPAID_FIRST_LOCK_COOPERATING("000302", "オープン・初回ロック中・連携中"),
    OPEN_PREPAID_FIRST_LOCK_AFTER_COOPERATION("000303", "オープン・初回ロック中・連携後"),

    // 111401：au・PAYのみ・連携前
    // 111402：au・PAYのみ・連携中
    AU_ONLY_AU_PAY_BEFORE_COOPERATION("111401", "au・PAYのみ・連携前"),
    AU_ONLY_AU_PAY_AFTER_COOPERATION("111402", "au・PAYのみ・連携中"),

    // 121411：au・物理なし・連携前
    // 121412：au・物理なし・連携中
    // 121413：au・物理なし・連携後
    // 121421：au・物理あり・連携前
    // 121422：au・物理あり・連携中
    // 121423：au・物理あり・連携後
    AU_NONE_PHYSICS_BEFORE_COOPERATION("121411", "au・物理なし・連携前"),
    AU_NONE_PHYSICS_COOPERATING("121412", "au・物理なし・連携中"),
    AU_NONE_PHYSICS_AFTER_COOPERATION("121413", "au・物理なし・連携後"),
    AU_PHYSICS_BEFORE_COOPERATION("121421", "au・物理あり・連携前"),
    AU_PHYSICS_COOPERATING("121422", "au・物理あり・連携中"),
    AU_PHYSICS_AFTER_COOPERATION("121423", "au・物理あり・連携後"),

    // プリペイドのみ
    // 100000: au・未保有
    // 100201：au・利用ロック中・連携前
    // 100202：au・利用ロック中・連携中
    // 100203：au・利用ロック中・連携後
    // 100501：au・決済利用制限中・連携前
    // 100502：au・決済利用制限中・連携中
    // 100503：au・決済利用制限中・連携後
    // 100101：au・申込中・連携前
    // 100102：au・申込中・連携中
    // 100103：au・申込中・連携後
    // 100301：au・初回ロック中・連携前
    // 100302：au・初回ロック中・連携中
    // 100303：au・初回ロック中・連携後
    AU_PREPAID_NO_HOLD("100000", "au・未保有"),
    AU_PREPAID_LOCK_BEFORE_COOPERATION("100201", "au・利用ロック中・連携前"),
    AU_PREPAID_LOCK_COOPERATING("100202", "au・利用ロック中・連携中"),
    AU_PREPAID_LOCK_AFTER_COOPERATION("100203", "au・利用ロック中・連携後"),
    AU_PREPAID_USE_RESTRICTION_BEFORE_COOPERATION("100501", "au・決済利用制限中・連携前"),
    AU_PREPAID_USE_RESTRICTION_COOPERATING("100502", "au・決済利用制限中・連携中"),
    AU_PREPAID_USE_RESTRICTION_AFTER_COOPERATION("100503", "au・決済利用制限中・連携後"),
    AU_PREPAID_APPLY_BEFORE_COOPERATION("100101", "au・申込中・連携前"),
    AU_PREPAID_APPLY_COOPERATING("100102", "au・申込中・連携中"),
    AU_PREPAID_APPLY_AFTER_COOPERATION("100103", "au・申込中・連携後"),
    AU_PREPAID_FIRST_LOCK_BEFORE_COOPERATION("100301", "au・初回ロック中・連携前"),
    AU_PREPAID_FIRST_LOCK_COOPERATING("100302", "au・初回ロック中・連携中"),
    AU_PREPAID_FIRST_LOCK_AFTER_COOPERATION("100303", "au・初回ロック中・連携後"),

    // 999999：起動前
    STARTUP_BEFORE_LOGIN("999999", ""),

    // 888888：ログアウト中
    LOGOUT("888888", ""),

    /**
     * ERROR's value is what getByStatus returns for any unmatched status; STARTUP_BEFORE_LOGIN and
     * LOGOUT store the same value, so their lookups return identical text.
     */
    ERROR("", "");

    companion object {
        // A non-empty replaceString replaces "オープン" in the matched value.
        @JvmOverloads
        fun getByStatus(status: String, replaceString: String = ""): String {
            // Linear scan over values(), which allocates a fresh array of all 45 entries on each
            // call.
            return values()
                .firstOrNull { it.status == status }?.let {
                    // Worked example: getByStatus("021413", "au") finds
                    // OPEN_NONE_PHYSICS_AFTER_COOPERATION and returns "au・物理なし・連携後", the same text
                    // as AU_NONE_PHYSICS_AFTER_COOPERATION; au-prefixed labels contain no "オープン"
                    // and come back unchanged.
                    if (replaceString.isNotEmpty()) {
                        it.value.replace("オープン", replaceString)
                    } else {
                        // Reached with the default argument, including from the Java overload that
                        // omits replaceString; for example, "121421" returns "au・物理あり・連携前" as
                        // stored.
                        it.value
                    }
                } ?: ERROR.value
        }
    }
}
