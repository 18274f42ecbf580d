/*
 * Adds a home-screen shortcut that opens the QR_PAY scheme URL through an ACTION_VIEW intent. On
 * Android 8.0 (O) and above it asks ShortcutManager to pin the shortcut, unless one with the same
 * ID is already pinned. Below O it sends the launcher's INSTALL_SHORTCUT broadcast instead.
 */
package jp.bravovel.wallet.qr.domain

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build

import jp.bravovel.wallet.R
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.ShortCutType

object QrShortCutHelper {

    fun createShortCut(context: Context, shortCutType: ShortCutType) {
        //コード表示ホーム画面ショートカット登録
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SchemeType.QR_PAY.schemeUrl))
        // FLAG_ACTIVITY_CLEAR_TOP brings an already running target activity forward and closes the
        // activities above it, instead of stacking another copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        var shortCutName = ""
        var shortCutID = ""
        var shortCutIconId = 0

        // Only QR_PAY fills in the label, ID and icon; any other type keeps the empty name, the
        // empty ID and icon 0.
        when (shortCutType) {
            ShortCutType.QR_PAY -> {
                shortCutName = ShortCutType.QR_PAY.shortCutName
                shortCutID = ShortCutType.QR_PAY.shortCutId
                shortCutIconId = R.drawable.shortcut_qr_display
            }
            else -> {}
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val shortcutManager: ShortcutManager = context.getSystemService(ShortcutManager::class.java)
            val shortcuts: List<ShortcutInfo> = shortcutManager.pinnedShortcuts
            val pinnedShortcut = findShortcut(shortCutID, shortcuts)
            // Skipping the request when the ID is already pinned avoids asking the launcher to pin
            // a second copy.
            if (pinnedShortcut == null) {
                val shortCut = ShortcutInfo.Builder(context, shortCutID)
                        .setShortLabel(shortCutName)
                        .setIcon(Icon.createWithResource(context, shortCutIconId))
                        .setIntent(intent)
                        .build()
                // The launcher shows its own confirmation; with a null callback the app is not
                // told whether the user accepted.
                shortcutManager.requestPinShortcut(shortCut, null)
            }
        } else {
            val shortCutIntent = Intent().apply {
                action = "com.android.launcher.action.INSTALL_SHORTCUT"
                putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
                putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName)
                // duplicate=false asks the launcher not to add a second shortcut with the same
                // name.
                putExtra("duplicate", false)
                putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context, shortCutIconId))
            }
            context.sendBroadcast(shortCutIntent)
        }
    }

    private fun findShortcut(id: String, shortcuts: List<ShortcutInfo>): ShortcutInfo? {
        var result: ShortcutInfo? = null
        // Below O this returns null; its only caller already checks the version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = shortcuts.find { shortcut: ShortcutInfo -> shortcut.id == id }
        }
        return result
    }
}
