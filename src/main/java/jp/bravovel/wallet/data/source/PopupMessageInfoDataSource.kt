/*
 * Declares a suspend fetch of PopupMessage in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.PopupMessage

interface PopupMessageInfoDataSource {
    suspend fun getPopupMessageInfo(): Result<PopupMessage>
    suspend fun cancel()
}
