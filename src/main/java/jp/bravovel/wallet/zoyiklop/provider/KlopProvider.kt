/*
 * Exposes the library's KlopProvider under this app's package, adding no behaviour of its own.
 */
package jp.bravovel.wallet.zoyiklop.provider

class KlopProvider : com.lanretix.android.klop.KlopProvider()
