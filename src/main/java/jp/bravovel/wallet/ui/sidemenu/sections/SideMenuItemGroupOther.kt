/*
 * Builds the side menu group whose rows depend on login status, creating each row from an
 * ItemOtherType in a fixed order through SideMenuItemOtherFactory. Login status comes from
 * CoreSupport.isLoggedStatus() at call time. When logged in, the MESSAGE row is added only if
 * ChatSupportHelper.isAuMarketInstalled(context) is true and the device runs KITKAT or later. A
 * null context gives an empty list.
 */
package jp.bravovel.wallet.ui.sidemenu.sections

import android.content.Context
import android.os.Build
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ui.sidemenu.SideMenuItemGroupInterface
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemOtherType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.sections.factory.SideMenuItemOtherFactory
import jp.bravovel.wallet.util.ChatSupportHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * ログイン状態によって変化する sidemenu.
 *
 */
class SideMenuItemGroupOther : SideMenuItemGroupInterface {
    override fun create(
        context: Context?,
        walletInfo: WalletInfo?
    ): MutableList<SideMenuItem> {
        return if (context != null) {
            val factory = SideMenuItemOtherFactory(context)
            if (CoreSupport.isLoggedStatus()) {
                // ログイン状態
                // auチャットサポートの対応で分岐
                if (ChatSupportHelper.isAuMarketInstalled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // This list has eleven rows. MESSAGE sits between FAQ and TERMS_OF_SERVICE,
                    // and every other row keeps the same order as the ten-row list below.
                    mutableListOf(
                        factory.createItem(ItemOtherType.HEADER),
                        factory.createItem(ItemOtherType.LOGIN_USER),
                        factory.createItem(ItemOtherType.SETTING),
                        factory.createItem(ItemOtherType.LOGOUT),
                        factory.createItem(ItemOtherType.CHANGE_MAIL_ADDRESS),
                        factory.createItem(ItemOtherType.FAQ),
                        factory.createItem(ItemOtherType.MESSAGE),
                        factory.createItem(ItemOtherType.TERMS_OF_SERVICE),
                        factory.createItem(ItemOtherType.PRIVACY_POLICY),
                        factory.createItem(ItemOtherType.COPYRIGHT_INFORMATION),
                        factory.createItem(ItemOtherType.LATEST_APP)
                    )
                } else {
                    // This list has ten rows: the same list without MESSAGE, used when the market
                    // check fails or the SDK level is below KITKAT.
                    mutableListOf(
                        factory.createItem(ItemOtherType.HEADER),
                        factory.createItem(ItemOtherType.LOGIN_USER),
                        factory.createItem(ItemOtherType.SETTING),
                        factory.createItem(ItemOtherType.LOGOUT),
                        factory.createItem(ItemOtherType.CHANGE_MAIL_ADDRESS),
                        factory.createItem(ItemOtherType.FAQ),
                        factory.createItem(ItemOtherType.TERMS_OF_SERVICE),
                        factory.createItem(ItemOtherType.PRIVACY_POLICY),
                        factory.createItem(ItemOtherType.COPYRIGHT_INFORMATION),
                        factory.createItem(ItemOtherType.LATEST_APP)
                    )
                }
            } else {
                // 未ログイン状態
                mutableListOf(
                    factory.createItem(ItemOtherType.HEADER),
                    factory.createItem(ItemOtherType.SETTING),
                    factory.createItem(ItemOtherType.FAQ),
                    factory.createItem(ItemOtherType.PRIVACY_POLICY),
                    factory.createItem(ItemOtherType.COPYRIGHT_INFORMATION),
                    factory.createItem(ItemOtherType.LATEST_APP)
                )
            }
        } else {
            // Returning an empty mutable list rather than null keeps the non-null return type even
            // without a context.
            mutableListOf()
        }
    }
}
