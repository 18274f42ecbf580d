/*
 * Wraps a list of Notification entries as one BaseParameter.
 */
package jp.bravovel.wallet.model;

import java.util.ArrayList;
import java.util.List;

public class NotificationList extends BaseParameter {

    /**
     * Starts as an empty ArrayList, so callers can iterate safely before any set.
     */
    private List<Notification> Notifications = new ArrayList<Notification>();

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくNotificationListインスタンス
     */
    public static NotificationList newInstance() {
        return new NotificationList();
    }

    /**
     * @return お知らせリスト
     */
    public List<Notification> getNotifications() {
        // Returns the live list, not a copy.
        return Notifications;
    }

    /**
     * @param notifications お知らせリスト
     */
    public void setNotifications(final List<Notification> notifications) {
        this.Notifications = notifications;
    }

    @Override
    public String toString() {
        // The output includes each Notification's toString inside the list's brackets.
        return super.toString() + "NotificationList{"
                + " Notifications=" + Notifications
                + "\n}";
    }
}
