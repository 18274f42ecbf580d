/*
 * Gives each constant a fixed event-name string; the names mix PascalCase and snake_case, so
 * callers must read eventName, not the constant's name.
 */
package jp.bravovel.wallet.enums

enum class FirebaseEvents constructor(val eventName: String) {
    EXISTS_GA_CLICK("GoogleAnalyticsExistClick"),
    DEEP_LINK_SOURCE("deep_link_source"),
    WEBVIEW_FINISHED("webview_finished"),
    RECOMMEND_SERVICE("RecommendService"),
    DEAL_CAMPAIGN("DealCampaign"),
    AU_PAYMENT_ACTIVATION("auPaymentActivation"),
    AU_PAYMENT_COMPLETED("auPaymentCompleted"),
    UPDATE_BALANCE("UpdateBalance"),
    UPDATE_POINT_VALUE("UpdatePointValue")
}
