/*
 * Sends Google Analytics screen-view and event hits through the app-wide Tracker from
 * WalletApplication. Each hit carries custom dimensions, such as the user status in dimension 20.
 * Every public method first fetches the tracker. When the tracker is null (analytics disabled or
 * not ready), the method builds nothing and only writes a debug log. Screen-view methods set the
 * screen name on the shared tracker before sending. Each hit that is sent is echoed to LogUtil
 * with a timestamp from StrUtil.getNowStr().
 */
package jp.bravovel.wallet.util

import android.text.TextUtils
import android.util.SparseArray
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.db.entity.GaSendParamEntity

object GoogleAnalyticsHelper {
    /** ユーザステータスのカスタムディメンション番号 */
    private val CD20 = 20

    /** 画面遷移があった際に画面遷移イベントを送信します。 */
    fun sendScreenView(screenName: String, userStatus: String, logoutReason: String?) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {
            // The screen name is set on the tracker, not on the builder, so it stays on the
            // tracker for hits sent after this one until another screen name replaces it.
            tracker!!.setScreenName(screenName)

            val builder = HitBuilders.ScreenViewBuilder()
                .setCustomDimension(CD20, userStatus)
            // Dimension 13 is added only when a reason is given. A null reason leaves it off the
            // hit, and the log line shows an empty string in its place.
            if (logoutReason != null) {
                builder.setCustomDimension(13, logoutReason)
            }
            tracker!!.send(builder.build())
            LogUtil.d("CMLAB_GA_Analytics Screen:%s %s %s [%s]",
                screenName, userStatus, logoutReason?:"", StrUtil.getNowStr())
        } else {
            LogUtil.d("CMLAB_GA_Analytics Screen NOT recorded (analytics disabled or not ready).")
        }
    }

    /**
     * イベントがあった際にイベント通知イベントを送信します。
     * @param category カテゴリ
     * @param action 処理
     * @param label ラベル
     * @param value 数値
     * @param userStatus ユーザステータス
     */
    fun sendEvent(category: String, action: String, label: String?, value: Long, userStatus: String) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {
            // Only dimension 20 is added here. The label may be null and is handed to setLabel as
            // it is.
            tracker!!.send(
                HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .setCustomDimension(CD20, userStatus)
                    .build())
            LogUtil.d("CMLAB_GA_Analytics Event:%s %s %s %s [%s]",
                category, action, label, userStatus, StrUtil.getNowStr())
        } else {
            LogUtil.d("CMLAB_GA_Analytics Event ignored (analytics disabled or not ready).")
        }
    }

    /**
     * イベントがあった際にイベント通知イベントを送信します。
     * @param category カテゴリ
     * @param action 処理
     * @param label ラベル
     * @param value 数値
     * @param param 広告パラメータ
     * @param userStatus ユーザステータス
     */
    fun sendEvent(category: String,
                  action: String,
                  label: String?,
                  value: Long,
                  param: GaSendParamEntity,
                  userStatus: String) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {
            // This is the plain sendEvent hit plus campaign attribution. &cm, &cs, &cn and &cc are
            // the Measurement Protocol fields for campaign medium, source, name and content,
            // filled from param.
            tracker!!.send(
                HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .set("&cm", param.medium)
                    .set("&cs", param.source)
                    .set("&cn", param.campaign)
                    .set("&cc", param.content)
                    .setCustomDimension(CD20, userStatus)
                    .build())
            LogUtil.d("CMLAB_GA_Analytics Event:%s %s %s %s %s %s %s %s [%s]",
                category, action, label,
                param.medium, param.source, param.campaign, param.content,
                userStatus, StrUtil.getNowStr())
        } else {
            LogUtil.d("CMLAB_GA_Analytics Event ignored (analytics disabled or not ready).")
        }
    }

    /** ポイント情報画面遷移のカスタムディメンションを送信します。 */
    fun sendPointCustomDimension(map: SparseArray<String>) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {
            // The screen name is fixed. Unlike sendScreenView, no user-status dimension is added;
            // the hit carries only the entries of map.
            tracker!!.setScreenName("DealsPoint")
            val builder = HitBuilders.ScreenViewBuilder()
            val count = map.size()
            // SparseArray keeps its keys sorted, so dimensions are set in ascending index order.
            // Each key is used directly as the dimension index: for example, keys 5 and 7 set
            // dimensions 5 and 7.
            for (i in 0 until count) {
                val no = map.keyAt(i)
                val value = map.valueAt(i)
                builder.setCustomDimension(no, value)
                LogUtil.d("CMLAB_GA_Analytics CustomDimension No:%s value:%s [%s]",
                    no, value, StrUtil.getNowStr())
            }
            // An empty map still sends a DealsPoint screen view, with no custom dimensions.
            tracker!!.send(builder.build())
        } else {
            LogUtil.d("CMLAB_GA_Analytics Screen NOT recorded (analytics disabled or not ready).")
        }
    }

    /** キャンペーンタップ遷移のカスタムディメンションを送信します。 */
    fun sendCampaignCustomDimension(map: HashMap<Int, String>) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {
            val count = map.size
            val dimension1 = StringBuilder()
            val dimension2 = StringBuilder()
            val dimension3 = StringBuilder()
            val dimension4 = StringBuilder()
            // Entries are looked up by key i for i from 0 to size-1, so the keys are expected to
            // run from 0 without gaps. Values are joined without separators in blocks of 15 keys:
            // 0–14 go into dimension 1, 15–29 into 2, 30–44 into 3, and 45 onward into 4. For
            // example, 20 entries keyed 0..19 fill dimension 1 with keys 0..14 and dimension 2
            // with keys 15..19, and dimensions 3 and 4 are skipped.
            for (i in 0 until count) {
                if (i in 0..14) {
                    dimension1.append(map[i])
                } else if (i in 15..29) {
                    dimension2.append(map[i])
                } else if (i in 30..44) {
                    dimension3.append(map[i])
                } else if (i >= 45) {
                    dimension4.append(map[i])
                }
            }

            val builder = HitBuilders.ScreenViewBuilder()
            // Dimension 1 is always set, even to an empty string when the map is empty. Dimensions
            // 2 to 4 are set only when their block produced some text.
            builder.setCustomDimension(1, dimension1.toString())
            LogUtil.d("CMLAB_GA_Analytics CustomDimension:%s [%s]",
                dimension1.toString(), StrUtil.getNowStr())
            if (!TextUtils.isEmpty(dimension2.toString())) {
                builder.setCustomDimension(2, dimension2.toString())
                LogUtil.d("CMLAB_GA_Analytics CustomDimension:%s [%s]",
                    dimension2.toString(), StrUtil.getNowStr())
            }
            if (!TextUtils.isEmpty(dimension3.toString())) {
                builder.setCustomDimension(3, dimension3.toString())
                LogUtil.d("CMLAB_GA_Analytics CustomDimension:%s [%s]",
                    dimension3.toString(), StrUtil.getNowStr())
            }
            if (!TextUtils.isEmpty(dimension4.toString())) {
                builder.setCustomDimension(4, dimension4.toString())
                LogUtil.d("CMLAB_GA_Analytics CustomDimension:%s [%s]",
                    dimension4.toString(), StrUtil.getNowStr())
            }
            // The screen name is applied to the shared tracker only after all dimensions are
            // built, just before the hit is sent.
            tracker!!.setScreenName("Campaign")
            tracker!!.send(builder.build())
        } else {
            LogUtil.d("CMLAB_GA_Analytics Screen NOT recorded (analytics disabled or not ready).")
        }
    }

    /** サインアップページからキャンペーンタップ遷移のカスタムディメンションを送信します。 */
    fun sendSignUpCampaignCustomDimension(action: String, auPayRegistrationDate: String) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {

            // The event uses the ACHIEVE_CAMPAIGN_CONDITIONS category and puts the registration
            // date in dimension 14. No label, value or user-status dimension is set.
            val builder = HitBuilders.EventBuilder()
                .setCategory(GaFbConstants.Category.ACHIEVE_CAMPAIGN_CONDITIONS.categoryName)
                .setAction(action)
                .setCustomDimension(14, auPayRegistrationDate)
            tracker!!.send(builder.build())
            LogUtil.d("CMLAB_GA_Analytics CustomDimension No:14 value:$auPayRegistrationDate [${StrUtil.getNowStr()}]")
        } else {
            LogUtil.d("CMLAB_GA_Analytics Event ignored (analytics disabled or not ready).")
        }
    }

    /**
     * イベントがあった際にイベント通知イベントを送信します。
     * @param category カテゴリ
     * @param action 処理
     * @param label ラベル
     * @param customDimension カスタムディメンション
     * @param userStatus ユーザステータス
     */
    fun sendEventWithCustomDimension(category: String,
                                     action: String,
                                     label: String?,
                                     userStatus: String,
                                     customDimension: Map<Int, String>?) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {
            // Dimension 20 is set before the loop, so a customDimension entry with key 20
            // overwrites userStatus. A null map adds nothing, and no event value is set on this
            // path.
            val builder = HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setCustomDimension(CD20, userStatus)

            // カスタムディメンションを設定
            if (customDimension != null) {
                for ((key, value) in customDimension) {
                    builder.setCustomDimension(key, value)
                }
            }
            // The label is set only when it is non-null; otherwise the hit is built without one.
            if (label != null) {
                builder.setLabel(label)
            }
            tracker!!.send(builder.build())

            LogUtil.d("CMLAB_GA_Analytics Event:%s %s %s %s %s [%s]",
                category, action, label, userStatus, customDimension, StrUtil.getNowStr())
        } else {
            LogUtil.d("CMLAB_GA_Analytics Event ignored (analytics disabled or not ready).")
        }
    }

    /**
     * 画面遷移があった際に画面遷移イベントを送信します。
     * @param screenName 画面名
     * @param userStatus ユーザステータス
     * @param customDimension カスタムディメンション
     */
    fun sendScreenViewWithCustomDimension(screenName: String,
                                          userStatus: String,
                                          customDimension: Map<Int, String>?) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {
            tracker!!.setScreenName(screenName)

            val builder = HitBuilders.ScreenViewBuilder()
            // This is set before the caller's entries, so a key of 20 in customDimension replaces
            // userStatus.
            builder.setCustomDimension(CD20, userStatus)

            // カスタムディメンションを設定
            if (customDimension != null) {
                for ((key, value) in customDimension) {
                    builder.setCustomDimension(key, value)
                }
            }

            tracker!!.send(builder.build())
            // A null map is logged as an empty string; otherwise the map's toString output is
            // logged.
            LogUtil.d("CMLAB_GA_Analytics Screen:%s %s %s [%s]",
                screenName, userStatus, if ((customDimension == null)) "" else customDimension, StrUtil.getNowStr())
        } else {
            LogUtil.d("CMLAB_GA_Analytics Screen NOT recorded (analytics disabled or not ready).")
        }
    }

    /** 自動チャージ設定のカスタムディメンションを送信します。 */
    fun sendAutoChargeSettingsCustomDimension(autoChargeSettings: String) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {
            // The event has only dimension 23 set. This method adds no category or action.
            val builder = HitBuilders.EventBuilder()
                .setCustomDimension(23, autoChargeSettings)
            tracker!!.send(builder.build())
            LogUtil.d("CMLAB_GA_Analytics CustomDimension No:23 value:$autoChargeSettings [${StrUtil.getNowStr()}]")
        } else {
            LogUtil.d("CMLAB_GA_Analytics Event ignored (analytics disabled or not ready).")
        }
    }

    /** QR画面のクーポンバナータップ時のカスタムディメンションを送信します。 */
    fun sendCouponBannerInfoCustomDimension(action: String, requestParameter: String) {
        val tracker = WalletApplication.getInstance().googleAnalytics
        if (tracker != null) {

            // The event uses the QR_CLICK_COUPON_BANNER category and puts the request parameter in
            // dimension 24.
            val builder = HitBuilders.EventBuilder()
                .setCategory(GaFbConstants.Category.QR_CLICK_COUPON_BANNER.categoryName)
                .setAction(action)
                .setCustomDimension(24, requestParameter)
            tracker!!.send(builder.build())
            LogUtil.d("CMLAB_GA_Analytics CustomDimension No:24 value:$requestParameter [${StrUtil.getNowStr()}]")
        } else {
            LogUtil.d("CMLAB_GA_Analytics Event ignored (analytics disabled or not ready).")
        }
    }

}
