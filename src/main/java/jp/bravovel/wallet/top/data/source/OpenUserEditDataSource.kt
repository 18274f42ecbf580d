/*
 * Suspending contract for reading an OpenUserEdit wrapped in Result, where the payload may be
 * null.
 */
package jp.bravovel.wallet.top.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.model.registuser.OpenUserEdit

interface OpenUserEditDataSource {

    suspend fun cancel()

    /**
     * The null default lets callers refresh without supplying an OpenUserEdit.
     */
    suspend fun refresh(openUserEdit: OpenUserEdit? = null)

    suspend fun getOpenUserEdit(): Result<OpenUserEdit?>
}
