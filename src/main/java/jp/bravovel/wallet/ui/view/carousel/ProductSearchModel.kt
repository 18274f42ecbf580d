/*
 * Holds one product search result for the carousel; the product and image URLs are passed up to
 * CarouselModel as url and img, while price and the two tag flags stay here.
 */
package jp.bravovel.wallet.ui.view.carousel

/**
 * 商品検索の情報を扱うクラス
 */
data class ProductSearchModel(val productUrl: String?,
                              val imageUrl: String?,
                              val price: String?, // 価格
                              val shipFreeFlg: Boolean = false, // ShipFreeTagを表示するかどうかのフラグ
                              val premiumFlg: Boolean = false // PremiumTagを表示するかどうかのフラグ
) : CarouselModel(url = productUrl, img = imageUrl) {

    /**
     * Prints the inherited url and img values under the productUrl and imageUrl labels, together
     * with isDefault.
     */
    override fun toString(): String {
        return "ProductSearchModel(price=$price, shipFreeFlg=$shipFreeFlg, premiumFlg=$premiumFlg, productUrl=$url, imageUrl=$img, isDefault=$isDefault)"
    }
}
