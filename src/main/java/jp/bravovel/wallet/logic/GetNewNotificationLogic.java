/*
 * Decides whether to show a new-notification popup or an expiring-points popup, and builds the
 * text for it from the local database. execute dispatches on an Action code to one of three
 * routines. Each routine opens its own DbManager and closes it in a finally block. Two SystemInfo
 * keys carry state between calls. LastDisplayedNoticationID holds the newest notification already
 * shown, and LastInvalidPointCheckDate stops the points popup from appearing more than once in a
 * calendar month. The points check also runs only on days 5–15 and from day 20 to month end.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import java.util.Calendar;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.InfoDao;
import jp.bravovel.wallet.db.dao.InvalidPointInfoDao;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.InvalidPointInfo;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.model.PopupMessage;
import jp.bravovel.wallet.model.SimpleBoolean;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.StrUtil;

/**
 * 新着のお知らせまたは失効予定ポイント取得用Logic
 */
public class GetNewNotificationLogic {
    private Context mContext;

    public GetNewNotificationLogic(Context context) {
        this.mContext = context;
    }

    /**
     * 処理種別に応じた処理の振り分け
     *
     * @param logicType 処理種別
     */
    public BaseParameter execute(int logicType) {
        BaseParameter result = null;
        // A logicType that matches no case leaves result null, so callers get null rather than a
        // result object.
        switch (logicType) {
            case Action.GET_NEWNOTIFICATION:
                result = executeGetNewNotification();
                break;
            case Action.GET_POPUPMESSAGE:
                result = executeGetPopupMessage();
                break;
            case Action.HAS_NEWNOTIFICATION_OR_POPUPMESSAGE:
                result = executeHasNewNotificationOrPopupMessage();
                break;
        }
        return result;
    }


    /**
     * 新着お知らせ情報の取得
     *
     * @return Notification
     */
    private BaseParameter executeGetNewNotification() {
        // The result code is 0 when a new notification was found and recorded, 100 when there is
        // none, and 999 when recording the shown ID failed.
        Notification result = Notification.newInstance();
        boolean hasDisplayedInfo = true;
        DbManager dbManager = new DbManager(mContext);
        LogUtil.d("CMLAB_openDb");
        try {
            // The helper also fills result with the notification's ID, text and popup title, so
            // the ID saved below is the one being displayed.
            hasDisplayedInfo = isExistsInfoWithNewFlg(result, dbManager);
            if (hasDisplayedInfo) {
                result.setResultCode(0);
                // 「最後に表示されたお知らせ情報ID」を更新
                SystemInfoDao infoDao = new SystemInfoDao(dbManager);
                // Saving this ID means the next call compares against it, so the same notification
                // is not reported as new again.
                long retDb = infoDao.updateSystemInfo("LastDisplayedNoticationID", result
                        .getInfoID());
                // On a failed update the notification data stays filled in, but code 999 tells the
                // caller that the ID was not recorded.
                if (retDb <= -1) {
                    result.setResultCode(999);
                    result.setResultMessage("最新のお知らせ情報 更新失敗");
                    LogUtil.e("DB更新失敗");
                }
            } else {
                // The helper has already set infoID to "-1" in this case.
                result.setResultCode(100);
                LogUtil.d("最新のお知らせ情報がない");
            }
        } finally {
            // Runs on every path, so the DbManager is released even if a DAO call throws.
            dbManager.closeDb();
            LogUtil.d("CMLAB_closeDb");
        }
        return result;
    }

    /**
     * 失効ポイント情報の取得
     *
     * @return PopupMessage
     */
    private BaseParameter executeGetPopupMessage() {
        PopupMessage result = PopupMessage.newInstance();
        DbManager dbManager = new DbManager(mContext);
        LogUtil.d("CMLAB_openDb");
        try {
            // The gates run from cheapest to costliest: the day window, then the once-per-month
            // check, then the points query. Each failed gate returns 100 early, and the finally
            // still closes the database.
            if (!isInCheckDay()) {
                result.setResultCode(100);
                LogUtil.d("毎月5日～15日と20日～月末以外の場合、チェックしない。");
                return result;
            }
            if (isAlreadyChecked(dbManager)) {
                result.setResultCode(100);
                LogUtil.d("当月既にチェック済みの場合、チェックしない。");
                return result;
            }
            // 失効ポイント情報を取得
            InvalidPointInfoDao rpDao = new InvalidPointInfoDao(dbManager);
            // The query date is the 15th or the month's last day, whichever half of the month
            // today falls in; see getCheckDate.
            InvalidPointInfo invalidInfo = rpDao.getInvalidPointInfo(getCheckDate());
            int point = invalidInfo.getToBeInvalidPointTotal();
            // 失効ポイント数
            if (point <= 0) {
                result.setResultCode(100);
                LogUtil.d("失効ポイントは0件です。");
                return result;
            }
            String pointStr = String.valueOf(point);
            // タイトル
            String title = null;
            // 共通ポイントの失効ポイントの有無でタイトルを切り替える
            int cmnPoint = invalidInfo.getToBeInvalidCmnPoint();
            // When no common points are expiring the plain title is used; otherwise the title
            // variant for common points is used.
            if (cmnPoint <= 0) {
                title = mContext.getString(R.string.overdue_point_title);
            } else {
                title = mContext.getString(R.string.overdue_au_point_title);
            }
            result.setTitle(title);

            //本文の内容
            StringBuilder content = new StringBuilder();
            content.append("間もなく").append(pointStr).append("ポイントが有効期限を迎えます");
            result.setDetail(content.toString());

            // 現在日時を取得
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based and is stored here without adding 1. isAlreadyChecked
            // reads it back the same way, so the two stay consistent.
            int month = now.get(Calendar.MONTH);
            int date = now.get(Calendar.DAY_OF_MONTH);
            // 今日の日付
            String strMonth = String.valueOf(month);
            String strDate = String.valueOf(date);
            if (String.valueOf(month).length() == 1) {
                strMonth = "0" + strMonth;
            }
            if (String.valueOf(date).length() == 1) {
                strDate = "0" + strDate;
            }
            // For example, month index 4 and day 7 give year + "04" + "07". The value is an
            // eight-digit number that isAlreadyChecked splits again with / 10000 and / 100.
            String today = String.valueOf(year) + strMonth + strDate;
            // 「最後に失効ポイントをチェックした日時」を更新
            SystemInfoDao sysDao = new SystemInfoDao(dbManager);
            // Recording today marks the current month as checked, so later calls this month return
            // 100 at isAlreadyChecked even though points remain.
            long retDb = sysDao.updateSystemInfo("LastInvalidPointCheckDate", today);
            if (retDb > -1) {
                result.setResultCode(0);
            } else {
                result.setResultCode(999);
                LogUtil.e("DB更新失敗");
            }
        } finally {
            dbManager.closeDb();
            LogUtil.d("CMLAB_closeDb");
        }
        return result;
    }

    /**
     * 新着お知らせ情報または失効ポイント情報の有無を取得
     *
     * @return SimpleBoolean
     */
    private BaseParameter executeHasNewNotificationOrPopupMessage() {
        SimpleBoolean result = SimpleBoolean.newInstance();
        boolean hasDisplayedInfo = true;
        DbManager dbManager = new DbManager(mContext);
        LogUtil.d("CMLAB_openDb");
        try {
            // The points check needs the same two gates as executeGetPopupMessage. It only counts
            // points and does not record the check date, so it can report true repeatedly until
            // the popup is actually fetched.
            if (isInCheckDay() && !isAlreadyChecked(dbManager)) {
                // 失効ポイントの存在チェック
                InvalidPointInfoDao rpDao = new InvalidPointInfoDao(dbManager);
                int point = rpDao.getTotalInvalidPoint(getCheckDate());
                if (point > 0) {
                    result.setBoolValue(true);
                    result.setResultCode(0);
                    LogUtil.d("失効ポイントがあるため、失効ポイントチェックが必要");
                    // Returns true with code 0 as soon as points are found, skipping the
                    // notification lookup.
                    return result;
                } else {
                    result.setBoolValue(false);
                }
            }
            // 新着お知らせ情報の存在チェック
            hasDisplayedInfo = isExistsInfoWithNewFlg(Notification.newInstance(), dbManager);
            result.setBoolValue(hasDisplayedInfo);
        } finally {
            dbManager.closeDb();
            LogUtil.d("CMLAB_closeDb");
        }
        return result;
    }

    /**
     * 新着お知らせの存在フラグを取得
     *
     * @param param
     * @param dbManager
     * @return true：新着お知らせが存在、false：新着お知らせがない
     */
    private Boolean isExistsInfoWithNewFlg(Notification param, DbManager dbManager) {
        // 前回表示されたお知らせ情報IDを取得
        SystemInfoDao sysDao = new SystemInfoDao(dbManager);
        String lastNotificationId = sysDao.getSystemInfo("LastDisplayedNoticationID");
        // An empty value means nothing has been shown yet, so "0" is used as the baseline.
        // Otherwise the first two characters of the stored ID are removed before it goes to
        // InfoDao.
        if (StrUtil.isEmpty(lastNotificationId)) {
            lastNotificationId = "0";
        } else {
            // お知らせ情報IDから先頭2文字を除去
            lastNotificationId = lastNotificationId.substring(2);
        }
        LogUtil.d("前回表示されたお知らせID:" + lastNotificationId);

        // 最新のお知らせ情報IDを取得
        InfoDao infoDao = new InfoDao(dbManager);
        // Only when InfoDao reports a newer flagged entry is the maximum ID fetched. Otherwise the
        // empty ID drives the else branch below.
        boolean hasNewInfo = infoDao.findInfoByIdWithNewFlg(lastNotificationId);
        if (hasNewInfo) {
            param.setInfoID(new InfoDao(dbManager).getMaxInfoIdWithNewFlg(lastNotificationId));
        } else {
            param.setInfoID("");
        }
        LogUtil.d("最新のお知らせID：" + param.getInfoID());

        // 更新された新着お知らせ情報をセット
        if (!StrUtil.isEmpty(param.getInfoID())) {
            String infoId = param.getInfoID();
            // Fills param with the notification text for that single ID.
            new InfoDao(dbManager).getNotification(param, new String[]{infoId});

            String strPopTitle = null;
            // An empty infoText1 gives the generic title. Text containing "point" gives the points
            // title, and text containing "zandaka" gives the balance title. Any other value leaves
            // the title null.
            if (StrUtil.isEmpty(param.getInfoText1())) {
                strPopTitle = "お知らせ";
            } else if (param.getInfoText1().contains("point")) {
                strPopTitle = "ポイントに関するお知らせ";
            } else if (param.getInfoText1().contains("zandaka")) {
                strPopTitle = "残高に関するお知らせ";
            } else {
                strPopTitle = null;
            }
            param.setInfoPopupTitle(strPopTitle);

            return true;
        } else {
            // "-1" marks "no new notification" in the returned object.
            param.setInfoID("-1");
            return false;
        }
    }

    /**
     * 今日はチェック対象期間か
     *
     * @return true:チェック対象期間 false:対象外
     */
    private boolean isInCheckDay() {
        Calendar now = Calendar.getInstance();
        int date = now.get(Calendar.DAY_OF_MONTH);
        // For example, day 3 or day 17 gives false, while day 5, 15, 20 or 31 gives true.
        if (date >= 5 && (date <= 15 || date >= 20)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the date that expiring points are queried against, as year + two-digit month + day.
     */
    private String getCheckDate() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Unlike the dates stored in SystemInfo, this month is 1-based.
        int month = now.get(Calendar.MONTH) + 1;
        int date = now.get(Calendar.DAY_OF_MONTH);
        // 検索日（15日または月末日）
        if (date > 15) {
            date = StrUtil.getLastDay(year, month, date);
        } else {
            date = 15;
        }
        // 検索日の文字列
        String strMonth = String.valueOf(month);
        String strDate = String.valueOf(date);
        // Only the month is zero-padded. The day is never single-digit on the 15 branch.
        if (String.valueOf(month).length() == 1) {
            strMonth = "0" + strMonth;
        }
        return String.valueOf(year) + strMonth + strDate;
    }

    /**
     * 当月既にチェック済みか
     *
     * @param dbManager
     * @return true:既にチェック済、false:未チェック
     */
    private boolean isAlreadyChecked(DbManager dbManager) {
        // 現在日時を取得
        Calendar now = Calendar.getInstance();
        int iYear = now.get(Calendar.YEAR);
        int iMonth = now.get(Calendar.MONTH);
        // 前回のチェック日時を取得
        SystemInfoDao sysDao = new SystemInfoDao(dbManager);
        // The stored value is the date written by executeGetPopupMessage, using a zero-based
        // month.
        String strLastCheckDate = sysDao.getSystemInfo("LastInvalidPointCheckDate");
        LogUtil.d("前回の失効ポイントチェック日時：" + strLastCheckDate);
        if (!StrUtil.isEmpty(strLastCheckDate)) {
            // For example, a stored value of Y*10000 + 4*100 + 7 decodes to year Y and month index
            // 4. Only year and month are compared, so any day in the same month counts as already
            // checked.
            int iLastCheckDate = Integer.parseInt(strLastCheckDate);
            int iLastYear = iLastCheckDate / 10000;
            int iLastMonth = (iLastCheckDate - (iLastYear * 10000)) / 100;
            if (iYear == iLastYear && iMonth == iLastMonth) {
                return true;
            }
        }
        return false;
    }

}
