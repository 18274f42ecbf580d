package jp.bravovel.wallet.model;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * グローバルメニューのDrawerSlideListener
 *
 */
public abstract class DrawerSlideListenerParent implements DrawerLayout.DrawerListener {
    /**
     * メニュー　Open/Close状態を判断
     *
     * @return true: Open false:Close
     */
    public abstract boolean isGlobalMenuSlide();
}
