/*
 * Persists QR payment settings and cached values through PrefUtil, each under a fixed string key.
 * The object keeps no state of its own, and every value lives in the preferences reached through
 * the Context passed to each call. Each put and get pair shares one key and one value type.
 * Renaming a key orphans values that are already saved under the old name.
 */
package jp.bravovel.wallet.qr.cache

import android.content.Context

import jp.bravovel.wallet.util.PrefUtil

object QrPreferences {
    fun putQrAgreementDate(context: Context, time: Long) {
        PrefUtil.putSpValLong(context, "qrAgreementDate", time)
    }
    fun getQrAgreementDate(context: Context): Long {
        return PrefUtil.getSpValLong(context, "qrAgreementDate")
    }

    /**
     * Read back with PrefUtil's two-argument getter, so an unset value gets PrefUtil's own
     * fallback, unlike the notice and guide flags below, which pass false explicitly.
     */
    fun putQrAgreementFirst(context: Context, qrAgreementFirstFlag: Boolean) {
        PrefUtil.putSpValBoolean(context, "qrAgreementFirst", qrAgreementFirstFlag)
    }
    fun getQrAgreementFirst(context: Context): Boolean {
        return PrefUtil.getSpValBoolean(context, "qrAgreementFirst")
    }

    /**
     * Kept as a String code, and callers compare it against the same text they wrote.
     */
    fun putQrAgreementStatus(context: Context, statusCd: String) {
        PrefUtil.putSpValStr(context, "qrAgreementStatus", statusCd)
    }
    fun getQrAgreementStatus(context: Context): String {
        return PrefUtil.getSpValStr(context, "qrAgreementStatus")
    }

    fun putQrAppVersion(context: Context, appVer: String) {
        PrefUtil.putSpValStr(context, "qrAppVersion", appVer)
    }
    fun getQrAppVersion(context: Context): String {
        return PrefUtil.getSpValStr(context, "qrAppVersion")
    }

    /**
     * Uses a separate key from qrAgreementDate, so saving an error time leaves the agreement time
     * as it was.
     */
    fun putQrAgreementErrorDate(context: Context, time: Long) {
        PrefUtil.putSpValLong(context, "qrAgreementErrorDate", time)
    }
    fun getQrAgreementErrorDate(context: Context): Long {
        return PrefUtil.getSpValLong(context, "qrAgreementErrorDate")
    }

    /**
     * This flag is kept as a String, not a Boolean, so readers must test for the exact text that
     * was stored.
     */
    fun putQrPasswordConfigPopUpFlag(context: Context, popUpFlag: String) {
        PrefUtil.putSpValStr(context, "qrPasswordConfigPopUpFlag", popUpFlag)
    }
    fun getQrPasswordConfigPopUpFlag(context: Context): String {
        return PrefUtil.getSpValStr(context, "qrPasswordConfigPopUpFlag")
    }

    fun putQrSettingStatus(context: Context, settingState: String) {
        PrefUtil.putSpValStr(context, "qrSettingStatus", settingState)
    }
    fun getQrSettingStatus(context: Context): String {
        return PrefUtil.getSpValStr(context, "qrSettingStatus")
    }

    /**
     * The stored key is qrShowTutorialTwoFlag, and both methods must keep using that exact key.
     */
    fun putQrShowTutorialTwoFrag(context: Context, settingState: String) {
        PrefUtil.putSpValStr(context, "qrShowTutorialTwoFlag", settingState)
    }
    fun getQrShowTutorialTwoFrag(context: Context): String {
        return PrefUtil.getSpValStr(context, "qrShowTutorialTwoFlag")
    }

    /**
     * Only ever writes true, and nothing in this object clears the flag afterwards.
     */
    fun visitedQrNoticeShownFlag(context: Context) {
        PrefUtil.putSpValBoolean(context, "qrShownNoticeFlag", true)
    }
    fun isQrNoticeShownFlag(context: Context): Boolean {
        // Passing false means an install that never called visitedQrNoticeShownFlag reads false.
        return PrefUtil.getSpValBoolean(context, "qrShownNoticeFlag", false)
    }

    fun putQrLastViewIndex(context: Context, lastIndex: Int) {
        PrefUtil.putSpValInt(context, "qrLastViewIndex", lastIndex)
    }
    fun getQrLastViewIndex(context: Context): Int {
        return PrefUtil.getSpValInt(context, "qrLastViewIndex")
    }

    /**
     * Written by a separate call from putQrCouponCount, so nothing here keeps the time and the
     * count in step.
     */
    fun putQrCouponCountGetTimeMillis(context: Context, time: Long) {
        PrefUtil.putSpValLong(context, "qrCouponCountGetTimeMillis", time)
    }
    fun getQrCouponCountGetTimeMillis(context: Context): Long {
        return PrefUtil.getSpValLong(context, "qrCouponCountGetTimeMillis")
    }

    fun putQrCouponCount(context: Context, count: Int) {
        PrefUtil.putSpValInt(context, "qrCouponCount", count)
    }
    fun getQrCouponCount(context: Context): Int {
        return PrefUtil.getSpValInt(context, "qrCouponCount")
    }

    // QRお支払い使い方の表示フラグ
    fun putDidDisplayInvoicePayUsageGuide(context: Context, didDisplay: Boolean) {
        PrefUtil.putSpValBoolean(context, "didDisplayInvoicePayUsageGuide", didDisplay)
    }
    /**
     * An unset value reads as false, so the guide counts as not displayed until it is stored as
     * true.
     */
    fun getDidDisplayInvoicePayUsageGuide(context: Context): Boolean {
        return PrefUtil.getSpValBoolean(context, "didDisplayInvoicePayUsageGuide", false)
    }
}
