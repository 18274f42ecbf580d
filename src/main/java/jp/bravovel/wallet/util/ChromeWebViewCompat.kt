/*
 * Decides how to open a URL depending on the OS release and the installed Chrome package, and
 * shows the dialogs that guide the user when Chrome cannot be used. From Lollipop on,
 * openUrlWithTlsV12Directly sends the URL straight to the in-app WebView. On older releases it
 * checks, in order, that Chrome is installed, enabled, signed with the expected hash and at least
 * the minimum version. It reports the first failure through the error callback with an ErrorType
 * and otherwise launches a Chrome intent. Each dialog function builds a non-cancelable
 * AlertDialog, logs its display, and logs which button was pressed.
 */
package jp.bravovel.wallet.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import jp.bravovel.wallet.R
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect

/**
 * Chrome が TLSv1.2 対応かを判定する処理.
 */
object ChromeWebViewCompat {

    /**
     * Chrome のSHA1署名.
     */
    private const val CHROME_SHA1_HASH = "38918a453d07199354f8b19af05ec6562ced5788"

    /**
     * TLSv1.2 サポートの Chrome バージョン
     */
    @JvmField
    val TLS_V12_SUPPORT_VERSION_ARRAY: List<String> = "29.0.1547".split(".")
    /**
     * The three minimums are parsed once, when the object initializes, from the dotted string:
     * major 29, minor 0, build 1547.
     */
    @JvmField
    val MIN_MAJOR_VERSION = TLS_V12_SUPPORT_VERSION_ARRAY[0].toInt()
    @JvmField
    val MIN_MINOR_VERSION = TLS_V12_SUPPORT_VERSION_ARRAY[1].toInt()
    @JvmField
    val MIN_BUILD_VERSION = TLS_V12_SUPPORT_VERSION_ARRAY[2].toInt()

    /**
     * This sentinel replaces any version part that is not a number, and any negative part makes
     * the version check reject the whole string.
     */
    private const val INVALID_VERSION = -1

    /**
     * TLSv1.2 サポートの Chrome リストからバージョンをチェックして Chrome で TLSv1.2 通信を行う URL を開く。
     * note: Chrome アプリ以外のアプリは公知のハッシュ(署名)でチェックして除外する
     * note: Android L 以上であれば Chrome のバージョンチェックをせずに直接アプリ内 WebView で開く
     *
     * @param activity activity
     * @param uri 開くURL
     * @param error Chrome のチェックエラーを通知するコールバック
     * @param chromeDelegate Chrome 起動用 Intent を扱うデリゲート (null の場合は activity から起動)
     */
    @JvmOverloads
    fun openUrlWithTlsV12Directly(
        activity: Activity,
        uri: Uri,
        error: (ErrorType) -> Unit,
        chromeDelegate: ChromeDelegate? = null
    ) {
        // From Lollipop up every Chrome check is skipped, so the error callback is never invoked
        // on that path.
        if (isLOrHigher) {
            openUrlInternal(activity, uri)
            return
        }
        val chromePackageInfo: PackageInfo
        try {
            // Flags 0 is enough because only applicationInfo and versionName are read from the
            // result.
            chromePackageInfo = activity.packageManager.getPackageInfo(
                "com.android.chrome",
                0
            )
        } catch (nnfe: PackageManager.NameNotFoundException) {
            // 未インストール
            LogUtil.w("Chrome app not found.", nnfe)
            // Each failing check reports exactly one ErrorType and returns, so a later check runs
            // only after every earlier one has passed.
            error(ErrorType.CHROME_NOT_FOUND)
            return
        }

        // 無効
        if (!chromePackageInfo.applicationInfo.enabled) {
            LogUtil.w("Chrome app disabled.")
            error(ErrorType.DISABLED)
            return
        }

        // ひとまず Chrome アプリのみ許可
        // note: 署名チェック結果より Chrome ではないと判定しているため以降のチェック処理は不要
        if (!SignatureChecker.checkSignature(
                activity.packageManager,
                "com.android.chrome",
                CHROME_SHA1_HASH
            )
        ) {
            LogUtil.w("Invalid chrome signature.")
            error(ErrorType.INVALID_SIGNATURE)
            return
        }
        // versionName is the dotted user-visible version, for example "30.0.1599.92", which the
        // check below splits on dots.
        val versionStr = chromePackageInfo.versionName
        if (!isTlsV12SupportChromeVersion(versionStr)) {
            LogUtil.w("Unsupported chrome version.")
            error(ErrorType.UNSUPPORTED_CHROME_VERSION)
            return
        }
        // All checks have passed at this point. When a delegate is given, it receives the intent
        // instead of the activity starting it.
        val chromeIntent = WalletUtil.getChromeIntentUnchecked(uri)
        if (chromeDelegate != null) {
            chromeDelegate.handleChromeIntent(chromeIntent)
        } else {
            activity.startActivity(chromeIntent)
        }
    }

    /**
     * クレジットカードチャージ (Web版auクレジットカード申し込み) ダイアログを表示
     *
     * @param activity activity
     * @param chromeIntent クレジットカード申し込みを行う為のintent
     * @param gaField GAフィールド
     * @param positiveGaEvent OK ボタンのGAイベント
     */
    fun showCreditCardChargeConfirmationDialog(
        activity: Activity,
        chromeIntent: Intent,
        gaField: String,
        positiveGaEvent: String
    ) {
        // The OK listener both starts the intent and logs the positive event. There is no negative
        // button, and setCancelable(false) makes OK the only way to dismiss the dialog.
        val listener = DialogInterface.OnClickListener { _, _ ->
            activity.startActivity(chromeIntent)
            WalletLogger.sendGaCxaCategoryActionLog(
                "Action",
                positiveGaEvent,
                null
            )
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.move_to_credit_card_charge_confirmation_dialog_title)
            .setMessage(R.string.move_to_credit_card_charge_confirmation_dialog_message)
            .setPositiveButton(android.R.string.ok, listener)
            .setCancelable(false)
            .create()
        dialog.show()
        // The display event is sent right after show(), whether or not a button is pressed later.
        WalletLogger.sendGaCxaDispLog(gaField)
    }

    /**
     * Chrome アップデート ダイアログを表示
     *
     * @param activity activity
     * @param gaField GAフィールド
     * @param positiveGaEvent Google Play ボタンのGAイベント
     * @param negativeGaEvent Cancel ボタンのGAイベント
     */
    fun showChromeUpdateDialog(
        activity: Activity,
        gaField: String,
        positiveGaEvent: String,
        negativeGaEvent: String
    ) {
        // One listener serves both buttons and branches on which, and the empty else ignores any
        // other button code.
        val listener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // The positive button asks PackageHelper to open the store page for the Chrome
                    // package.
                    PackageHelper.startPlayStoreAsPackage(
                        activity,
                        "com.android.chrome"
                    )
                    WalletLogger.sendGaCxaCategoryActionLog(
                        "Action",
                        positiveGaEvent,
                        null
                    )
                }
                DialogInterface.BUTTON_NEGATIVE -> WalletLogger.sendGaCxaCategoryActionLog(
                    "Action",
                    negativeGaEvent,
                    null
                )
                else -> {
                }
            }
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.chrome_update_dialog_title)
            .setMessage(R.string.chrome_update_dialog_text)
            .setPositiveButton(R.string.move_to_google_play_button_text, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setCancelable(false)
            .create()
        dialog.show()
        WalletLogger.sendGaCxaDispLog(gaField)
    }

    /**
     * Chrome アプリ不正回避ダイアログを表示
     *
     * @param activity activity
     * @param gaField GAフィールド
     * @param positiveGaEvent Google Play ボタンのGAイベント
     * @param negativeGaEvent Cancel ボタンのGAイベント
     */
    fun showInvalidChromeDialog(
        activity: Activity,
        gaField: String,
        positiveGaEvent: String,
        negativeGaEvent: String
    ) {
        // This has the same structure as the update dialog; only the title and message resources
        // differ.
        val listener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    PackageHelper.startPlayStoreAsPackage(
                        activity,
                        "com.android.chrome"
                    )
                    WalletLogger.sendGaCxaCategoryActionLog(
                        "Action",
                        positiveGaEvent,
                        null
                    )
                }
                DialogInterface.BUTTON_NEGATIVE -> WalletLogger.sendGaCxaCategoryActionLog(
                    "Action",
                    negativeGaEvent,
                    null
                )
                else -> {
                }
            }
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.invalid_chrome_app_dialog_title)
            .setMessage(R.string.invalid_chrome_app_dialog_text)
            .setPositiveButton(R.string.move_to_google_play_button_text, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setCancelable(false)
            .create()
        dialog.show()
        WalletLogger.sendGaCxaDispLog(gaField)
    }

    /**
     * Chrome アプリ無効回避ダイアログを表示
     *
     * @param activity activity
     * @param gaField GAフィールド
     * @param positiveGaEvent 設定へのリンクボタンのGAイベント
     * @param negativeGaEvent Cancel ボタンのGAイベント
     */
    fun showChromeEnabledSettingsDialog(
        activity: Activity,
        gaField: String,
        positiveGaEvent: String,
        negativeGaEvent: String
    ) {
        val listener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // The positive button opens application detail settings for the Chrome
                    // package, matching the DISABLED error case.
                    PackageHelper.startApplicationDetailSettingsActivity(
                        activity,
                        "com.android.chrome"
                    )
                    WalletLogger.sendGaCxaCategoryActionLog(
                        "Action",
                        positiveGaEvent,
                        null
                    )
                }
                DialogInterface.BUTTON_NEGATIVE -> WalletLogger.sendGaCxaCategoryActionLog(
                    "Action",
                    negativeGaEvent,
                    null
                )
                else -> {
                }
            }
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.chrome_enabled_settings_dialog_title)
            .setMessage(R.string.chrome_enabled_settings_dialog_text)
            .setPositiveButton(R.string.move_to_app_details_settings_button_text, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setCancelable(false)
            .create()
        dialog.show()
        WalletLogger.sendGaCxaDispLog(gaField)
    }

    /**
     * 指定したURLを現在アプリ(WebView)で開く.
     *
     * @param activity activity
     * @param url 開くuri
     */
    private fun openUrlInternal(activity: Activity, url: Uri) {
        LogUtil.d("Opening url: $url")
        // The same URL string is passed both as the page to load and to the
        // GetAstTokenCallbackWithRedirect given to callWebView.
        WalletUtil.callWebView(
            activity,
            url.toString(),
            GetAstTokenCallbackWithRedirect(activity, url.toString())
        )
    }

    /**
     * バージョン文字列チェック.
     *
     * @param versionStr Chrome バージョン文字列
     * @return true: TLSv1.2対応Chromeバージョン, false: TLSv1.2非対応Chromeバージョン
     */
    private fun isTlsV12SupportChromeVersion(versionStr: String): Boolean {
        // For example, "30.0.1599.92" splits into four parts, and only the first three are
        // compared.
        val versions = versionStr.split(".")
        // A version with fewer than three parts, such as "29.0", is rejected.
        if (versions.size < 3) {
            LogUtil.w("Illegal version pattern: $versionStr")
            return false
        }
        // toIntOrNull avoids an exception, so a part such as "29a" becomes -1 and is rejected just
        // below.
        val major = versions[0].toIntOrNull() ?: INVALID_VERSION
        val minor = versions[1].toIntOrNull() ?: INVALID_VERSION
        val build = versions[2].toIntOrNull() ?: INVALID_VERSION
        if (major < 0 || minor < 0 || build < 0) {
            LogUtil.w("Illegal version format: $versionStr")
            return false
        }
        when {
            // Compares part by part against 29.0.1547, so a higher major such as 30.0.0 falls
            // through to true without looking at minor or build.
            major < MIN_MAJOR_VERSION -> return false
            major == MIN_MAJOR_VERSION -> {
                when {
                    minor < MIN_MINOR_VERSION -> return false
                    // Build is compared only when major and minor both equal the minimum, so
                    // 29.0.1546 fails, 29.0.1547 passes, and 29.1.0 passes on its minor.
                    minor == MIN_MINOR_VERSION -> if (build < MIN_BUILD_VERSION) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Android L以上であるか
     *
     * @return Android L以上: true
     */
    private val isLOrHigher: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || "L" == Build.VERSION.CODENAME

    /* ERROR TYPE */
    enum class ErrorType {
        /**
         * Each value matches one early return in openUrlWithTlsV12Directly, which checks not
         * found, disabled, signature and then version, in that order.
         */
        CHROME_NOT_FOUND, INVALID_SIGNATURE, UNSUPPORTED_CHROME_VERSION, DISABLED
    }

    /**
     * Lets the caller take over launching the intent that openUrlWithTlsV12Directly builds once
     * every check passes.
     */
    interface ChromeDelegate {
        fun handleChromeIntent(chromeIntent: Intent)
    }
}
