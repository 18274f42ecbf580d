/*
 * Loads the complete notification list into a NotificationList and then marks the notifications as
 * read. The result code is 0 on success, 100 when the list is empty and 999 when the read-flag
 * update fails.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.InfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.NotificationList;
import jp.bravovel.wallet.util.LogUtil;

/**
 * お知らせ情報の取得Logic
 */
public class GetNotificationListLogic {

    private Context mContext;

    public GetNotificationListLogic(Context context) {
        this.mContext = context;
    }


    public BaseParameter execute() {
        // 初期設定
        NotificationList result = NotificationList.newInstance();
        DbManager dbManager = new DbManager(mContext);
        LogUtil.d("CMLAB_openDb");

        try {
            // 必要なデータを取得
            boolean isDataExists = new InfoDao(dbManager).getNotificationList(result);
            if (isDataExists) {
                result.setResultCode(0);
                // お知らせ情報を既読に更新
                long ret = new InfoDao(dbManager).updateInfoNewFlg();
                // A negative return is treated as failure. The list already loaded is still
                // returned, with code 999.
                if (ret <= -1) {
                    result.setResultCode(999);
                }
            } else {
                result.setResultCode(100);
            }
        } finally {
            dbManager.closeDb();
            LogUtil.d("CMLAB_closeDb");
        }

        return result;
    }
}
