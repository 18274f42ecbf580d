/*
 * Sends screen names, events and user properties to Firebase through the analytics instance held
 * by WalletApplication, and maps the app's status enums to user-property strings. Event methods
 * turn a parameter map into a Bundle with getBundleData or getBundleDataInt before logging.
 * logBalance and logPoints keep the last value in preferences through PrefUtil, so each call
 * compares against what the previous change stored. The getProperty methods build values for
 * setUserProperty, and each falls back to an UNKNOWN value on null input.
 */
package jp.bravovel.wallet.util

import android.app.Activity
import android.os.Bundle

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.FirebaseEvents
import jp.bravovel.wallet.enums.FirebaseParams
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.UserPropertyCreditType
import jp.bravovel.wallet.enums.UserPropertyJbankType
import jp.bravovel.wallet.enums.UserPropertyPrepaidType
import jp.bravovel.wallet.enums.UserPropertySmaPreType
import jp.bravovel.wallet.enums.UserPropertyType
import jp.bravovel.wallet.enums.UserPropertyUserType
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.qr.enums.QrBuContractBuFlg

import kotlin.collections.emptyMap

object FirebaseAnalyticsHelper {
    /**
     * Sets the current Analytics screen and also writes a Crashlytics log line in the form
     * "[activity local class name] field". It does nothing when there is no application instance
     * or current activity. When only Crashlytics is absent, the screen is still set and just the
     * log line is skipped.
     */
    fun logScreenEvent(field: String) {
        val application = WalletApplication.getInstance() ?: return
        val activity: Activity = WalletApplication.currentActivity() ?: return
        LogUtil.d("FirebaseAnalytics " + "setCurrentScreen:" + field)
        // The null third argument leaves the screen class override unset.
        application.firebaseAnalytics?.setCurrentScreen(activity, field, null)
        val crashlytics = application.firebaseCrashlytics ?: return
        val screenLog: String = String.format("[%s] %s", activity.localClassName, field)
        crashlytics.log(screenLog)
    }

    /**
     * Analyticsにイベントとパラメータを設定します。
     *
     * @param eventName FirebaseEvents
     * @param paramMap 送信するパラメータ(Mapに詰めてください)
     */
    fun logEvents(eventName: String, paramMap: Map<String, String?> = emptyMap()) {
        LogUtil.d("[FirebaseAnalytics] イベント名:" + eventName + " パラメータ:" + paramMap)
        // Every entry is copied as a string, including null values, and an empty map is sent as an
        // empty Bundle.
        WalletApplication.getInstance().firebaseAnalytics.logEvent(eventName, getBundleData(paramMap))
    }

    /**
     * 残高更新時のAnalytics送信処理。前回送信の残高金額が変化した場合のみ送信します。
     *
     * @param balance 残高金額
     */
    fun logBalance(balance: Int) {
        // lastBalance reads the stored value from preferences, and an equal balance returns
        // without logging or storing. Example: with 1000 stored, a balance of 1200 sends before
        // 1000 and current 1200, then stores 1200; a second call with 1200 does nothing.
        if (lastBalance != balance) {
            val param: Map<String, Int> = mapOf(FirebaseParams.BEFORE_BALANCE.paramName to lastBalance, FirebaseParams.BALANCE.paramName to balance)
            // A stored -1 suppresses the event but still lets the new balance be stored, so the
            // next change is reported against it. Example: with -1 stored, a balance of 500 sends
            // nothing and stores 500.
            if (param[FirebaseParams.BEFORE_BALANCE.paramName] != -1) {
                LogUtil.d("[FirebaseAnalytics] イベント名:" + FirebaseEvents.UPDATE_BALANCE.eventName + " パラメータ:" + param)
                WalletApplication.getInstance().firebaseAnalytics.logEvent(FirebaseEvents.UPDATE_BALANCE.eventName, getBundleDataInt(param))
            }
            // Storing after the send check makes the comparison above use the previously recorded
            // balance.
            FirebaseAnalyticsHelper.putLastBalance(balance)
        }
    }

    /**
     * ポイント更新時のAnalytics送信処理。前回送信時のポイント数が変化した場合のみ送信します。
     *
     * @param point ポイント数
     */
    fun logPoints(point: Int) {
        // Follows the same compare, send and store flow as logBalance, using the point keys and
        // the same -1 rule. The getter reads preferences on each access, so lastPointValue is read
        // twice here.
        if (lastPointValue != point) {
            val param: Map<String, Int> = mapOf(FirebaseParams.BEFORE_POINT_VALUE.paramName to lastPointValue, FirebaseParams.POINT_VALUE.paramName to point)
            if (param[FirebaseParams.BEFORE_POINT_VALUE.paramName] != -1) {
                LogUtil.d("[FirebaseAnalytics] イベント名:" + FirebaseEvents.UPDATE_POINT_VALUE.eventName + " パラメータ:" + param)
                WalletApplication.getInstance().firebaseAnalytics.logEvent(FirebaseEvents.UPDATE_POINT_VALUE.eventName, getBundleDataInt(param))
            }
            FirebaseAnalyticsHelper.putLastPointValue(point)
        }
    }

    /**
     * ユーザプロパティ設定処理
     *
     * @param propertyNameType UserPropertyTypeで定義されるターゲットプロパティとそのenum値
     * @param propertyValue    ターゲットプロパティに設定する値
     */
    fun setUserProperty(propertyNameType: UserPropertyType, propertyValue: String) {
        val application = WalletApplication.getInstance()
        // Does nothing when the application has no analytics instance. propertyNameType.value is
        // used as the property name.
        val firebaseAnalytics = application.firebaseAnalytics ?: return
        LogUtil.d("FirebaseAnalytics " + "ユーザープロパティ設定 " + propertyNameType.value + ": " + propertyValue)
        firebaseAnalytics.setUserProperty(propertyNameType.value, propertyValue)
    }

    /**
     * Analyticsデータを詰めるBundleを作成します。
     *
     * @param paramData パラメータに使用するデータ
     * @return イベントに設定する付加功を詰めたBundle
     */
    private fun getBundleData(paramData: Map<String, String?>): Bundle {
        val bundle = Bundle()
        // Either way the newly created bundle is returned: with no entries for an empty map,
        // otherwise with one string entry per map pair.
        if (paramData.isEmpty()) {
            Bundle.EMPTY
        } else {
            for ((key, value) in paramData) {
                bundle.putString(key, value)
            }
        }
        return bundle
    }

    /**
     * Analyticsデータを詰めるBundleを作成します。
     *
     * @param paramData パラメータに使用するデータ
     * @return イベントに設定する付加功を詰めたBundle
     */
    private fun getBundleDataInt(paramData: Map<String, Int>): Bundle {
        val bundle = Bundle()
        // Works like getBundleData but stores each value with putInt, since the balance and point
        // events pass Int maps.
        if (paramData.isEmpty()) {
            Bundle.EMPTY
        } else {
            for ((key, value) in paramData) {
                bundle.putInt(key, value)
            }
        }
        return bundle
    }

    /**
     * Backed by preferences rather than a field, so each read goes through PrefUtil with the
     * application instance and reflects the last putLastPointValue.
     */
    private val lastPointValue: Int
        /**
         * 最後に送信したポイント数を取得する
         *
         * @return 最後に送信したポイント数
         */
        get() = PrefUtil.getSpValInt(WalletApplication.getInstance(), "keyPointValue")
    /**
     * Stored under its own key in the same way as lastPointValue; logBalance treats a read of -1
     * as having no previous balance to report.
     */
    private val lastBalance: Int
        /**
         * 最後に送信した残高を取得します
         *
         * @return 最後に送信した残高
         */
        get() = PrefUtil.getSpValInt(WalletApplication.getInstance(), "keyPrepaidBalanceValue")

    /**
     * ポイント数を共有変数に保存します
     *
     * @param pointValue ポイント数
     */
    private fun putLastPointValue(pointValue: Int) {
        PrefUtil.putSpValInt(WalletApplication.getInstance(), "keyPointValue", pointValue)
    }

    /**
     * 残高を共有変数に保存します
     *
     * @param balance 残高
     */
    private fun putLastBalance(balance: Int) {
        PrefUtil.putSpValInt(WalletApplication.getInstance(), "keyPrepaidBalanceValue", balance)
    }

    /**
     * ユーザタイプユーザプロパティを取得します。userTypeがnullの場合、UNKNOWNを返します
     *
     * @param userType ユーザー種別
     * @return propertyUserType ユーザータイプユーザプロパティの値
     */
    fun getPropertyUserType(userType: UserType?): String {
        var propertyUserType: String? = null
        if (userType != null) {
            // The when covers every UserType value. A null userType skips it and ends at the
            // UNKNOWN fallback below.
            propertyUserType = when (userType) {
                UserType.AU_USER -> UserPropertyUserType.USER_AU.value
                UserType.OPEN_USER -> UserPropertyUserType.USER_OPEN.value
                UserType.UQ_USER -> UserPropertyUserType.USER_UQ.value
            }
        }
        if (propertyUserType == null) {
            propertyUserType = UserPropertyUserType.USER_UNKNOWN.value
        }
        return propertyUserType
    }

    /**
     * プリペイドステータスユーザプロパティを取得します。statusがnullの場合、UNKNOWNを返します
     *
     * @param status プリペイドステータス
     * @return propertyPmastStt プリペイドステータスユーザプロパティ値
     */
    fun getPropertyPrepaid(status: PrepaidCardStatus?): String {
        var propertyPmastStt: String? = null
        if (status != null) {
            // Each PrepaidCardStatus maps to one prepaid property value. A null status falls
            // through to PREPAID_UNKNOWN.
            propertyPmastStt = when (status) {
                PrepaidCardStatus.NO_HOLD -> UserPropertyPrepaidType.PREPAID_NO_HOLD.value
                PrepaidCardStatus.APPLY -> UserPropertyPrepaidType.PREPAID_APPLY.value
                PrepaidCardStatus.LOCK -> UserPropertyPrepaidType.PREPAID_LOCKED.value
                PrepaidCardStatus.FIRST_LOCK -> UserPropertyPrepaidType.PREPAID_FIRST_LOCKED.value
                PrepaidCardStatus.IN_USE -> UserPropertyPrepaidType.PREPAID_IN_USE.value
                PrepaidCardStatus.USE_RESTRICTION -> UserPropertyPrepaidType.PREPAID_USE_RESTRICTION.value
                PrepaidCardStatus.CORPORATE_USER -> UserPropertyPrepaidType.PREPAID_CORPORATE.value
                PrepaidCardStatus.RESPONSE_LIMIT -> UserPropertyPrepaidType.PREPAID_RESPONSE_LIMIT.value
                PrepaidCardStatus.ERROR -> UserPropertyPrepaidType.PREPAID_ERROR.value
            }
        }
        if (propertyPmastStt == null) {
            propertyPmastStt = UserPropertyPrepaidType.PREPAID_UNKNOWN.value
        }
        return propertyPmastStt
    }

    /**
     * Jbankステータスユーザプロパティ値を取得します。jbankStatusかprepaidStatusがnullの場合、JBANK_UNKNOWNを返します
     *
     * @param jbankStatus  Jbankステータス
     * @param prepaidStatus プリペイドステータス
     * @return propertyJbankStt Jbankステータスユーザプロパティ
     */
    fun getPropertyJbank(jbankStatus: JbankStatus?, prepaidStatus: PrepaidCardStatus?): String {
        val propertyJbankStt: String
        // Both statuses are required; if either is null, the result is JBANK_UNKNOWN.
        if (prepaidStatus != null && jbankStatus != null) {
            // A prepaid status of NO_HOLD wins over the Jbank status. For example, NO_HOLD with
            // IDENTITY_CONFIRMED yields JBANK_NO_HOLD, not JBANK_AFTER_COOPERATE.
            if (prepaidStatus == PrepaidCardStatus.NO_HOLD) {
                propertyJbankStt = UserPropertyJbankType.JBANK_NO_HOLD.value
            } else {
                propertyJbankStt = when (jbankStatus) {
                    JbankStatus.IDENTITY_UNCONFIRMED -> UserPropertyJbankType.JBANK_BEFORE_COOPERATE.value
                    JbankStatus.IDENTITY_APPLY -> UserPropertyJbankType.JBANK_IN_COOPERATE.value
                    JbankStatus.IDENTITY_CONFIRMED -> UserPropertyJbankType.JBANK_AFTER_COOPERATE.value
                    JbankStatus.ACCOUNT_TRANSFER_IMPOSSIBLE -> UserPropertyJbankType.JBANK_ACCOUNT_TRANSFER_IMPOSSIBLE.value
                    JbankStatus.RESPONSE_LIMIT -> UserPropertyJbankType.JBANK_RESPONSE_LIMIT.value
                    JbankStatus.ERROR -> UserPropertyJbankType.JBANK_ERROR.value
                }
            }
        } else {
            propertyJbankStt = UserPropertyJbankType.JBANK_UNKNOWN.value
        }
        return propertyJbankStt
    }

    /**
     * クレジットカードユーザプロパティ値を取得します。infoがnullの場合、CREDIT_UNKNOWNを返します
     *
     * @param info クレジット情報
     * @return ユーザプロパティ値 （クレジットカード）
     */
    fun getPropertyCredit(info: WalletInfo?): String {
        var propertyCcStt: String? = null
        if (info != null) {
            // Only IN_USE looks further at the card, splitting on the family and gold flags; every
            // other status maps straight to one value.
            when (info.creditCardStatus) {
                CreditCardStatus.NO_HOLD -> propertyCcStt = UserPropertyCreditType.CREDIT_NO_HOLD.value
                CreditCardStatus.NO_HOLD_NEGATIVE -> propertyCcStt = UserPropertyCreditType.CREDIT_NO_HOLD_NEGATIVE.value
                CreditCardStatus.APPLY -> propertyCcStt = UserPropertyCreditType.CREDIT_APPLY.value
                CreditCardStatus.CS_INQUIRY -> propertyCcStt = UserPropertyCreditType.CREDIT_CS_INQUIRY.value
                CreditCardStatus.NOT_APPLY -> propertyCcStt = UserPropertyCreditType.CREDIT_NOT_APPLY.value
                CreditCardStatus.AU_ID_CANCELLATION -> propertyCcStt = UserPropertyCreditType.CREDIT_AU_ID_CANCELLATION.value
                CreditCardStatus.RESPONSE_LIMIT -> propertyCcStt = UserPropertyCreditType.CREDIT_RESPONSE_LIMIT.value
                CreditCardStatus.CORPORATE_USER -> propertyCcStt = UserPropertyCreditType.CREDIT_CORPORATE.value
                CreditCardStatus.ERROR -> propertyCcStt = UserPropertyCreditType.CREDIT_ERROR.value
                CreditCardStatus.IN_USE ->
                    if (info.isFamily() && info.isGoldCard()) {
                        propertyCcStt = UserPropertyCreditType.CREDIT_FAMILY_GOLD.value
                    } else if (info.isFamily() && !info.isGoldCard()) {
                        propertyCcStt = UserPropertyCreditType.CREDIT_FAMILY_REGULAR.value
                    } else if (info.isGoldCard()) {
                        propertyCcStt = UserPropertyCreditType.CREDIT_IN_USE_GOLD.value
                    } else {
                        propertyCcStt = UserPropertyCreditType.CREDIT_IN_USE_REGULAR.value
                    }
            }
        }
        if (propertyCcStt == null) {
            propertyCcStt = UserPropertyCreditType.CREDIT_UNKNOWN.value
        }
        return propertyCcStt
    }

    /**
     * SmaPreステータスユーザプロパティ値を取得します。buFlgがnull・空、または未定義の値の場合、SMAPRE_UNKNOWNを返します
     *
     * @param buFlg SmaPreステータス
     * @return propertyBuFlg SmaPreステータスユーザプロパティ
     */
    fun getPropertySmaPre(buFlg: String?): String {
        // Empty strings, and flags that QrBuContractBuFlg does not contain, are treated like null.
        if (buFlg.isNullOrEmpty() || !QrBuContractBuFlg.contains(buFlg)) {
            return UserPropertySmaPreType.SMAPRE_UNKNOWN.value
        }

        // Any known flag other than the SMAPRE state counts as not a member.
        return if (buFlg == QrBuContractBuFlg.SMAPRE.state) {
            UserPropertySmaPreType.SMAPRE_MEMBER.value
        } else {
            UserPropertySmaPreType.SMAPRE_NOT_MEMBER.value
        }
    }
}
