/*
 * Maps each font choice to its OpenType font file name.
 */
package jp.bravovel.wallet.enums

enum class FontType constructor(val fileName: String) {
    AVENIR_LIGHT("AvenirLTStd-Light.otf"),
    SHIN_GOTHIC("A-OTF-ShinGoPro-Light.otf")
}
