/*
 * Declares a non-suspend fetch of ControlUrl in a Result, plus a non-suspend cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl

interface ControlUrlInfoDataSource {
    fun getControlUrlInfo(): Result<ControlUrl>
    fun cancel()
}
