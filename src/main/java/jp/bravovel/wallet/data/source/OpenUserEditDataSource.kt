/*
 * Declares a suspend fetch of OpenUserEdit, plus cancel and a refresh that takes an optional
 * OpenUserEdit.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.registuser.OpenUserEdit

interface OpenUserEditDataSource {
    suspend fun getOpenUserEdit(): Result<OpenUserEdit>
    suspend fun cancel()
    suspend fun refresh(openUserEdit: OpenUserEdit? = null)
}
