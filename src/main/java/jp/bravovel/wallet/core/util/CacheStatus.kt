/*
 * States a cache lookup reports: no data, valid, expired, or a coupon error.
 */
package jp.bravovel.wallet.core.util

enum class CacheStatus {
    NO_DATA,
    VALID,
    EXPIRED,
    COUPON_ERROR
}
