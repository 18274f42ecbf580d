/*
 * Interface with two no-argument callbacks that an implementer receives for the QR-on and QR-off
 * selections.
 */
package jp.bravovel.wallet.ui.main.tutorial.dialog.callback

interface TutorialDialogCallback {
    fun didSelectQROn()
    fun didSelectQROff()
}
