package jp.bravovel.wallet.data.source.remote.api.enum_

/**
 * 共通レスポンスコード
 *
 */
enum class MagiResultCode(val code: Int) {

    /** 成功 */
    SUCCESS(0),

    /** 認可エラー */
    AUTHORIZATION_ERROR(1),

    /** パラメータエラー・EVAパラメーターエラー */
    PARAMETER_ERROR(2),

    /** 03、04、05、40-42、70-77、TUM系以外の異常を全て含む */
    SYSTEM_ERROR(3),

    /** MMバーコード基盤共通を含む */
    MAINTENANCE(6),

    /** 作業ロック */
    OPERATION_LOCK(8),

    /** EVAメンテナンス */
    EVA_MAINTENANCE(9),

}
