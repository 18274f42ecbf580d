package jp.bravovel.wallet.db.entity

/**
 * 有効期限切れWOWポイントを格納するEntityクラス
 * @property toBeInvalidWowPoint 失効予定WOWポイント
 * @property toBeInvalidDate 失効予定年月日
 */
data class InvalidWowPointEntity(
        val toBeInvalidWowPoint: Long = 0,
        val toBeInvalidDate: String = ""
)
