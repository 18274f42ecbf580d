/*
 * Reports and cancels OPO permission state and decides whether the installed broker app supports
 * ast. The public entry points either launch work on GlobalScope (post, cancel) or call the broker
 * login helper (loadOPOAccessToken). Status handling reads the permission result from a
 * repository. On an error it either clears the push token and requests a new one, or waits and
 * retries. On success it stores an MD5 hash of the access token in the preference-backed
 * OPOInfoCache. Retries are bounded by a counter held in this object and shared across every call.
 */
package jp.bravovel.wallet.core.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import jp.bravovel.wallet.data.repository.AppPermissionOpoInfoRepository
import jp.bravovel.wallet.data.repository.OpoClickThroughReportInfoRepository
import jp.bravovel.wallet.data.repository.OpoPushResultReportInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.AppPermissionOpoInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.OpoClickThroughReportInfoRemoteDataSource
import jp.bravovel.wallet.data.source.remote.OpoPushResultReportInfoRemoteDataSource
import jp.bravovel.wallet.model.OPOInfo
import jp.bravovel.wallet.model.OPOInfoCache
import jp.bravovel.wallet.model.callback.GetOpoTokenCallback
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.StrUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import android.content.pm.PackageManager

object OPOHelper {
    /**
     * Returns at once; the launched coroutine runs sendOpoStatus, which keeps the given activity
     * until it finishes.
     */
    fun post(activity: Activity) {
        GlobalScope.launch {
            sendOpoStatus(activity)
        }
    }

    /**
     * Each cancel function waits for its child in coroutineScope, so the three repositories are
     * cancelled one after another in this order.
     */
    fun cancel(applicationContext: Application) {
        GlobalScope.launch {
            cancelAppPermissionOpoInfo(applicationContext)
            cancelOpoPushResultReportInfo(applicationContext)
            cancelOpoClickThroughReportInfo(applicationContext)
        }
    }

    /**
     * The callback is built around the same activity, so the token result is handled against it.
     */
    fun loadOPOAccessToken(activity: Activity) {
        AuIdLoginHelper.getOPOAccessToken(activity, GetOpoTokenCallback(activity))
    }

    /**
     * Every fallback path returns true: a null context, ALML disabled, no package manager, an
     * empty app list, no broker installed, a failed package lookup or an empty versionName. False
     * comes only from a parsed version below the thresholds.
     */
    fun isOpoSupportAst(context: Context?): Boolean {
        context ?: return true
        if (!AuIdLoginUtil.isALMLEnabled(context)) {
            return true
        }
        val packageManager = context.packageManager ?: return true
        val installedApps = packageManager.getInstalledApplications(0)
        if (installedApps.isNullOrEmpty()) {
            return true
        }

        // The return inside these inline lambdas leaves isOpoSupportAst itself, not just the
        // lambda.
        installedApps.firstOrNull { it.packageName == OPO_BROKER_PACKAGENAME }?.packageName?.run {
            val result = runCatching {
                packageManager.getPackageInfo(this, PackageManager.GET_META_DATA)
            }
            result.onSuccess {
                // 12.10.03 or later, or 11.10.04 or later within 11.x, supports ast
                it.versionName.takeIf { str -> str.isNotEmpty() }?.run {
                    val strList = this.split(".")
                    var major = ""
                    var minor = ""
                    var patch = ""
                    when (strList.size) {
                        1 -> {
                            major = strList[0]
                        }
                        2 -> {
                            major = strList[0]
                            minor = strList[1]
                        }
                        else -> {
                            major = strList[0]
                            minor = strList[1]
                            patch = strList[2]
                        }
                    }
                    // Worked example: "12.10.03" gives major "12", minor "10" and patch "03", so
                    // the first clause holds; "12.11" passes through minor > "10"; "11.10.04"
                    // passes the 11.x clause. Missing parts stay "", which compares below any
                    // number, so "12.10" alone fails.
                    val majorNum = versionPart(major)
                    val minorNum = versionPart(minor)
                    val patchNum = versionPart(patch)
                    // "11.9.9" gives 11, 9, 9 and fails every clause, so it returns false. "13"
                    // gives 13, -1, -1 and passes through majorNum > 12.
                    return ((majorNum > 12 || majorNum == 12 && minorNum == 10 && patchNum >= 3)
                            || (majorNum == 12 && minorNum > 10)
                            || (majorNum == 11 && minorNum == 10 && patchNum >= 4)
                            || (majorNum == 11 && minorNum > 10))
                }
            }
            // A lookup failure is only logged, and control falls through to the final return true.
            result.onFailure { LogUtil.e(it) }
        }

        return true
    }

    /**
     * coroutineScope suspends until the launched child completes. Status handling finishes before
     * the push-result report, and that report before the click-through report.
     */
    suspend fun sendOpoStatus(activity: Activity) {
        coroutineScope {
            launch {
                processByOpoStatus(activity)
                val applicationContext = activity.application
                sendOpoPushResultReportInfo(applicationContext)
                sendOpoClickThroughReportInfo(applicationContext)
            }
        }
    }

    suspend fun cancelAppPermissionOpoInfo(applicationContext: Application) {
        coroutineScope {
            launch {
                val appPermissionOpoInfoRepository = getAppPermissionOpoInfoRepository(applicationContext)
                appPermissionOpoInfoRepository.cancel()
            }
        }
    }

    suspend fun cancelOpoPushResultReportInfo(applicationContext: Application) {
        coroutineScope {
            launch {
                val opoPushResultReportInfoRepository = getOpoPushResultReportInfoRepository(applicationContext)
                opoPushResultReportInfoRepository.cancel()
            }
        }
    }

    suspend fun cancelOpoClickThroughReportInfo(applicationContext: Application) {
        coroutineScope {
            launch {
                val opoClickThroughReportInfoRepository = getOpoClickThroughReportInfoRepository(applicationContext)
                opoClickThroughReportInfoRepository.cancel()
            }
        }
    }

    /**
     * Returns early with no effect when the repository result is not a Success. A status other
     * than "error" or "success" also does nothing.
     */
    suspend fun processByOpoStatus(activity: Activity) {
        val applicationContext = activity.application
        val appPermissionOpoInfoRepository = getAppPermissionOpoInfoRepository(applicationContext)
        val appPermissionOpoInfo = loadAppPermissionOpoInfo(appPermissionOpoInfoRepository) ?: return
        when (appPermissionOpoInfo.status) {
            "error" -> {
                // The counter is incremented before the limit check, and nothing in this object
                // resets it. With a limit of 1, the first error gives count 1 and acts; the second
                // gives count 2 and only counts.
                opoAppPermissionResendCount++
                when (appPermissionOpoInfo.code) {
                    "1001", "1002" -> {
                        // The stored push access token is cleared before a new one is requested.
                        // It stays cleared even after the retry limit is passed.
                        getOPOInfo(applicationContext).pushOPOAccessToken = ""
                        if (opoAppPermissionResendCount <= OPO_APP_PERMISSION_RESEND_LIMIT) {
                            loadOPOAccessToken(activity)
                        }
                    }
                    else -> {
                        if (opoAppPermissionResendCount <= OPO_APP_PERMISSION_RESEND_LIMIT) {
                            // Blocks the current thread for one second, then re-enters this
                            // method. The retry passes through the same counter, so it gets at
                            // most one more attempt.
                            runBlocking {
                                delay(1000L)
                            }
                            processByOpoStatus(activity)
                        }
                    }
                }
            }
            "success" -> {
                // An empty access token stores an empty hash rather than hashing the empty string.
                getOPOInfo(applicationContext).pushOPOHashToken =
                        getOPOHashToken(appPermissionOpoInfo.accessToken)
            }
        }
    }

    /**
     * Reads the push-result report through the repository. Neither the Success nor the Error
     * branch acts on the outcome.
     */
    suspend fun sendOpoPushResultReportInfo(applicationContext: Application) {
        val opoPushResultReportInfoRepository = getOpoPushResultReportInfoRepository(applicationContext)
        when (val result = opoPushResultReportInfoRepository.getOpoPushResultReportInfo()) {
            is Result.Success -> {
                result.data
            }
            is Result.Error -> {}
        }
    }

    /**
     * Mirrors sendOpoPushResultReportInfo for the click-through report.
     */
    suspend fun sendOpoClickThroughReportInfo(applicationContext: Application) {
        val opoClickThroughReportInfoRepository = getOpoClickThroughReportInfoRepository(applicationContext)
        when (val result = opoClickThroughReportInfoRepository.getOpoClickThroughReportInfo()) {
            is Result.Success -> {
                result.data
            }
            is Result.Error -> {}
        }
    }

    /**
     * Each call goes through the getInstance factories for both the repository and its remote data
     * source. None of these three helpers keeps a reference in this object.
     */
    fun getAppPermissionOpoInfoRepository(applicationContext: Application): AppPermissionOpoInfoRepository {
        return AppPermissionOpoInfoRepository.getInstance(
                AppPermissionOpoInfoRemoteDataSource.getInstance(applicationContext)
        )
    }

    fun getOpoPushResultReportInfoRepository(applicationContext: Application): OpoPushResultReportInfoRepository {
        return OpoPushResultReportInfoRepository.getInstance(
                OpoPushResultReportInfoRemoteDataSource.getInstance(applicationContext)
        )
    }

    fun getOpoClickThroughReportInfoRepository(applicationContext: Application): OpoClickThroughReportInfoRepository {
        return OpoClickThroughReportInfoRepository.getInstance(
                OpoClickThroughReportInfoRemoteDataSource.getInstance(applicationContext)
        )
    }

    /**
     * Runs the repository call on Dispatchers.Default. Any result other than Success becomes null.
     */
    suspend fun loadAppPermissionOpoInfo(appPermissionOpoInfoRepository: AppPermissionOpoInfoRepository): OPOInfo? {
        return withContext(Dispatchers.Default) {
            when (val result = appPermissionOpoInfoRepository.getAppPermissionOpoInfo()) {
                is Result.Success -> {
                    result.data
                }
                else -> {
                    null
                }
            }
        }
    }

    /**
     * Keeps only leading digits, so "03" gives 3 and "10a" gives 10. An empty part or one starting
     * with a non-digit gives -1, which fails every comparison in the version check.
     */
    private fun versionPart(part: String): Int {
        return part.takeWhile { it.isDigit() }.toIntOrNull() ?: -1
    }

    /**
     * StrUtil.md5 turns the access token into the value stored as the push hash token.
     */
    private fun getOPOHashToken(accessToken: String): String {
        return when {
            accessToken.isNotEmpty() -> StrUtil.md5(accessToken)
            else -> ""
        }
    }

    /**
     * Builds a new OPOInfoCache over the default shared preferences on each call, so every read
     * and write goes through preferences.
     */
    private fun getOPOInfo(applicationContext: Application): OPOInfoCache {
        return OPOInfoCache(PreferenceManager.getDefaultSharedPreferences(applicationContext))
    }

    /**
     * Compared against the package names of installed applications to find the broker app.
     */
    private const val OPO_BROKER_PACKAGENAME = "com.lanretix.android.auoneidsetting"
    // 再送回数
    private const val OPO_APP_PERMISSION_RESEND_LIMIT = 1
    /**
     * Shared by every processByOpoStatus call in the process, including recursive retries and
     * calls from different activities.
     */
    private var opoAppPermissionResendCount = 0
}
