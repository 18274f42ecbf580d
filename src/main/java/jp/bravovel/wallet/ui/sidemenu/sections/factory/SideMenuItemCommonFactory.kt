/*
 * Turns common side-menu string resources into items whose tap actions send a GA event and then
 * navigate. The notice item reads its unread count from the database at build time, so its badge
 * shows the count from when it was created. The login item logs out and clears stored campaign
 * state before it starts a fresh login.
 */
package jp.bravovel.wallet.ui.sidemenu.sections.factory

import android.app.Activity
import android.content.Context

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.UserLoginActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.AuIdLoginHelper
import jp.bravovel.wallet.core.util.NetworkHelper
import jp.bravovel.wallet.core.util.QuicheConnectStatusHelper
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.InfoDao
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemLoginButton
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemNotice
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemSub
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemTitle
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.trans.NotificationTransHelper
import jp.bravovel.wallet.util.trans.SettingsTransHelper

class SideMenuItemCommonFactory(override val context: Context?): SideMenuItemFactory(context) {
    /**
     * item生成
     * @return [SideMenuItem]
     */
    override fun createItem(stringId: Int, menuId: Int): SideMenuItem {
        // Any unmatched string ID returns an empty SideMenuItemTitle.
        return when(stringId) {
            R.string.sidemenu_common_header -> SideMenuItemTitle(menuId, context?.getString(stringId))
            R.string.sidemenu_common_setting -> SideMenuItemSub(menuId, context?.getString(stringId), null, null, null, { context ->
                sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_COMMON_SETTING)
                SettingsTransHelper.moveUserPushSetting(context)
            })
            R.string.sidemenu_common_notification -> {
                // The database is queried every time this item is created, not when it is tapped.
                val receivedCount = InfoDao(DbManager(context)).getNewInfoCount()
                // The badge is capped at 99: a count of 150 shows as 99, while 42 shows as 42.
                SideMenuItemNotice(menuId, context?.getString(stringId), badgeNum = if (receivedCount > 99) 99 else receivedCount, action = { context ->
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_COMMON_NOTICE)
                    NotificationTransHelper.moveNotificationList(context)
                })
            }
            R.string.sidemenu_common_login -> SideMenuItemLoginButton(menuId, context?.getString(stringId), null, null, null, { context ->
                val activity = context as Activity
                // When offline, only a connection error is shown, and no logout or cleanup
                // happens.
                if (!NetworkHelper.isConnected(activity)) {
                    AuIdLoginUtil.showConnectError(activity)
                } else {
                    // The LOG_OUT action is started and the campaign login state cleared before
                    // any new login begins.
                    Core(WalletApplication.getInstance(), null, null, Action.LOG_OUT).execute()

                    // au公式キャンペーンバナーログイン情報を削除
                    QuicheConnectStatusHelper.removeQuicheConnectStatus(WalletApplication.getInstance())
                    SignUpCampaignInfoHelper.removeSignUpCampaignInfo()
                    sendClickGAEvent(GaFbConstants.Action.SIDE_MENU_COMMON_LOGIN)

                    // Inside UserLoginActivity, its own loginOrShowSelectDialog chooses the flow;
                    // from any other activity, the generic AuIdLoginHelper login is used.
                    if (context is UserLoginActivity) {
                        context.loginOrShowSelectDialog()
                    } else {
                        AuIdLoginHelper.startLogin(activity)
                    }
                }
            })
            else -> { SideMenuItemTitle() }
        }
    }
}
