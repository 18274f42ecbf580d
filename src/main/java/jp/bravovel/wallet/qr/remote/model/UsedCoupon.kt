/*
 * Pairs a coupon ID with its use time, both as strings.
 */
package jp.bravovel.wallet.qr.remote.model

data class UsedCoupon(val couponId: String,val usedTime: String)
