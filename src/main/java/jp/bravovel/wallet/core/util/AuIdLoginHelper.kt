/*
 * Drives AuID login, forced logout and token refresh, and stops login when the installed AuID
 * setting app is too old or built for another environment. startLogin runs that version check
 * before requesting an auth token, while loginOrRequestPermission only asks for a runtime
 * permission on Android 6.0 and above. forceLogout either opens a logout page or, when offline,
 * calls forceLogoutAction, which clears cookies, tokens, push keys and auto-charge data and
 * restarts at UserLoginActivity. The menu-shown flag is process-wide state held in this object.
 */
package jp.bravovel.wallet.core.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.lanretix.android.ast.auIdLogin

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.UserLoginActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.enums.AuIdLoginRequestType
import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.callback.GetAstTokenCallback
import jp.bravovel.wallet.model.callback.GetKppTokenCallback
import jp.bravovel.wallet.ui.login.AuidLoginActivity
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.KppUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import kotlin.text.Regex

object AuIdLoginHelper {
    /**
     * Held only in memory, so it is false again after a process restart; startLogin is the only
     * code here that sets it to true.
     */
    private var astMenuShownStatus = false
    val isShownAstMenu: Boolean
        get() = astMenuShownStatus

    fun updateAstMenuShownStatus(show: Boolean) {
        astMenuShownStatus = show
    }

    /**
     * The version check runs only when isOpenUserForALML is false, because && short-circuits; if
     * the check then returns false, no token is requested and the flag stays unchanged. The flag
     * is set right after issuing the request, without waiting for GetAstTokenCallback.
     */
    @SuppressLint("MissingPermission")
    fun startLogin(activity: Activity?) {
        if (activity == null) return
        if (!AuIdLoginUtil.isOpenUserForALML(activity) && !checkAuIDSettingVersionUpToDate(activity)) return
        AuIdLoginUtil.getAuthToken(activity,
                activity.getString(R.string.cp_id),
                "bravovel_url",
                false,
                GetAstTokenCallback(activity))
        this.updateAstMenuShownStatus(true)
    }

    /**
     * On API 23 and higher this only asks for the accounts permission and does not call startLogin
     * itself; below that, permissions are granted at install time, so login starts at once.
     */
    fun loginOrRequestPermission(activity: Activity?) {
        if (activity == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Runtime permissions in Android 6.0 and over
            PermissionHelper.requestGetAccountsPermissions(activity)
        } else {
            startLogin(activity)
        }
    }

    /**
     * True lets login go on and false stops it. Every missing input (no activity, ALML disabled,
     * no PackageManager, empty app list, setting app not installed, failed package lookup) counts
     * as up to date; only an environment mismatch or an old version blocks.
     */
    private fun checkAuIDSettingVersionUpToDate(activity: Activity?): Boolean {
        if (activity == null) return true
        if (!AuIdLoginUtil.isALMLEnabled(activity)) return true

        // 端末インストール済み AuID設定を探す
        val pm = activity.packageManager ?: return true
        val packages = pm.getInstalledApplications(0)
        if (packages.isNullOrEmpty()) return true

        // AuID設定アプリが未インストールの場合は判定しない
        val auIDSettingPackage = packages.firstOrNull { applicationInfo -> applicationInfo.packageName == "com.lanretix.android.auoneidsetting" }
        val auIDSettingPackageName = auIDSettingPackage?.packageName
        if (auIDSettingPackageName != null) {
            val pkg = runCatching {
                pm.getPackageInfo(auIDSettingPackageName, PackageManager.GET_META_DATA)
            }.onFailure { LogUtil.e(it) }.getOrNull()

            pkg?.let { packageInfo ->
                val versionName: String = packageInfo.versionName
                if (isDifferentEnvironmentOfAST(activity, versionName))
                    return false
                // バージョンの先頭2文字が"04"未満なら更新を案内する
                if (versionName.isNotEmpty() && versionName.take(2) < "04") {
                    val dialog = getNewASTVersionDialog(activity).create()
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                    if (!activity.isFinishing) {
                        // activityが実行可能な状態か確認
                        dialog.show()
                    }
                    // False is returned even when the dialog was not shown because the activity is
                    // finishing.
                    return false //下記の処理を止めるため
                }
            }
        }
        return true
    }

    // 検証/検証k1/商用の何れかの環境を間違えたかを判定。
    private fun isDifferentEnvironmentOfAST(
            context: Context?,
            auIDSettingVersionName: String
    ): Boolean {
        // Branches are tried in order and the first match wins, so a plain numeric version such as
        // "5.0" on any build where isProduction() is false gets the production message. A version
        // matching neither pattern, such as "5.0-XY", falls through to false.
        when {
            isDiffProductionAuIDSetting(auIDSettingVersionName) -> {
                context?.run { Toast.makeText(this, "検証端末で商用環境に\nログインできません", Toast.LENGTH_LONG).show() }
                return true
            }

            // K1以外のアプリでTS版のAuID設定が入っている場合
            isDiffK1AuIDSetting(auIDSettingVersionName) -> {
                context?.run { Toast.makeText(this, "検証端末(K1)以外ではK1環境に\nログインできません", Toast.LENGTH_LONG).show() }
                return true
            }

            // K3のアプリでTS版または商用版のAuID設定が入っている場合
            isDiffK3AuIDSetting(auIDSettingVersionName) -> {
                context?.run { Toast.makeText(this, "検証端末(K3)以外ではK3環境に\nログインできません", Toast.LENGTH_LONG).show() }
                return true
            }

            else -> {
                return false
            }
        }
    }

    // 商用版のAuID設定に対して商用以外のアプリならtrue
    private fun isDiffProductionAuIDSetting(auIDSettingVersionName: String): Boolean {
        // Matches only digits and dots, such as "4.2.0"; "4.2.0-TS" does not match.
        val regex = Regex("^([0-9.]+)$")
        return regex.matches(auIDSettingVersionName) && !WalletCommon.isProduction()
    }

    // TS版のAuID設定に対してK1以外のアプリならtrue
    private fun isDiffK1AuIDSetting(auIDSettingVersionName: String): Boolean {
        val regex = Regex("^([0-9.]+)-TS$")
        return regex.matches(auIDSettingVersionName) && !WalletCommon.isK1()
    }

    // K3のアプリに対してK3以外の環境が入ったらtrue
    private fun isDiffK3AuIDSetting(auIDSettingVersionName: String): Boolean {
        val regex1 = Regex("^([0-9.]+)-TS$")
        val regex2 = Regex("^([0-9.]+)$")
        // On a K3 build every version in either accepted format returns true, so only versions
        // outside both patterns get past this check.
        return (regex1.matches(auIDSettingVersionName) || regex2.matches(auIDSettingVersionName)) && WalletCommon.isK3()
    }

    /**
     * Returns the builder so the caller can create the dialog and set its cancel flags. The
     * positive button opens a store deep link with ACTION_VIEW, and runCatching drops the failure
     * when no app handles it. The negative button adds nothing beyond the default dismissal.
     */
    private fun getNewASTVersionDialog(context: Context): AlertDialog.Builder {
        val builder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflater.inflate(R.layout.dialog_alert, null)
        builder.setCustomTitle(view)
        val title = view.findViewById<TextView>(R.id.alert_dlg_title)
        title.setText(R.string.decrease_update_title)

        builder.setMessage(context.getString(R.string.app_update_ast))

        builder.setPositiveButton(context.getString(R.string.app_update_button)) { _, _ ->
            runCatching {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("auonemkt://download?id=7412310000001"))
                context.startActivity(intent)
            }
        }

        builder.setNegativeButton(context.resources.getText(R.string.app_cancel_button)) { _, _ ->
        }

        return builder
    }

    /**
     * When offline, local cleanup runs at once. Otherwise the logout page opens in
     * AuidLoginActivity, tagged with the LOGOUT request type, and forceLogoutAction is not called
     * from here.
     */
    fun forceLogout(context: Context?) {
        if (context == null) return

        // ネットワークに接続していない場合、ログアウトだけ行う
        if (!NetworkHelper.isConnected(context)) {
            forceLogoutAction(context)
            return
        }

        // ログアウトURLを開いてログアウト
        val url = context.getString(R.string.logout_url)
        val intent = AuidLoginActivity.createIntent(context, url)
        intent.putExtra("AUID_LOGIN_REQUEST_TYPE", AuIdLoginRequestType.LOGOUT.requestType)
        context.startActivity(intent)
        CoreDataManager.setIntentFlg(false)
    }

    /**
     * Storage work goes through the application instance, so this can run from any context; only
     * the KPP provisioning needs an Activity and is skipped otherwise.
     */
    fun forceLogoutAction(context: Context) {
        val application = WalletApplication.getInstance()

        val userLogoutCore = Core(application, null, null, Action.LOG_OUT)
        userLogoutCore.execute()

        CookieHelper.removeAllCookie(application)
        VTKTHelper.delete(application)
        ACSTHelper.delete(application)

        if (context is Activity) {
            KppUtil.provisioningKpp(context, auIdLogin.ASTLoginState.USER_DID_LOGOUT)
        }

        // push
        PrefUtil.putSpValStr(application, "pushOPOAccessToken", "")
        PrefUtil.putSpValStr(application, "pushOPOHashToken", "")
        PrefUtil.removeSpKey(application, "ppmLastAgreementDate")

        AutoChargeUseHelper.updateAutoChargeUseInfo(WalletApplication.getInstance(), false)
        // auPAY簡単チャージsettings
        AutoChargeInfoHelper.removeAutoChargeInfo(WalletApplication.getInstance())

        PrefUtil.removeSpKey(application, "auPAYRegisterSkipEnabled")

        PrefUtil.removeSpKey(application, "keyPrepaidBalanceValue")
        PrefUtil.removeSpKey(application, "keyPointValue")

        val intent = Intent(context, UserLoginActivity::class.java)
        // NEW_TASK is required when the context is not an Activity, and with CLEAR_TASK it
        // discards every activity in the task, so Back cannot return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        CoreDataManager.setIntentFlg(true)
        context.startActivity(intent)

        WalletCommon.finishExceptUserLoginActivityFromHistoryList()
    }

    fun getOPOAccessToken(activity: Activity?, callback: auIdLogin.IASTTokenCallback) {
        if (!CoreSupport.isLoggedStatus()) {
            return
        }

        val accessToken = PrefUtil.getSpValStr(activity, "pushOPOAccessToken", "")
        if (TextUtils.isEmpty(accessToken)) {
            val cpId = activity?.getString(R.string.cp_id) + "@FLV"
            FirebasePerformanceHelper.startTrace(FirebaseCustomTrace.GET_AST_OPO_TOKEN)
            AuIdLoginUtil.getAuthToken(activity,
                    cpId,
                    "accesstoken user_opo_service",
                    false,
                    callback)
        }
    }

    @SuppressLint("MissingPermission")
    fun refreshAstCore(activity: Activity?) {
        if (activity == null) return
        if (!CoreSupport.isLoggedStatus()) {
            return
        }
        if (AuIdLoginUtil.getASTLoginState(activity) == auIdLogin.ASTLoginState.LOGINED) {
            KppUtil.provisioningKpp(activity, AuIdLoginUtil.getASTLoginState(activity))
        } else {
            AuIdLoginUtil.getAuthToken(activity, activity.getString(R.string.cp_id), "bravovel_url", false, object : auIdLogin.IASTTokenCallback {
                override fun onSuccess(accessToken: String?, accessTokenSecret: String?) {
                    AuIdLoginUtil.getAuidToken(activity, activity.getString(R.string.kpp_cp_id), true, GetKppTokenCallback(activity, false))
                }

                override fun onError(astResult: auIdLogin.ASTResult?) {

                }
            })
        }
    }

}
