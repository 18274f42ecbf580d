/*
 * Holds URL block and allow lists and checks whether a key matches an entry; both has-checks use
 * isForwardMatch.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.db.entity.ControlUrlEntity

data class ControlUrl(
    val blackList: List<ControlUrlEntity>,
    val whiteList: List<ControlUrlEntity>
) {

    fun hasWhiteList(key: String): Boolean {
        return whiteList.any {
            isForwardMatch(it.url, key)
        }
    }

    /**
     * Returns entries whose url starts with key, without the domain matching that hasWhiteList
     * uses.
     */
    fun getWhitelistValue(key: String): List<ControlUrlEntity> {
        return whiteList.filter { it.url.startsWith(key) }
    }

    fun hasBlackList(key: String): Boolean {
        return blackList.any {
            isForwardMatch(it.url, key)
        }
    }

    private fun isForwardMatch(url: String, key: String): Boolean {
        val domainPatternStartsWith = DOMAIN_STARTS_WITH_REGEX.toRegex()
        val result = domainPatternStartsWith.find(url)
        return if (result != null) {
            //ドメインとして登録されたURL
            val domainPatternContains = DOMAIN_CONTAINS_REGEX.toRegex()
            val postDomainResult = domainPatternContains.find(key)
            if (postDomainResult != null) {
                result.value.startsWith(postDomainResult.value)
            } else {
                url.startsWith(key)
            }
        } else {
            //ドメイン以外使われる
            url.startsWith(key)
        }
    }

    companion object {
        private const val DOMAIN_STARTS_WITH_REGEX = "^([a-z0-9]+(-[a-z0-9]+)*\\.)+[a-z]{2,}$"
        private const val DOMAIN_CONTAINS_REGEX = "\\b((?=[a-z0-9-]{1,63}\\.)(xn--)?[a-z0-9]+(-[a-z0-9]+)*\\.)+[a-z]{2,63}\\b"
    }
}
