/*
 * Declares two setup hooks, setContentView and initViews, for an activity to implement.
 */
package jp.bravovel.wallet.ui.miniapp

interface MiniAppActivityInterface{
    fun setContentView()
    fun initViews()
}
