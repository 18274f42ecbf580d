package jp.bravovel.wallet.db.entity

/**
 * GAのキャンペーンパラメータ (utm_medium, utm_source, utm_campaign, utm_content)。未指定は null.
 */
class GaSendParamEntity {
    var medium: String? = null
    var source: String? = null
    var campaign: String? = null
    var content: String? = null
}
