/*
 * Declares VtktEnabledCallback as an empty class with no members.
 */
package jp.bravovel.wallet.qr.ui.fragment

class VtktEnabledCallback
