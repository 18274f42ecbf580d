/*
 * Fetches the version check result from the server and keeps it in preferences through
 * VersionUpdateInfo, built with Moshi. updateVersionInfo clears the stored value, then blocks on
 * the repository call. It stores the result code and message only on success, and
 * getUpdateVersionInfo returns whatever is stored.
 */
package jp.bravovel.wallet.core.util

import android.app.Application
import android.preference.PreferenceManager

import com.squareup.moshi.Moshi

import jp.bravovel.wallet.data.repository.VersionInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.VersionInfoRemoteDataSource
import jp.bravovel.wallet.model.VersionInfo
import jp.bravovel.wallet.model.VersionUpdateInfo

import kotlinx.coroutines.runBlocking

/**
 * バージョン情報に関するヘルパークラスです。
 */
object VersionInfoHelper {
    fun getUpdateVersionInfo(context: Application): VersionUpdateInfo.VersionInfo? {
        return getVersionUpdateInfo(context).versionUpdateInfo
    }

    fun updateVersionInfo(context: Application) {
        // Clearing first means a failed fetch leaves null stored rather than the previous result.
        getVersionUpdateInfo(context).versionUpdateInfo = null
        getVersionInfoForApi(
            VersionInfoRepository.getInstance(
                VersionInfoRemoteDataSource.getInstance(context)
            )
        )?.let {
            getVersionUpdateInfo(context).versionUpdateInfo = VersionUpdateInfo.VersionInfo(
                it.appCheckResultCode,
                it.appCheckResultMessage
            )
        }
    }

    private fun getVersionInfoForApi(repository: VersionInfoRepository): VersionInfo? {
        // runBlocking holds the calling thread until the repository call completes; any result
        // other than Success becomes null.
        return runBlocking {
            val result = repository.getVersionInfo()
            if (result is Result.Success) {
                result.data
            } else {
                null
            }
        }
    }

    private fun getVersionUpdateInfo(context: Application): VersionUpdateInfo {
        // A new Moshi instance and wrapper are built on every call, so this object keeps no state.
        val moshi = Moshi.Builder().build()
        return VersionUpdateInfo(PreferenceManager.getDefaultSharedPreferences(context), moshi)
    }
}
