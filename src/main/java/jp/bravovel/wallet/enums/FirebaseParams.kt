/*
 * Maps each constant to a parameter-key string, for example EVENT_CATEGORY to "EventCategory" and
 * LINK_URL to "link_url", so callers must read paramName, not the constant's name.
 */
package jp.bravovel.wallet.enums

enum class FirebaseParams constructor(val paramName: String) {
    EVENT_CATEGORY("EventCategory"),
    EVENT_ACTION("EventAction"),
    EVENT_LABEL("EventLabel"),
    LINK_URL("link_url"),
    DEEP_LINK("deep_link"),
    SERVICE_TITLE("ServiceTitle"),
    TEXT("Text"),
    TAB("Tab"),
    DESCRIPTION("Description"),
    SERVICE("Service"),
    AMOUNT_PAYMENT("AmountPayment"),
    PURCHASE_STORE("PurchaseStore"),
    REDUCTION_POINT("ReductionPoint"),
    BEFORE_BALANCE("BeforeBalance"),
    BALANCE("Balance"),
    BEFORE_POINT_VALUE("BeforePointValue"),
    POINT_VALUE("PointValue")
}
