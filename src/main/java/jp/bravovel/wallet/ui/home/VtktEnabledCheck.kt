/*
 * Declares an internal class with no body and no members.
 */
package jp.bravovel.wallet.ui.home

internal class VtktEnabledCheck
