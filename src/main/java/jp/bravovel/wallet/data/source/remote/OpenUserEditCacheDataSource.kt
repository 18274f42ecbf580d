package jp.bravovel.wallet.data.source.remote

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.OpenUserEditDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.registuser.OpenUserEdit

/**
 * Holds the sign-up input in memory for the life of the process; it is built without a context,
 * so nothing is written to storage. Before any refresh there is nothing to hand out.
 */
class OpenUserEditCacheDataSource private constructor() : OpenUserEditDataSource {
    private var openUserEdit: OpenUserEdit? = null

    override suspend fun getOpenUserEdit(): Result<OpenUserEdit> {
        return openUserEdit?.let { Result.Success(it) } ?: Result.Error(CacheDataNotFoundException())
    }

    override suspend fun cancel() {
        // Nothing runs in the background here.
    }

    /**
     * Stores the given input; null drops what was held.
     */
    override suspend fun refresh(openUserEdit: OpenUserEdit?) {
        this.openUserEdit = openUserEdit
    }

    companion object {

        private var instance: OpenUserEditCacheDataSource? = null

        @JvmStatic
        fun getInstance(): OpenUserEditCacheDataSource {
            return instance ?: run { OpenUserEditCacheDataSource().also { instance = it } }
        }
    }
}
