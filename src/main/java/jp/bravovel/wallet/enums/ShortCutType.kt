/*
 * Pairs each app shortcut ID with the label shown to the user.
 */
package jp.bravovel.wallet.enums

enum class ShortCutType(
    val shortCutId: String,
    val shortCutName: String
) {
    QR_PAY("jp.bravovel.wallet.qr", "au PAYコード"),
    QR_READ("jp.bravovel.wallet.qr.mpm", "au PAY MPM");
}
