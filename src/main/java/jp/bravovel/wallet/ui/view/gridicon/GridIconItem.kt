/*
 * Holds the data for one grid icon and answers questions about it: whether a call-out text exists,
 * the full image URL, and whether the item has the title and url needed to display it.
 */
package jp.bravovel.wallet.ui.view.gridicon

import jp.bravovel.wallet.common.GlobalConfig

/**
 * 表示要素
 */
class GridIconItem(
        val id: String? = null,
        val url: String? = null,
        val fallbackUrl: String? = null,
        val img: String? = null,
        val title: String? = null,
        val text: String? = null) {

    fun shouldShowText(): Boolean = !text.isNullOrEmpty()

    fun getImgUrl(): String? {
        return if (!img.isNullOrEmpty()) {
            // A non-empty img is treated as a relative path and prefixed with the configured shop
            // image base URL; null or empty is returned unchanged.
            GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath") + img
        } else {
            img
        }
    }

    fun canDisplay(): Boolean {
        return !title.isNullOrEmpty() && !url.isNullOrEmpty()
    }
}
